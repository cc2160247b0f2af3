/*
 * Negative-button handler for the new-item dialog. The body is empty, so the click only closes the
 * dialog.
 */
package eu.lorvebex.sdm.explorer;

import android.content.DialogInterface;

final class NewItemCancelListener implements DialogInterface.OnClickListener {
    final NewItemDialogFragment dialog;

    NewItemCancelListener(NewItemDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
    }
}
