/*
 * Ties an editor dialog's positive button to its label input: once the dialog shows, the button
 * state is set and then kept current by an InputTextWatcher on labelInput.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class InputDialogShowListener implements DialogInterface.OnShowListener {
    final FilterEditorFragment owner;
    final AlertDialog dialog;

    InputDialogShowListener(FilterEditorFragment owner, AlertDialog alertDialog) {
        this.owner = owner;
        this.dialog = alertDialog;
    }

    // Enables the positive button only while the label input is not empty
    final void updateButtonState() {
        // An empty label gives length 0 and a disabled button; one typed character enables it.
        if (this.owner.labelInput.length() != 0) {
            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } else {
            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        updateButtonState();
        this.owner.labelInput.addTextChangedListener(new InputTextWatcher(this));
    }
}
