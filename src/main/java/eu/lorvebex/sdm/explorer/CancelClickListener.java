/*
 * Handles the rename dialog's negative button; its empty handler means the rename callback is
 * never called on cancel.
 */
package eu.lorvebex.sdm.explorer;

import android.content.DialogInterface;

/**
 * Listener for the cancel button; does nothing.
 *
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    final RenameDialogFragment dialog;

    CancelClickListener(RenameDialogFragment dialog) {
        super();

        this.dialog = dialog;
    }

    /**
     * An empty body is enough because AlertDialog dismisses itself after any button click.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
