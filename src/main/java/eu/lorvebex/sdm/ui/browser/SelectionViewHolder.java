/*
 * Caches a selection row's icon and name views for recycled rows.
 */
package eu.lorvebex.sdm.ui.browser;

import android.widget.ImageView;
import android.widget.TextView;

final class SelectionViewHolder {
    ImageView icon;
    TextView name;
}
