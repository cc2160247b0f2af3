/*
 * Keeps slot 9, the last one, of ChmodDialogFragment's permission string in step with the
 * other-execute box. Ticking writes 'x' and unticking writes '-', and the label is refreshed after
 * each change.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.CompoundButton;
import android.widget.TextView;

final class OtherExecuteListener implements CompoundButton.OnCheckedChangeListener {
    final ChmodDialogFragment dialog;
    final TextView permissionDisplay;

    OtherExecuteListener(ChmodDialogFragment dialog, TextView permissionDisplay) {
        this.dialog = dialog;
        this.permissionDisplay = permissionDisplay;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Needs index 9 to exist. On a ten-character string, substring(10) is empty, so
            // nothing follows the new character.
            if (9 <= this.dialog.permissionString.length() - 1) {
                ChmodDialogFragment target = this.dialog;
                ChmodDialogFragment source = this.dialog;
                // Example: ticking on "-rwxr-xr--" joins "-rwxr-xr-", 'x' and "" into
                // "-rwxr-xr-x".
                String str = source.permissionString.substring(0, 9) + 'x' + this.dialog.permissionString.substring(9 + 1);
                target.permissionString = str;
            }
        } else if (9 <= this.dialog.permissionString.length() - 1) {
            ChmodDialogFragment target = this.dialog;
            ChmodDialogFragment source = this.dialog;
            String str = source.permissionString.substring(0, 9) + '-' + this.dialog.permissionString.substring(9 + 1);
            target.permissionString = str;
        }
        this.permissionDisplay.setText(dialog.permissionString);
    }
}
