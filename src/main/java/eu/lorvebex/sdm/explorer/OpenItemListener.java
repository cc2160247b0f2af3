/*
 * Click handler for the open button: dismisses the options dialog and calls open on the target
 * fragment with the path. The stored extension is not passed on.
 */
package eu.lorvebex.sdm.explorer;

import android.view.View;

final class OpenItemListener implements View.OnClickListener {
    final String path;
    final String extension;
    final ItemOptionsDialogFragment dialog;

    OpenItemListener(ItemOptionsDialogFragment dialog, String path, String extension) {
        this.dialog = dialog;
        this.path = path;
        this.extension = extension;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.mDialog.dismiss();
        ((ItemOptionsListener) this.dialog.mTarget).open(this.path);
    }
}
