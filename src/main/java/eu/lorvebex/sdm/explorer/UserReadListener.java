/*
 * Keeps slot 1 of ChmodDialogFragment's permission string in step with the user-read box. Ticking
 * writes 'r' and unticking writes '-', and the label then shows the updated string.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.CompoundButton;
import android.widget.TextView;

final class UserReadListener implements CompoundButton.OnCheckedChangeListener {
    final ChmodDialogFragment dialog;
    final TextView permissionDisplay;

    UserReadListener(ChmodDialogFragment dialog, TextView permissionDisplay) {
        this.dialog = dialog;
        this.permissionDisplay = permissionDisplay;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Runs only when index 1 exists; shorter strings are not changed, though the label is
            // still set.
            if (1 <= this.dialog.permissionString.length() - 1) {
                ChmodDialogFragment target = this.dialog;
                ChmodDialogFragment source = this.dialog;
                // Example: ticking on "----------" joins "-", 'r' and "--------" into
                // "-r--------".
                String str = source.permissionString.substring(0, 1) + 'r' + this.dialog.permissionString.substring(1 + 1);
                target.permissionString = str;
            }
        } else if (1 <= this.dialog.permissionString.length() - 1) {
            ChmodDialogFragment target = this.dialog;
            ChmodDialogFragment source = this.dialog;
            String str = source.permissionString.substring(0, 1) + '-' + this.dialog.permissionString.substring(1 + 1);
            target.permissionString = str;
        }
        this.permissionDisplay.setText(this.dialog.permissionString);

    }
}
