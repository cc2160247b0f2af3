/*
 * Row-level export action: wraps the one tapped entry in a new list and submits an ExportTask, the
 * same job the action mode submits for a selection.
 */
package eu.lorvebex.sdm.appcontrol;

import java.util.ArrayList;

final class ExportItemListener implements ActionListener {
    final AppControlFragment fragment;

    ExportItemListener(AppControlFragment appControlFragment) {
        this.fragment = appControlFragment;
    }

    @Override
    public final void onAction(AppControlObject appControlObject) {
        ArrayList appControlObjects = new ArrayList();
        appControlObjects.add(appControlObject);
        this.fragment.submitJob(new ExportTask(this.fragment, appControlObjects));
    }
}
