/*
 * Keeps the report dialog's positive button in step with the typed text. While the owner's suspect
 * spinner is on its first entry, the button is enabled only when the text is longer than ten
 * characters and the owner has an email. For any other spinner position the watcher leaves the
 * button as it is.
 */
package eu.lorvebex.sdm.tools.storage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

final class ButtonEnableWatcher implements TextWatcher {
    final ClutterReportDialog owner;
    final AlertDialog dialog;

    ButtonEnableWatcher(final ClutterReportDialog owner, final AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        if (this.owner.suspectSpinner.getSelectedItemPosition() == 0) {
            // -1 is the dialog's positive button
            if (s.toString().length() > 10 && this.owner.hasEmail) {
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            } else {
                this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }
}
