/*
 * Caches one list row's views in its tag so FilterManagerAdapter.getView looks them up once per
 * inflated row.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

final class FilterManagerViewHolder {
    final FilterManagerAdapter adapter;
    View bar;
    CheckBox checkBox;
    TextView description;
    TextView label;

    FilterManagerViewHolder(FilterManagerAdapter owner) {
        this.adapter = owner;
    }
}
