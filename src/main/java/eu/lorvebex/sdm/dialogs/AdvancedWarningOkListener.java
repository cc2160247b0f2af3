/*
 * OK-button listener for AdvancedWarningDialog that forwards the click to the fragment's callback.
 * If that callback is null when the button is tapped, the call throws.
 */
package eu.lorvebex.sdm.dialogs;

import android.content.DialogInterface;

final class AdvancedWarningOkListener implements DialogInterface.OnClickListener {
    final AdvancedWarningDialog fragment;

    AdvancedWarningOkListener(final AdvancedWarningDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        this.fragment.callback.onConfirm();
    }
}
