/*
 * Filters the app list as the search field changes, and shows a cancel icon on the right while
 * there is text. Each change first hides the fragment's action mode.
 */
package eu.lorvebex.sdm.appcontrol;

import android.text.Editable;
import android.text.TextWatcher;

import com.sdclearmast.sm.R;

final class SearchTextWatcher implements TextWatcher {
    final AppControlFragment fragment;

    SearchTextWatcher(AppControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        this.fragment.hideActionMode();
        // Filtering runs on insertions (count > 0) and on pure deletions (count 0, before > 0);
        // for example, removing one character gives count 0 and before 1.
        if (count > 0) {
            this.fragment.appControlAdapter.getFilter().filter(text);
        } else if (count == 0 && before > 0) {
            this.fragment.appControlAdapter.getFilter().filter(text);
        }
        // The right-hand cancel drawable appears only while the field is non-empty; an empty field
        // shows the search icon alone.
        if (text.length() > 0) {
            this.fragment.searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, R.drawable.ic_action_cancel, 0);
        } else {
            this.fragment.searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, 0, 0);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }
}
