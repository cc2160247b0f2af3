/*
 * Handles the open-in-explorer context-menu item. It treats the list line at the stored position
 * as a file path and passes that path's parent directory, as the path argument, to the main
 * activity's switch to ExplorerFragment. It then dismisses the share dialog.
 */
package eu.lorvebex.sdm.dialogs;

import android.os.Bundle;
import android.view.MenuItem;

import eu.lorvebex.sdm.SDMMainActivity;
import eu.lorvebex.sdm.explorer.ExplorerFragment;

import java.io.File;

final class OpenInExplorerListener implements MenuItem.OnMenuItemClickListener {
    final ListContextMenuListener parent;
    final int position;

    OpenInExplorerListener(final ListContextMenuListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        SDMMainActivity activity = ((SDMMainActivity) this.parent.fragment.getActivity());
        Bundle args = new Bundle();
        File file = new File(this.parent.adapter.getLine(this.position));
        // A line without a directory part, such as a bare file name, gives a null path.
        args.putString("path", file.getParent());
        activity.switchFragment(ExplorerFragment.class, args);
        this.parent.fragment.dismiss();
        return false;
    }
}
