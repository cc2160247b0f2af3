package eu.lorvebex.sdm.ui;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a copy of a list of items; subclasses only build the row views.
 */
public abstract class ObjectListAdapter<T> extends BaseAdapter {
    public List<T> items = new ArrayList<>();

    /**
     * Replaces the items with a copy of data; null leaves the adapter empty.
     */
    public void setData(List<T> data) {
        // Does not notify, unlike clear(). The caller must call notifyDataSetChanged.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across data changes.
        return position;
    }
}
