// Stand-in for the support-v7 ActionBarActivity: the action bar and action modes
// come from the framework Activity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class ActionBarActivity extends FragmentActivity {
    public final Delegate mDelegate = new Delegate();

    /** Stand-in for the AppCompatDelegate. */
    public class Delegate {
        public ActionBar getSupportActionBar() {
            return new ActionBar(getActionBar());
        }
    }

    public android.support.v7.view.ActionMode startSupportActionMode(final ActionMode.Callback callback) {
        final android.support.v7.view.ActionMode[] mode = new android.support.v7.view.ActionMode[1];
        android.view.ActionMode started = startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode actionMode, Menu menu) {
                mode[0] = new android.support.v7.view.ActionMode(actionMode);
                return callback.onCreateActionMode(mode[0], menu);
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode actionMode, Menu menu) {
                return callback.onPrepareActionMode(mode[0], menu);
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode actionMode, MenuItem item) {
                return callback.onActionItemClicked(mode[0], item);
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode actionMode) {
                callback.onDestroyActionMode(mode[0]);
            }
        });
        return started == null ? null : mode[0];
    }
}
