/*
 * Cancel-button listener for AdvancedWarningDialog. It holds the fragment passed at construction
 * so its click handler can reach the fragment's shared callback field.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

final class AdvancedWarningCancelListener implements DialogInterface.OnClickListener {
    final AdvancedWarningDialog fragment;

    AdvancedWarningCancelListener(final AdvancedWarningDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdvancedWarningCallback callback = this.fragment.callback;
    }
}
