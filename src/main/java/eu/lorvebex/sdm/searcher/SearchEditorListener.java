/*
 * Starts a search through confirmSearch when the search key is pressed in the main query field,
 * returning true only for that action so other actions fall through.
 */
package eu.lorvebex.sdm.searcher;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorListener implements TextView.OnEditorActionListener {
    final SearcherFragment fragment;

    SearchEditorListener(SearcherFragment f) {
        this.fragment = f;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.fragment.confirmSearch();
            return true;
        }
        return false;
    }
}
