/*
 * Reacts to search edits by closing any action mode, refiltering the adapter and toggling the
 * clear icon.
 */
package eu.lorvebex.sdm.duplicates;

import android.text.Editable;
import android.text.TextWatcher;

import com.sdclearmast.sm.R;

final class SearchTextWatcher implements TextWatcher {
    final DuplicatesFragment fragment;

    SearchTextWatcher(DuplicatesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checked positions refer to the current rows, so the action mode is closed before the
        // filter changes them.
        this.fragment.hideActionMode();
        // Filters when characters were added, or when some were removed and none added, as when
        // deleting one character gives before 1 and count 0; an edit with both at zero skips
        // filtering.
        if (count > 0) {
            this.fragment.adapter.getFilter().filter(s);
        } else if ((count == 0) && (before > 0)) {
            this.fragment.adapter.getFilter().filter(s);
        }
        // The cancel icon on the right shows only while there is text to clear.
        if (s.length() > 0) {
            this.fragment.searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search,
                    0, R.drawable.ic_action_cancel, 0);
        } else {
            this.fragment.searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search,
                    0, 0, 0);
        }
    }
}
