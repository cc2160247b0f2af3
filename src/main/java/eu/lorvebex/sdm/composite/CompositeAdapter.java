/*
 * Merges several child adapters into one list in which each section is one header row followed by
 * its child's rows. The map keys are the header objects and the values are the child adapters, and
 * the LinkedHashMap keeps sections in the order they were added. Every positional method walks the
 * sections the same way, subtracting count+1 per section until the position falls inside one. View
 * type 0 is reserved for headers, which the header adapter draws and which are disabled.
 */
package eu.lorvebex.sdm.composite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class CompositeAdapter extends BaseAdapter {

    /**
     * Raw map: getItem returns the keys as header items, and every value must be an Adapter or the
     * casts fail.
     */
    final HashMap adapters = new LinkedHashMap();
    final NavigationListAdapter header = new NavigationListAdapter();

    @Override
    public final int getCount() {
        Iterator iterator = adapters.values().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            // Each section adds its child's count plus one header row, so sections of 3 and 2
            // items give 7.
            i = ((Adapter) iterator.next()).getCount() + i + 1;
        }

        return i;
    }

    @Override
    public final Object getItem(int i) {
        for (Iterator iterator = adapters.keySet().iterator(); iterator.hasNext(); ) {
            Object obj = iterator.next();
            Adapter adapter = (Adapter) adapters.get(obj);
            int j = adapter.getCount() + 1;
            if (i == 0) {
                return obj;
            }
            // With sections of 3 and 2 items, position 5 becomes 1 after the first section and
            // maps to the second child's item 0.
            if (i < j) {
                return adapter.getItem(i - 1);
            }
            i -= j;
        }

        return null;
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final int getItemViewType(int i) {
        int viewTypeCount = 1;
        for (Iterator iterator = adapters.keySet().iterator(); iterator.hasNext(); ) {
            Adapter adapter = (Adapter) adapters.get(iterator.next());
            int viewPosSize = adapter.getCount() + 1;
            if (i == 0) {
                return 0;
            }
            if (i < viewPosSize) {
                // Child types are shifted past type 0 and past all earlier sections' types, so if
                // the first child has 2 types, the second child's type 0 becomes 3.
                return adapter.getItemViewType(i - 1) + viewTypeCount;
            }
            i -= viewPosSize;
            viewTypeCount += adapter.getViewTypeCount();
        }

        return -1;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        int j = 0;
        Iterator iterator = adapters.keySet().iterator();
        while (iterator.hasNext()) {
            Adapter adapter = (Adapter) adapters.get(iterator.next());
            int viewPosSize = adapter.getCount() + 1;
            if (i == 0) {
                // The header adapter receives the section index, not the list position.
                return header.getView(j, view, viewgroup);
            }
            if (i < viewPosSize) {
                return adapter.getView(i - 1, view, viewgroup);
            }
            j++;
            i -= viewPosSize;
        }

        return null;
    }

    @Override
    public final int getViewTypeCount() {
        Iterator iterator = adapters.values().iterator();
        // Starts at 1 to count the shared header type.
        int i = 1;
        while (iterator.hasNext()) {
            i = i + ((Adapter) iterator.next()).getViewTypeCount();
        }

        return i;
    }

    @Override
    public final boolean isEnabled(int i) {
        return getItemViewType(i) != 0;
    }
}
