/*
 * Keeps slot 4 of ChmodDialogFragment's permission string in step with the group-read box. Ticking
 * writes 'r' and unticking writes '-', and the label then shows the whole updated string.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.CompoundButton;
import android.widget.TextView;

final class GroupReadListener implements CompoundButton.OnCheckedChangeListener {
    final ChmodDialogFragment dialog;
    final TextView permissionDisplay;

    GroupReadListener(ChmodDialogFragment dialog, TextView permissionDisplay) {
        this.dialog = dialog;
        this.permissionDisplay = permissionDisplay;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Runs only when index 4 exists; a shorter string stays unchanged, but the label is
            // refreshed anyway.
            if (4 <= this.dialog.permissionString.length() - 1) {
                ChmodDialogFragment target = this.dialog;
                ChmodDialogFragment source = this.dialog;
                // Example: ticking on "-rwx------" joins "-rwx", 'r' and "-----" into
                // "-rwxr-----".
                String str = source.permissionString.substring(0, 4) + 'r' + this.dialog.permissionString.substring(4 + 1);
                target.permissionString = str;
            }
        } else if (4 <= this.dialog.permissionString.length() - 1) {
            ChmodDialogFragment target = this.dialog;
            ChmodDialogFragment source = this.dialog;
            String str = source.permissionString.substring(0, 4) + '-' + this.dialog.permissionString.substring(4 + 1);
            target.permissionString = str;
        }
        this.permissionDisplay.setText(dialog.permissionString);
    }
}
