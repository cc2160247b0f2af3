/*
 * OK-button listener for ConfirmDialog that calls the positive callback. The button exists only
 * when that callback was set.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

final class ConfirmOkListener implements DialogInterface.OnClickListener {
    final ConfirmDialog fragment;

    ConfirmOkListener(final ConfirmDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        this.fragment.positiveCallback.onConfirm();
    }
}
