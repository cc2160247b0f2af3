package eu.lorvebex.sdm.ui;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Action mode callback a SupportListView starts its mode with: passes each step to the list's
 * listener, and clears the checked rows when the mode ends.
 */
final class ModalChoiceCallback implements ActionMode.Callback {
    final SupportListView list;

    ModalChoiceCallback(SupportListView list) {
        this.list = list;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (list.listener.onCreateActionMode(mode, menu)) {
            // Stored only when the listener accepts. On false the mode does not start.
            list.actionMode = mode;
            return true;
        }
        return false;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return list.listener.onPrepareActionMode(mode, menu);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return list.listener.onActionItemClicked(mode, item);
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        list.listener.onDestroyActionMode(mode);
        // The listener is told first. Then the mode is dropped, all checks are cleared and rows
        // redraw unchecked.
        list.actionMode = null;
        list.clearChoices();
        list.invalidateViews();
    }
}
