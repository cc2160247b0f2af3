/*
 * Forwards a long press on a line to the fragment's openTool. Its boolean result tells Android
 * whether the press was consumed.
 */
package eu.lorvebex.sdm.actions;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {
    final OneClickFragment fragment;
    final OneClickLine item;

    ItemLongClickListener(OneClickFragment r, OneClickLine l) {
        fragment = r;
        item = l;
    }

    @Override
    public final boolean onLongClick(View v) {
        return fragment.openTool(item);
    }
}
