/*
 * Positive-button handler that sends the trimmed name and a type to the target fragment, which
 * must implement NewItemListener. The type is FOLDER unless the file radio is checked.
 */
package eu.lorvebex.sdm.explorer;

import android.content.DialogInterface;

final class NewItemConfirmListener implements DialogInterface.OnClickListener {

    final NewItemDialogFragment dialog;

    NewItemConfirmListener(NewItemDialogFragment dialog) {
        this.dialog = dialog;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {

        String name = this.dialog.nameInput.getText().toString().trim();
        int type = NewItemType.FOLDER;
        if (this.dialog.fileRadio.isChecked())
            type = NewItemType.FILE;

        ((NewItemListener) this.dialog.mTarget).onNewItemConfirmed(name, type);
    }
}
