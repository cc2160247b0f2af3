/*
 * Toggles a filter's active state when its row is tapped in the filter manager list. Custom
 * filters are looked up in the stored list, flipped and saved back. Default filters write their
 * new state as a boolean under their pref name. The adapter's in-memory item is then flipped too.
 * The list is redrawn after every tap, even one that is ignored or hits a JSON error.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

final class FilterItemClickListener implements AdapterView.OnItemClickListener {
    final FilterManagerFragment filterManagerFragment;

    FilterItemClickListener(final FilterManagerFragment fragment) {
        this.filterManagerFragment = fragment;
    }

    @Override
    public final void onItemClick(final AdapterView adapterView,
                                  final View view, final int position, final long id) {
        try {
            FilterManagerAdapter adapter = this.filterManagerFragment.adapter;
            // Root-only filters can only be toggled on rooted devices
            if (adapter.app.isRooted() || ((CleanerFilter) adapter.filters.get(position)).needsRoot != TriState.TRUE) {
                // Custom entries live in the JSON-backed store, so the stored copy is matched by
                // prefName and the list is saved only if a match was found.
                if (!((CleanerFilter) adapter.filters.get(position)).isDefaultEntry) {
                    SystemCleanerFilters filterStore = adapter.filterStore;
                    CleanerFilter clicked = (CleanerFilter) adapter.filters.get(position);
                    ArrayList storedFilters = filterStore.loadFilters(false);
                    boolean changed = false;
                    Iterator iterator = storedFilters.iterator();
                    while (iterator.hasNext()) {
                        CleanerFilter stored = (CleanerFilter) iterator.next();
                        if (stored.prefName.equals(clicked.prefName)) {
                            stored.isActive = !stored.isActive;
                            changed = true;
                            break;
                        }
                    }
                    if (changed) {
                        filterStore.saveFilters(storedFilters);
                    }
                } else {
                    SystemCleanerFilters filterStore = adapter.filterStore;
                    CleanerFilter clicked = (CleanerFilter) adapter.filters.get(position);
                    // Writes the negation of the current in-memory state before that state is
                    // flipped below, so the stored value and the adapter item end up equal.
                    filterStore.prefsEditor.putBoolean(clicked.prefName, !clicked.isActive).commit();
                }
                ((CleanerFilter) adapter.filters.get(position)).isActive = !((CleanerFilter) adapter.filters.get(position)).isActive;
            }
        } catch (JSONException e) {
            // A JSON failure skips the in-memory flip, but the list is still refreshed.
            e.printStackTrace();
        }
        this.filterManagerFragment.adapter.notifyDataSetChanged();
    }
}
