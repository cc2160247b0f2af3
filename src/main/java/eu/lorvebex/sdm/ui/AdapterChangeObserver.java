/*
 * Change and invalidation both end in the same refreshItems call, so the list rebuilds its rows
 * either way.
 */
package eu.lorvebex.sdm.ui;

import android.database.DataSetObserver;

/**
 * Rebuilds an LLListView's rows whenever its adapter changes.
 */
final class AdapterChangeObserver extends DataSetObserver {
    final LLListView list;

    AdapterChangeObserver(LLListView list) {
        this.list = list;
    }

    @Override
    public final void onChanged() {
        list.refreshItems();
    }

    @Override
    public final void onInvalidated() {
        list.refreshItems();
    }
}
