/*
 * Turns a tap on a SimpleBrowserDialog row into loading that directory. It looks up the HybridFile
 * at the tapped index. For a directory that is readable, or any directory when root is allowed, it
 * starts a SimpleLoadDirectoryTask with the dialog's showDirsOnly and allowRoot flags and stores
 * it as the dialog's loadTask.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.View;
import android.widget.AdapterView;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

/**
 * A tap opens a directory that can be read, or any directory when root is allowed.
 */
final class SimpleBrowserClickListener implements AdapterView.OnItemClickListener {
    final SimpleBrowserDialog dialog;

    SimpleBrowserClickListener(SimpleBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public final void onItemClick(AdapterView adapterView, View view, int index, long longId) {
        HybridFile file = this.dialog.browserAdapter.getFile(index);
        // Taps on files, and on unreadable directories without root, do nothing.
        if (file.isDirectory() && (file.isReadable() || this.dialog.allowRoot)) {
            this.dialog.loadTask = new SimpleLoadDirectoryTask(this.dialog, file.getFile(), this.dialog.showDirsOnly, this.dialog.allowRoot);
            this.dialog.loadTask.execute();
        }
    }
}
