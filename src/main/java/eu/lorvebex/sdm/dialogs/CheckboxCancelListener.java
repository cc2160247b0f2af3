/*
 * Cancel-button listener for CheckboxDialog that only calls the fragment's negative callback.
 * CheckboxDialog adds this button only when that callback is set.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

final class CheckboxCancelListener implements DialogInterface.OnClickListener {
    final CheckboxDialog fragment;

    CheckboxCancelListener(final CheckboxDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        this.fragment.negativeCallback.onConfirm();
    }
}
