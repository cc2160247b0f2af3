/*
 * Negative-button handler for the permission dialog. Its body is empty, so a click only lets
 * AlertDialog close itself.
 */
package eu.lorvebex.sdm.explorer;

import android.content.DialogInterface;

final class ChmodCancelListener implements DialogInterface.OnClickListener {
    final ChmodDialogFragment dialog;

    ChmodCancelListener(ChmodDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
    }
}
