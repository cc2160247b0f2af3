/*
 * Opens the new-item prompt for the simple browser dialog. The dialog gets the chosen name back
 * through its onNewItemConfirmed callback and checks it there.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.View;

import eu.lorvebex.sdm.explorer.NewItemDialogFragment;

final class CreateFolderClickListener implements View.OnClickListener {
    final SimpleBrowserDialog dialog;

    CreateFolderClickListener(SimpleBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        NewItemDialogFragment.newInstance(this.dialog, false).show(this.dialog.mActivity);
    }
}
