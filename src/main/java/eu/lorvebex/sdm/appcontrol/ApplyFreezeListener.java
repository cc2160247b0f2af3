/*
 * Wraps the chosen app in a one-element list and submits a ToggleFreezeTask for it through the
 * fragment.
 */
package eu.lorvebex.sdm.appcontrol;

import java.util.ArrayList;
import java.util.List;

final class ApplyFreezeListener implements ActionListener {
    final AppControlFragment fragment;

    ApplyFreezeListener(AppControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAction(AppControlObject obj) {
        List list = new ArrayList();
        list.add(obj);
        this.fragment.submitJob(new ToggleFreezeTask(this.fragment, list));
    }
}
