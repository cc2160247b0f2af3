/*
 * Positive-button handler that passes the dialog's current permission string, as edited by the
 * checkboxes, to callback.setPermissions.
 */
package eu.lorvebex.sdm.explorer;

import android.content.DialogInterface;

final class SetPermissionListener implements DialogInterface.OnClickListener {
    final ChmodDialogFragment dialog;

    SetPermissionListener(ChmodDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        this.dialog.callback.setPermissions(this.dialog.permissionString);
    }
}
