/*
 * Opens the new-item prompt for the file browser dialog; the chosen name comes back through
 * FileBrowserDialog.onNewItemConfirmed, which checks it and starts CreateFolderTask.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.View;

import eu.lorvebex.sdm.explorer.NewItemDialogFragment;

final class NewFolderClickListener implements View.OnClickListener {
    final FileBrowserDialog dialog;

    NewFolderClickListener(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        NewItemDialogFragment.newInstance(this.dialog, false).show(this.dialog.mActivity);
    }
}
