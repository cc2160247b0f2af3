/*
 * Removes the long-pressed entry from the selection and refreshes the list and its label. The
 * removal uses List.remove(Object), which drops the first entry equal to the pressed one. Returns
 * true so the press is reported as consumed.
 */
package eu.lorvebex.sdm.ui.browser;

import android.view.View;
import android.widget.AdapterView;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

final class SelectionLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileBrowserDialog dialog;

    SelectionLongClickListener(FileBrowserDialog dialog) {
        this.dialog = dialog;
    }

    public final boolean onItemLongClick(AdapterView adapterView, View view, int index, long longId) {
        SelectionAdapter adapter = this.dialog.selectionAdapter;
        HybridFile file = this.dialog.selectionAdapter.getFile(index);
        adapter.selectedFiles.remove(file);
        adapter.notifyDataSetChanged();
        this.dialog.updateSelectionLabel();
        return true;
    }
}
