/*
 * Keeps slot 7 of ChmodDialogFragment's permission string in step with the other-read box. Ticking
 * writes 'r' and unticking writes '-', and the label always shows the resulting string.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.CompoundButton;
import android.widget.TextView;

final class OtherReadListener implements CompoundButton.OnCheckedChangeListener {
    final ChmodDialogFragment dialog;
    final TextView permissionDisplay;

    OtherReadListener(ChmodDialogFragment dialog, TextView permissionDisplay) {
        this.dialog = dialog;
        this.permissionDisplay = permissionDisplay;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Runs only when index 7 exists; a shorter string is left alone, but the label is
            // still refreshed.
            if (7 <= this.dialog.permissionString.length() - 1) {
                ChmodDialogFragment target = this.dialog;
                ChmodDialogFragment source = this.dialog;
                // Example: ticking on "-rwxr-x---" joins "-rwxr-x", 'r' and "--" into
                // "-rwxr-xr--".
                String str = source.permissionString.substring(0, 7) + 'r' + this.dialog.permissionString.substring(7 + 1);
                target.permissionString = str;
            }
        } else if (7 <= this.dialog.permissionString.length() - 1) {
            ChmodDialogFragment target = this.dialog;
            ChmodDialogFragment source = this.dialog;
            String str = source.permissionString.substring(0, 7) + '-' + this.dialog.permissionString.substring(7 + 1);
            target.permissionString = str;
        }
        this.permissionDisplay.setText(dialog.permissionString);
    }
}
