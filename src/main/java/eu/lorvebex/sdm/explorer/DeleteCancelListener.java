/*
 * Confirm callback for the delete dialog's negative button; onConfirm is empty, so choosing it
 * starts no task.
 */
package eu.lorvebex.sdm.explorer;

import eu.lorvebex.sdm.dialogs.ConfirmCallback;

final class DeleteCancelListener implements ConfirmCallback {
    final ExplorerFragment fragment;

    DeleteCancelListener(ExplorerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onConfirm() {
    }
}
