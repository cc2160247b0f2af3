/*
 * Negative-button handler of the reset confirmation; it does nothing, so the AlertDialog just
 * dismisses itself.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.DialogInterface;

final class CancelResetClick implements DialogInterface.OnClickListener {
    final ConfirmResetDialogAction action;

    CancelResetClick(ConfirmResetDialogAction action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
