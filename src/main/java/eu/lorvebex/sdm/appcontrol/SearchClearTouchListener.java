/*
 * Touch handler for the search field's right-hand drawable; clearSearch sets the field to empty
 * text, and any text watcher attached to the field sees that change.
 */
package eu.lorvebex.sdm.appcontrol;

import android.widget.TextView;

import eu.lorvebex.sdm.ui.DrawableTouchListener;

final class SearchClearTouchListener extends DrawableTouchListener {
    final AppControlFragment fragment;

    SearchClearTouchListener(AppControlFragment appControlFragment, TextView textView, int i) {
        super(textView, i);
        this.fragment = appControlFragment;
    }

    @Override
    public final boolean clearSearch() {
        this.fragment.searchField.setText("");
        return true;
    }
}
