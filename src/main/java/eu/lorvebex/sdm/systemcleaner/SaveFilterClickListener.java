/*
 * Saves the filter being edited when the dialog's button is clicked: the inputs are copied into
 * the filter, the stored custom filters are searched by prefName, and the filter either replaces
 * the match or is appended. The editor's target is then told to reload if it is a
 * FilterChangeCallback.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

import eu.lorvebex.sdm.SDMContext;

final class SaveFilterClickListener implements DialogInterface.OnClickListener {
    final FilterEditorFragment owner;

    SaveFilterClickListener(FilterEditorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Must come first so the filter saved below holds the values typed in the dialog.
        this.owner.applyInputsToFilter();
        SystemCleanerFilters filters = new SystemCleanerFilters(SDMContext.getInstance(this.owner.mActivity.getApplicationContext()));
        try {
            boolean exists;
            int i;
            CleanerFilter filter;
            ArrayList<CleanerFilter> filterList;
            CleanerFilter oldFilter = this.owner.filter;
            exists = false;
            // Only prefName decides whether this is an edit of a stored filter or a new one.
            Iterator iterator = filters.loadFilters(false).iterator();
            while (iterator.hasNext()) {
                if (((CleanerFilter) iterator.next()).prefName.equals(oldFilter.prefName)) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                // Replace the stored filter that has the same pref name
                i = 0;
                filter = this.owner.filter;
                filterList = filters.loadFilters(false);
                Iterator replaceIterator = filterList.iterator();
                while (replaceIterator.hasNext()) {
                    CleanerFilter _filter = (CleanerFilter) replaceIterator.next();
                    if (_filter.prefName.equals(filter.prefName)) {
                        // With stored [A, B] and an edited filter whose prefName matches B, the
                        // list becomes [A, B'] and B keeps its place.
                        filterList.set(filterList.indexOf(_filter), filter);
                        i = 1;
                        break;
                    }
                }
                if (i != 0) {
                    filters.saveFilters(filterList);
                }
            } else {
                // Add the filter unless one with the same pref name is already stored
                boolean present = false;
                filter = this.owner.filter;
                filterList = filters.loadFilters(false);
                Iterator addIterator = filterList.iterator();
                while (addIterator.hasNext()) {
                    if (((CleanerFilter) addIterator.next()).prefName.equals(filter.prefName)) {
                        present = true;
                        break;
                    }
                }
                if (!present) {
                    // A new filter goes to the end of the stored list, so after a reload it is
                    // listed after the other custom filters and before the defaults.
                    filterList.add(filter);
                    filters.saveFilters(filterList);
                }
            }
            // Any other target, or none, gets no notice.
            if (this.owner.mTarget != null && (this.owner.mTarget instanceof FilterChangeCallback)) {
                FilterChangeCallback callback = (FilterChangeCallback) this.owner.mTarget;
                CleanerFilter cleanerFilter = this.owner.filter;
                callback.onFilterChanged();
            }
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
