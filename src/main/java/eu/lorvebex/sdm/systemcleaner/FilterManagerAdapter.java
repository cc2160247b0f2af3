/*
 * Backs the filter manager list with the stored custom filters followed by the default ones,
 * rebuilt from SystemCleanerFilters by reload. Each row shows the filter's color bar, active
 * checkbox, label and description, and a filter that needs root is marked as such on an unrooted
 * device.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import java.util.ArrayList;

import org.json.JSONException;

import eu.lorvebex.sdm.SDMContext;

public final class FilterManagerAdapter extends BaseAdapter {
    SDMContext app;
    /**
     * Holds the rows in display order; reload rebuilds it, so positions from list clicks index
     * straight into it.
     */
    ArrayList<CleanerFilter> filters = new ArrayList();
    SystemCleanerFilters filterStore;

    public FilterManagerAdapter(SDMContext app) {
        this.app = app;
        this.filterStore = new SystemCleanerFilters(app);
    }

    public final CleanerFilter getFilterAt(int position) {
        return (CleanerFilter) this.filters.get(position);
    }

    // Stored custom filters first, then the default ones
    public final void reload() {
        this.filters.clear();
        try {
            // If the stored list can't be parsed, the stack trace is printed and the list holds
            // only the defaults.
            this.filters.addAll(this.filterStore.loadFilters(false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.filters.addAll(this.filterStore.getDefaultFilters(false));
    }

    @Override
    public final int getCount() {
        return this.filters.size();
    }

    @Override
    public final Object getItem(int i) {
        return getFilterAt(i);
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0, so callers must go by position rather than id.
        return 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        FilterManagerViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_filtermanager_line, null);
            holder = new FilterManagerViewHolder(this);
            holder.bar = view.findViewById(R.id.bar);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.label = (TextView) view.findViewById(R.id.label);
            holder.description = (TextView) view.findViewById(R.id.description);
            view.setTag(holder);
        } else {
            holder = (FilterManagerViewHolder) view.getTag();
        }
        CleanerFilter filter = (CleanerFilter) this.filters.get(position);
        // Color.parseColor throws IllegalArgumentException if filter.color is not a valid color
        // string.
        holder.bar.setBackgroundColor(Color.parseColor(filter.color));
        holder.checkBox.setChecked(filter.isActive);
        holder.label.setText(filter.label);
        // The checkbox is hidden and the description replaced by a root notice only when the
        // device is unrooted and needsRoot is TriState.TRUE; an unrooted device with any other
        // needsRoot value shows the normal row.
        if (this.app.isRooted() || filter.needsRoot != TriState.TRUE) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.description.setText(filter.description);
        } else {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.description.setText(R.string.root_required);
        }
        return view;
    }
}
