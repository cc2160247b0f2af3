/*
 * Keeps slot 8 of ChmodDialogFragment's permission string in step with the other-write box.
 * Ticking writes 'w' and unticking writes '-', and the label is then set to the whole string.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.CompoundButton;
import android.widget.TextView;

final class OtherWriteListener implements CompoundButton.OnCheckedChangeListener {
    final ChmodDialogFragment dialog;
    final TextView permissionDisplay;

    OtherWriteListener(ChmodDialogFragment dialog, TextView permissionDisplay) {
        this.dialog = dialog;
        this.permissionDisplay = permissionDisplay;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Runs only when index 8 exists; shorter strings stay as they are, though the label is
            // still set.
            if (8 <= this.dialog.permissionString.length() - 1) {
                ChmodDialogFragment target = this.dialog;
                ChmodDialogFragment source = this.dialog;
                // Example: ticking on "-rw-r--r--" joins "-rw-r--r", 'w' and "-" into
                // "-rw-r--rw-".
                String str = source.permissionString.substring(0, 8) + 'w' + this.dialog.permissionString.substring(8 + 1);
                target.permissionString = str;
            }
        } else if (8 <= this.dialog.permissionString.length() - 1) {
            ChmodDialogFragment target = this.dialog;
            ChmodDialogFragment source = this.dialog;
            String str = source.permissionString.substring(0, 8) + '-' + this.dialog.permissionString.substring(8 + 1);
            target.permissionString = str;
        }
        this.permissionDisplay.setText(dialog.permissionString);
    }
}
