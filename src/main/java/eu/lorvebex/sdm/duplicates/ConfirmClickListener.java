/*
 * Handles the dialog's set button. It turns the checked radio button into an autoselection mode
 * number, optionally stores it as the default, and passes it to the target DuplicatesFragment in a
 * Bundle under "autoselection".
 */
package eu.lorvebex.sdm.duplicates;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;

import com.sdclearmast.sm.R;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final CheckBox rememberCheckBox;

    final SharedPreferences prefs;

    final AutoselectionDialog dialog;

    ConfirmClickListener(AutoselectionDialog dialog, CheckBox rememberCheckBox, SharedPreferences prefs) {
        this.dialog = dialog;
        this.rememberCheckBox = rememberCheckBox;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Starts at 2, so if none of the listed buttons is checked the oldest mode is sent.
        int AUTOSELECTION_OLDEST = 2;
        Bundle bundle = new Bundle();
        if (this.dialog.autoselectionGroup.getCheckedRadioButtonId() == R.id.autoselection_newest) {
            AUTOSELECTION_OLDEST = 1;
        } else if (this.dialog.autoselectionGroup.getCheckedRadioButtonId() == R.id.autoselection_oldest) {
            AUTOSELECTION_OLDEST = 2;
        } else if (this.dialog.autoselectionGroup.getCheckedRadioButtonId() == R.id.autoselection_longestpath) {
            AUTOSELECTION_OLDEST = 3;
        } else if (this.dialog.autoselectionGroup.getCheckedRadioButtonId() == R.id.autoselection_shortestpath) {
            AUTOSELECTION_OLDEST = 4;
        } else if (this.dialog.autoselectionGroup.getCheckedRadioButtonId() == R.id.autoselection_random) {
            AUTOSELECTION_OLDEST = 5;
        }
        bundle.putInt("autoselection", AUTOSELECTION_OLDEST);
        // Written under the key onCreateDialog reads, so the next dialog opens with this mode
        // checked; apply writes it without blocking.
        if (this.rememberCheckBox.isChecked()) {
            this.prefs.edit().putInt("duplicates.autoselection.mode", AUTOSELECTION_OLDEST).apply();
        }
        ((DuplicatesFragment) this.dialog.mTarget).restoreSelection(bundle);
    }
}
