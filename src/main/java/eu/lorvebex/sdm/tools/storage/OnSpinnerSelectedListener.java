/*
 * Enables the send button whenever a real suspect app is selected. When "unknown" at position 0 is
 * selected, it disables the button unless the comment is longer than ten characters and hasEmail
 * is true; in that case the button's state is left as it was.
 */
package eu.lorvebex.sdm.tools.storage;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class OnSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
    final ClutterReportDialog dialogFragment;
    final AlertDialog dialog;

    OnSpinnerSelectedListener (ClutterReportDialog clutterReportDialog, AlertDialog alertDialog) {
        dialogFragment = clutterReportDialog;
        dialog = alertDialog;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        // e.g. with "unknown" selected and hasEmail true, an 11-character comment leaves the
        // button's state unchanged, while a 10-character comment disables it.
        if(pos != 0) {
            this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        } else {
            if(this.dialogFragment.commentField.getText().toString().length() > 10 && this.dialogFragment.hasEmail) {
                return;
            }
            this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
