/*
 * Opens a tapped directory by starting a new LoadDirectoryTask for it with the dialog's current
 * flags; taps on plain files, or on unreadable directories while root is off, do nothing.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.View;
import android.widget.AdapterView;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

final class BrowserClickListener implements AdapterView.OnItemClickListener {
    final FileBrowserDialog dialog;

    BrowserClickListener(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public final void onItemClick(AdapterView adapterView, View view, int index, long longId) {
        HybridFile file = this.dialog.browserAdapter.getFile(index);
        if (file.isDirectory() && (file.isReadable() || dialog.allowRoot)) {
            // Stored on the dialog so its loadTask field points at the latest load.
            this.dialog.loadTask = new LoadDirectoryTask(this.dialog, this.dialog.browserAdapter.getFile(index).getFile(), dialog.showDirsOnly, dialog.allowRoot);
            this.dialog.loadTask.execute();
        }
    }
}
