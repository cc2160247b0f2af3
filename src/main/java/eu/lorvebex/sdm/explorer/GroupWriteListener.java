/*
 * Keeps slot 5 of ChmodDialogFragment's permission string in step with the group-write box.
 * Ticking writes 'w' and unticking writes '-', and the label is refreshed with the result each
 * time.
 */
package eu.lorvebex.sdm.explorer;

import android.widget.CompoundButton;
import android.widget.TextView;

final class GroupWriteListener implements CompoundButton.OnCheckedChangeListener {
    final ChmodDialogFragment dialog;
    final TextView permissionDisplay;

    GroupWriteListener(ChmodDialogFragment dialog, TextView permissionDisplay) {
        this.dialog = dialog;
        this.permissionDisplay = permissionDisplay;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // Runs only when index 5 exists; shorter strings are not touched, though the label is
            // still set.
            if (5 <= this.dialog.permissionString.length() - 1) {
                ChmodDialogFragment target = this.dialog;
                ChmodDialogFragment source = this.dialog;
                // Example: ticking on "-rwxr-----" joins "-rwxr", 'w' and "----" into
                // "-rwxrw----".
                String str = source.permissionString.substring(0, 5) + 'w' + this.dialog.permissionString.substring(5 + 1);
                target.permissionString = str;
            }
        } else if (5 <= this.dialog.permissionString.length() - 1) {
            ChmodDialogFragment target = this.dialog;
            ChmodDialogFragment source = this.dialog;
            String str = source.permissionString.substring(0, 5) + '-' + this.dialog.permissionString.substring(5 + 1);
            target.permissionString = str;
        }
        this.permissionDisplay.setText(dialog.permissionString);

    }
}
