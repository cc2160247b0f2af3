/*
 * Starts the search, through the warning check in confirmSearch, when the keyboard's search key is
 * pressed in the content-filter field.
 */
package eu.lorvebex.sdm.searcher;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ContainsEditorListener implements TextView.OnEditorActionListener {
    final SearcherFragment fragment;

    ContainsEditorListener(SearcherFragment searcherFragment) {
        this.fragment = searcherFragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.fragment.confirmSearch();
            // True marks the search action handled; any other action returns false so the default
            // editor handling still runs.
            return true;
        }
        return false;
    }
}
