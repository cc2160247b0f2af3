/*
 * Keeps slot 3 of ChmodDialogFragment's permission string in step with the user-execute box.
 * Ticking writes 'x' and unticking writes '-', and the label is refreshed with the result each
 * time.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.CompoundButton;
import android.widget.TextView;

final class UserExecuteListener implements CompoundButton.OnCheckedChangeListener {
    final ChmodDialogFragment dialog;
    final TextView permissionDisplay;

    UserExecuteListener(ChmodDialogFragment dialog, TextView permissionDisplay) {
        this.dialog = dialog;
        this.permissionDisplay = permissionDisplay;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Runs only when index 3 exists; a shorter string stays unchanged, while the label is
            // still refreshed.
            if (3 <= this.dialog.permissionString.length() - 1) {
                ChmodDialogFragment target = this.dialog;
                ChmodDialogFragment source = this.dialog;
                // Example: ticking on "-rw-r--r--" joins "-rw", 'x' and "r--r--" into
                // "-rwxr--r--".
                String str = source.permissionString.substring(0, 3) + 'x' + this.dialog.permissionString.substring(3 + 1);
                target.permissionString = str;
            }
        } else if (3 <= this.dialog.permissionString.length() - 1) {
            ChmodDialogFragment target = this.dialog;
            ChmodDialogFragment source = this.dialog;
            String str = source.permissionString.substring(0, 3) + '-' + this.dialog.permissionString.substring(3 + 1);
            target.permissionString = str;
        }
        this.permissionDisplay.setText(dialog.permissionString);
    }
}
