/*
 * Hands the selection list and the request code stored by newInstance to the target fragment,
 * which must implement SelectionListener or the cast fails. Then it closes the dialog.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.View;

final class DoneClickListener implements View.OnClickListener {
    final FileBrowserDialog dialog;

    DoneClickListener(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        ((SelectionListener) this.dialog.mTarget).onSelected(this.dialog.selectionAdapter.selectedFiles, this.dialog.mArguments.getString("requestCode"));
        this.dialog.mDialog.cancel();
    }
}
