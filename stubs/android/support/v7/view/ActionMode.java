// Stand-in for the support-v7 ActionMode: a wrapper around android.view.ActionMode.
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class ActionMode {
    private final android.view.ActionMode mode;

    public ActionMode(android.view.ActionMode mode) {
        this.mode = mode;
    }

    public MenuInflater getMenuInflater() {
        return mode.getMenuInflater();
    }

    public void setTitle(CharSequence title) {
        mode.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        mode.setSubtitle(subtitle);
    }

    public void finish() {
        mode.finish();
    }

    public void invalidate() {
        mode.invalidate();
    }

    /** Stand-in for ActionMode.Callback. */
    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
