/*
 * Holds one row's colour bar and text views so recycled rows skip lookups.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.view.View;
import android.widget.TextView;

final class ViewHolder {
    View bar;
    TextView label;
    TextView size;
    TextView count;

    private ViewHolder() {
    }

    ViewHolder(byte nextByte) {
        this();
    }
}
