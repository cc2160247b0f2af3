package eu.lorvebex.sdm.systemcleaner;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Caches the row views so that recycled rows skip findViewById.
 */
final class ViewHolder2 {
    final FilterAdapter2 adapter;
    View bar;
    CheckBox checkBox;
    TextView description;
    TextView label;

    ViewHolder2(FilterAdapter2 owner) {
        this.adapter = owner;
    }
}
