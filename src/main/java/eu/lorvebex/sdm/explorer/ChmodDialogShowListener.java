package eu.lorvebex.sdm.explorer;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Enables the recursive button only when canSetRecursive is true, that is when no item is a plain
 * file.
 */
final class ChmodDialogShowListener implements DialogInterface.OnShowListener {
    final ChmodDialogFragment dialog;
    final AlertDialog alertDialog;

    ChmodDialogShowListener(ChmodDialogFragment dialog, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        if (!this.dialog.canSetRecursive)
            this.alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
        else
            this.alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
    }
}
