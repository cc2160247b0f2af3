/*
 * Caches one list row's child views in the row tag so recycled rows skip the lookups.
 */
package eu.lorvebex.sdm.biggest;

import android.widget.ImageView;
import android.widget.TextView;

import eu.lorvebex.sdm.ui.ProgressBackground;

final class BiggestViewHolder {
	ImageView icon;
	TextView size;
	TextView name;
	TextView children;
	ProgressBackground background;
}
