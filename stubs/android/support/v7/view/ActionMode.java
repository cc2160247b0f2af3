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

    /** Stand-in for ActionMode.Callback, with the ProGuard names. */
    public interface Callback {
        /** onCreateActionMode */
        boolean a(ActionMode mode, Menu menu);

        /** onPrepareActionMode */
        boolean b(ActionMode mode, Menu menu);

        /** onActionItemClicked */
        boolean a(ActionMode mode, MenuItem item);

        /** onDestroyActionMode */
        void a(ActionMode mode);
    }
}
