package eu.lorvebex.sdm.explorer;

import android.content.DialogInterface;

/**
 * This listener calls after the user entered a name to rename a file/directory
 *
 */
final class RenameClickListener implements DialogInterface.OnClickListener {
    final RenameDialogFragment dialog;
    final String path;

    RenameClickListener(RenameDialogFragment dialog, String path) {
        super();

        this.dialog = dialog;
        this.path = path;
    }

    /**
     * Passes the typed name and the original full path to the target; the name is passed as
     * entered, even if empty or unchanged.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ((RenameListener) this.dialog.mTarget).onRename(this.dialog.nameInput.getText().toString(), this.path);
        // Dismissed after the callback, so the target sees the input before the dialog closes.
        dialogInterface.dismiss();
    }
}
