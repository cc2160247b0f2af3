/*
 * Tapping a selected entry opens it in the browser by starting a new LoadDirectoryTask with the
 * dialog's flags. There is no directory or readability check here, unlike BrowserClickListener.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.View;
import android.widget.AdapterView;

final class SelectionClickListener implements AdapterView.OnItemClickListener {
    final FileBrowserDialog dialog;

    SelectionClickListener(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public final void onItemClick(AdapterView adapterView, View view, int index, long longId) {
        this.dialog.loadTask = new LoadDirectoryTask(this.dialog, this.dialog.selectionAdapter.getFile(index).getFile(), dialog.showDirsOnly, dialog.allowRoot);
        this.dialog.loadTask.execute();
    }
}
