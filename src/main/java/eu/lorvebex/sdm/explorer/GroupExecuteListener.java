/*
 * Keeps slot 6 of ChmodDialogFragment's permission string in step with the group-execute box.
 * Ticking writes 'x' and unticking writes '-', and the label is refreshed with the whole string
 * after every change.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.CompoundButton;
import android.widget.TextView;

final class GroupExecuteListener implements CompoundButton.OnCheckedChangeListener {
    final ChmodDialogFragment dialog;
    final TextView permissionDisplay;

    GroupExecuteListener(ChmodDialogFragment dialog, TextView permissionDisplay) {
        this.dialog = dialog;
        this.permissionDisplay = permissionDisplay;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Runs only when index 6 exists; a shorter string is left as it is, although the label
            // is still refreshed.
            if (6 <= this.dialog.permissionString.length() - 1) {
                ChmodDialogFragment target = this.dialog;
                ChmodDialogFragment source = this.dialog;
                String str = source.permissionString.substring(0, 6) + 'x' + this.dialog.permissionString.substring(6 + 1);
                target.permissionString = str;
            }
        } else if (6 <= this.dialog.permissionString.length() - 1) {
            ChmodDialogFragment target = this.dialog;
            ChmodDialogFragment source = this.dialog;
            // Example: unticking on "-rwxr-x---" joins "-rwxr-", '-' and "---" into "-rwxr-----".
            String str = source.permissionString.substring(0, 6) + '-' + this.dialog.permissionString.substring(6 + 1);
            target.permissionString = str;
        }
        this.permissionDisplay.setText(dialog.permissionString);
    }
}
