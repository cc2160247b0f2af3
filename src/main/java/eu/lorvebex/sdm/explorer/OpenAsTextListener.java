/*
 * Click handler for the open-as-text button: dismisses the options dialog, then calls openAsText
 * on the target fragment with the stored path.
 */
package eu.lorvebex.sdm.explorer;

import android.view.View;

final class OpenAsTextListener implements View.OnClickListener {
    final String path;
    final ItemOptionsDialogFragment dialog;

    OpenAsTextListener(ItemOptionsDialogFragment dialog, String path) {
        this.dialog = dialog;
        this.path = path;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.mDialog.dismiss();
        ((ItemOptionsListener) this.dialog.mTarget).openAsText(this.path);

    }
}
