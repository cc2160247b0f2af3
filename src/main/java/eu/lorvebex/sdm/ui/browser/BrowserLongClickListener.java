/*
 * Adds the long-pressed browser entry to the dialog's selection while keeping overlapping entries
 * out. In single-choice mode the selection is cleared first. Otherwise any entry matching the
 * pressed one, any entry below it, or its direct parent is dropped before the pressed entry is
 * appended; then the list and label are refreshed.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.View;
import android.widget.AdapterView;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import java.io.File;
import java.util.Iterator;

final class BrowserLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileBrowserDialog dialog;

    BrowserLongClickListener(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public final boolean onItemLongClick(AdapterView adapterView, View view, int index, long longId) {
        boolean readChecked = this.dialog.browserAdapter.getFile(index).isReadable() || dialog.allowRoot;
        if (readChecked) {
            if (!dialog.multiChoice) {
                dialog.selectionAdapter.setFiles(null);
            }
            SelectionAdapter adapter = this.dialog.selectionAdapter;
            HybridFile file = dialog.browserAdapter.getFile(index);
            // Example: with "/a" and "/a/b/c/d" selected, pressing "/a/b/c" drops "/a/b/c/d" as a
            // descendant but keeps "/a", since only the direct parent "/a/b" is matched.
            Iterator<HybridFile> i = adapter.selectedFiles.iterator();
            while (i.hasNext()) {
                HybridFile selFile = i.next();
                // Entries count as the same when their hash codes match; the pressed entry is then
                // appended again below, so it moves to the end.
                if (selFile.hashCode() == file.hashCode()) {
                    i.remove();
                } else if (selFile.file.getAbsolutePath().startsWith(file.file.getAbsolutePath() + File.separator)) {
                    i.remove();
                } else if (file.file.getParent().equals(selFile.file.getAbsolutePath())) {
                    i.remove();
                }
            }
            adapter.selectedFiles.add(file);
            adapter.notifyDataSetChanged();
            dialog.selectionAdapter.notifyDataSetChanged();
            dialog.updateSelectionLabel();
        }
        // Returns true in every branch, so the long press is reported as consumed.
        return true;
    }
}
