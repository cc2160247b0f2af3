/*
 * Caches the text view of one details row for reuse through the row's tag.
 */
package eu.lorvebex.sdm.dialogs;

import android.widget.TextView;

final class DetailsHolder {
	TextView text;
}
