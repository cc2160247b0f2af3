/*
 * Caches a browser row's icon and name views so recycled rows skip the lookups.
 */
package eu.lorvebex.sdm.ui.browser;

import android.widget.ImageView;
import android.widget.TextView;

final class BrowserViewHolder {
    ImageView preview;
    TextView name;
}
