/*
 * Builds the long-press context menu for the list in ShareListDialog. It adds an open-in-explorer
 * item and an add-exclude item as the two flags allow. Each item is wired to a listener that holds
 * this object and the pressed row's position.
 */
package eu.lorvebex.sdm.dialogs;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.sdclearmast.sm.R;

final class ListContextMenuListener implements View.OnCreateContextMenuListener {

    final ShareListDialog fragment;
    final boolean allowExplorer;
    final DetailsAdapter adapter;
    final boolean allowExcludes;

    ListContextMenuListener(final ShareListDialog fragment, boolean allowExplorer, DetailsAdapter adapter, boolean allowExcludes) {
        this.fragment = fragment;
        this.allowExplorer = allowExplorer;
        this.adapter = adapter;
        this.allowExcludes = allowExcludes;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Counts the added items so the exclude item's listener is attached by index. That item
        // sits at index 0 when the explorer item is absent and at index 1 when it is present.
        int i = 0;
        final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

        if (this.allowExplorer) {
            menu.add(0, 0, 0, R.string.open_in_explorer);
            menu.getItem(0).setOnMenuItemClickListener(new OpenInExplorerListener(this, position));
            i++;
        }

        if (this.allowExcludes) {
            menu.add(0, 1, 1, R.string.excludes_add_exclude);
            menu.getItem(i).setOnMenuItemClickListener(new AddExcludeListener(this, position));
        }
    }
}
