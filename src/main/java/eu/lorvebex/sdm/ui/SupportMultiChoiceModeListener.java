package eu.lorvebex.sdm.ui;

import android.support.v7.view.ActionMode;

/**
 * Action mode callback of a SupportListView in modal multiple choice mode, also told about each
 * checked or unchecked row.
 */
public interface SupportMultiChoiceModeListener extends ActionMode.Callback {
    /**
     * position is -1, with no single row, after a batch checked through notifySelectionChanged().
     */
    void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
