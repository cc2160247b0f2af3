/*
 * Handles the add-exclude context-menu item. It builds an Exclude from the adapter line at the
 * stored position and tags it GLOBAL. It then opens the exclude editor through the share dialog's
 * fragment manager and dismisses the share dialog.
 */
package eu.lorvebex.sdm.dialogs;

import android.view.MenuItem;

import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeEditorDialog;
import eu.lorvebex.sdm.excludes.ExcludeTag;

final class AddExcludeListener implements MenuItem.OnMenuItemClickListener {
    final ListContextMenuListener parent;
    final int position;

    AddExcludeListener(final ListContextMenuListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Exclude exclude = new Exclude(this.parent.adapter.getLine(this.position));
        exclude.addTag(ExcludeTag.GLOBAL);
        ExcludeEditorDialog.newInstance(exclude).show(this.parent.fragment.mFragmentManager);
        this.parent.fragment.dismiss();
        return false;
    }
}
