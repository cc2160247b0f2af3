/*
 * Tapping the search field's clear icon empties the text, which fires SearchTextWatcher and so
 * refilters the list back to every clone.
 */
package eu.lorvebex.sdm.duplicates;

import android.widget.TextView;

import eu.lorvebex.sdm.ui.DrawableTouchListener;

final class SearchClearTouchListener extends DrawableTouchListener {
    final DuplicatesFragment fragment;

    SearchClearTouchListener(DuplicatesFragment fragment, TextView view, int side) {
        super(view, side);
        this.fragment = fragment;
    }

    @Override
    public final boolean clearSearch() {
        this.fragment.searchField.setText("");
        return true;
    }
}
