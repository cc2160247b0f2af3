/*
 * Negative-button handler of the delete confirmation; it does nothing, so the AlertDialog simply
 * dismisses itself.
 */
package eu.lorvebex.sdm.appcontrol;

import android.content.DialogInterface;

final class CancelDeleteClick implements DialogInterface.OnClickListener {
    final ConfirmDeleteAction action;

    CancelDeleteClick(ConfirmDeleteAction action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
