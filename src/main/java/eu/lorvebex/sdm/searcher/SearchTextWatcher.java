/*
 * Reacts to edits of the query field by refreshing the options menu and adding or removing the
 * clear icon.
 */
package eu.lorvebex.sdm.searcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.sdclearmast.sm.R;

final class SearchTextWatcher implements TextWatcher {
    final SearcherFragment fragment;

    SearchTextWatcher(SearcherFragment f) {
        this.fragment = f;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start,
            int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before,
            int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Makes onPrepareOptionsMenu run again, which shows the search action only for queries of
        // two or more characters.
        fragment.mActivity.supportInvalidateOptionsMenu();
        // The right-hand cancel drawable sits at the RIGHT position handed to
        // ClearSearchTextAction, so it is shown only when there is text to clear.
        if (s.length() > 0) {
            fragment.searchInput.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_action_search, 0, R.drawable.ic_action_cancel, 0);
        } else {
            fragment.searchInput.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_action_search, 0, 0, 0);
        }
    }

}
