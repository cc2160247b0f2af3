package eu.lorvebex.sdm.searcher;

import android.widget.TextView;

import eu.lorvebex.sdm.ui.DrawableTouchListener;

/**
 * Touch listener for a text field's drawable; its clearSearch empties the fragment's search input.
 */
final class ClearSearchTextAction extends DrawableTouchListener {
    final SearcherFragment searcherFragment;

    ClearSearchTextAction(final SearcherFragment fragment, final TextView view, final int drawable) {
        super(view, drawable);
        this.searcherFragment = fragment;
    }

    @Override
    public final boolean clearSearch() {
        // Clears the fragment's search input rather than the view passed to the constructor.
        searcherFragment.searchInput.setText("");
        return true;
    }
}
