/*
 * Negative callback for the delete confirmation; onConfirm does nothing, so cancelling submits no
 * job.
 */
package eu.lorvebex.sdm.appcontrol;

import eu.lorvebex.sdm.dialogs.ConfirmCallback;

final class DeleteCancelListener implements ConfirmCallback {
    final AppControlFragment fragment;

    DeleteCancelListener(AppControlFragment appControlFragment) {
        this.fragment = appControlFragment;
    }

    @Override
    public final void onConfirm() {
    }
}
