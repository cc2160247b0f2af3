/*
 * Runs a stored action task once the user confirms the checkbox dialog.
 */
package eu.lorvebex.sdm.actions;

import eu.lorvebex.sdm.dialogs.CheckboxCallback;
import eu.lorvebex.sdm.dialogs.CheckboxDialog;

final class ResultCallback implements CheckboxCallback {
    final BaseActionTask task;
    final OneClickFragment fragment;
    final CheckboxDialog source;

    ResultCallback(OneClickFragment r, BaseActionTask t, CheckboxDialog d) {
        fragment = r;
        task = t;
        source = d;
    }

    @Override
    public final void onConfirm() {
        // Takes the binder from the dialog's target fragment at confirm time, replacing the one
        // the task was built with. It then runs the task on the calling thread.
        task.env = ((OneClickFragment) source.mTarget).binder;
        task.run();
    }
}
