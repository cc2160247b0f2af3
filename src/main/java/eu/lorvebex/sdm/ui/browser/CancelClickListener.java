/*
 * Closes the file browser dialog without reporting anything to its target fragment.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final FileBrowserDialog dialog;

    CancelClickListener(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.dialog.mDialog.cancel();
    }
}
