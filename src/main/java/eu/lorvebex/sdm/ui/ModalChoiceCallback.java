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
    public final boolean a(ActionMode mode, Menu menu) {
        if (list.listener.a(mode, menu)) {
            list.actionMode = mode;
            return true;
        }
        return false;
    }

    @Override
    public final boolean b(ActionMode mode, Menu menu) {
        return list.listener.b(mode, menu);
    }

    @Override
    public final boolean a(ActionMode mode, MenuItem item) {
        return list.listener.a(mode, item);
    }

    @Override
    public final void a(ActionMode mode) {
        list.listener.a(mode);
        list.actionMode = null;
        list.clearChoices();
        list.invalidateViews();
    }
}
