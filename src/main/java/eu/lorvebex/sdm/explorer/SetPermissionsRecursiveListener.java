/*
 * Neutral-button handler that sends the current permission string to
 * callback.setPermissionsRecursive. The button is enabled only when no selected item is a plain
 * file.
 */
package eu.lorvebex.sdm.explorer;

import android.content.DialogInterface;

final class SetPermissionsRecursiveListener implements DialogInterface.OnClickListener {
    final ChmodDialogFragment dialog;

    SetPermissionsRecursiveListener(ChmodDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        this.dialog.callback.setPermissionsRecursive(dialog.permissionString);
    }
}
