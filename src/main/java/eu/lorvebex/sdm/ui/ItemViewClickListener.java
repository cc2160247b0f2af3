package eu.lorvebex.sdm.ui;

import android.view.View;

/**
 * Click listener of one LLListView row; passes the row's position to the list's listener.
 */
final class ItemViewClickListener implements View.OnClickListener {
    final LLListView list;
    /**
     * Fixed when the row is built, so rows must be rebuilt when the data changes.
     */
    final int position;

    ItemViewClickListener(LLListView list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        list.onItemClickListener.onValueChanged(position);
    }
}
