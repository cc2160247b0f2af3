/*
 * Cancel-button listener for ConfirmDialog that only calls the negative callback. ConfirmDialog
 * adds this button only when that callback is set.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

final class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final ConfirmDialog fragment;

    ConfirmCancelListener(final ConfirmDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        this.fragment.negativeCallback.onConfirm();
    }
}
