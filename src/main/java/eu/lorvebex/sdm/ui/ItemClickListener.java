/*
 * Forwards list item clicks to the fragment's onItemClick. The AdapterView is cast to
 * SupportListView, so this listener must only be attached to a SupportListView.
 */
package eu.lorvebex.sdm.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final BaseListFragment owner;

    ItemClickListener(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int row,
                             long id) {
        owner.onItemClick((SupportListView) adapter, view, row, id);
    }
}
