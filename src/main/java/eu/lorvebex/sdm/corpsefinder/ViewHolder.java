/*
 * Caches a row's views so recycled list rows skip repeated lookups.
 */
package eu.lorvebex.sdm.corpsefinder;

import android.view.View;
import android.widget.TextView;

final class ViewHolder {
    View selector;
    TextView name;
    TextView location;
    TextView size;
    TextView tag;
}
