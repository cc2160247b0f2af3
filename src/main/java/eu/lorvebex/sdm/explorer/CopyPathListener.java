/*
 * Click handler for the copy-path button: closes the options dialog, then passes its stored path
 * to the target fragment's copyPath.
 */
package eu.lorvebex.sdm.explorer;

import android.view.View;

final class CopyPathListener implements View.OnClickListener {
    final String path;
    final ItemOptionsDialogFragment dialog;

    CopyPathListener(ItemOptionsDialogFragment dialog, String path) {
        this.dialog = dialog;
        this.path = path;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.mDialog.dismiss();
        ((ItemOptionsListener) this.dialog.mTarget).copyPath(this.path);
    }
}
