/*
 * Narrows the adapter's clones to those whose absolute path contains the search text, ignoring
 * case, and publishes the result into the adapter's shown items.
 */
package eu.lorvebex.sdm.duplicates;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

final class DuplicatesFilter extends Filter {
    final DuplicatesAdapter adapter;

    DuplicatesFilter(DuplicatesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        String filter = constraint.toString().toLowerCase(Locale.getDefault());
        // Works on a shallow copy, so removals never shrink the adapter's unfiltered clones.
        ArrayList list = (ArrayList) this.adapter.clones.clone();

        FilterResults results = new FilterResults();
        String prefix = constraint.toString().toLowerCase(Locale.getDefault());
        String filterText = prefix;
        // Empty text keeps every clone. The loop walks backward so each removal leaves the
        // unvisited indices in place; for example, dcim keeps /sdcard/DCIM/a.jpg.
        if ((filterText != null) && (filterText.length() > 0))
            for (int i = list.size() - 1; i >= 0; i--)
                if (!((Clone) list.get(i)).file.getAbsolutePath().toLowerCase(Locale.getDefault()).contains(filter))
                    list.remove(i);

        results.count = list.size();
        results.values = list;
        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        this.adapter.items.clear();
        this.adapter.items.addAll((ArrayList) results.values);
        this.adapter.notifyDataSetChanged();
    }
}
