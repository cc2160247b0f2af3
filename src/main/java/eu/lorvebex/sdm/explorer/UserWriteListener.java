/*
 * Keeps slot 2 of ChmodDialogFragment's permission string in step with the user-write box. Ticking
 * writes 'w' and unticking writes '-', and the label is refreshed with the whole string after
 * every change.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.CompoundButton;
import android.widget.TextView;

final class UserWriteListener implements CompoundButton.OnCheckedChangeListener {
    final ChmodDialogFragment dialog;
    final TextView permissionDisplay;

    UserWriteListener(ChmodDialogFragment dialog, TextView permissionDisplay) {
        this.dialog = dialog;
        this.permissionDisplay = permissionDisplay;
    }


    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            {
                // Runs only when index 2 exists; a shorter string is left as it is, but the label
                // is still refreshed.
                if (2 <= this.dialog.permissionString.length() - 1) {
                    ChmodDialogFragment target = this.dialog;
                    ChmodDialogFragment source = this.dialog;
                    // Example: ticking on "-r--------" joins "-r", 'w' and "-------" into
                    // "-rw-------".
                    String str = source.permissionString.substring(0, 2) + 'w' + this.dialog.permissionString.substring(2 + 1);
                    target.permissionString = str;
                }
            }
        } else {
            if (2 <= this.dialog.permissionString.length() - 1) {
                ChmodDialogFragment target = this.dialog;
                ChmodDialogFragment source = this.dialog;
                // Unticking uses the same split and puts '-' in slot 2, so "-rw-------" becomes
                // "-r--------".
                String str = source.permissionString.substring(0, 2) + '-' + this.dialog.permissionString.substring(2 + 1);
                target.permissionString = str;
            }
        }
        this.permissionDisplay.setText(dialog.permissionString);
    }
}
