/*
 * Caches a row's three text views so reused rows skip the lookups.
 */
package eu.lorvebex.sdm.lastmodified;

import android.widget.TextView;

final class LastModifiedViewHolder {
    TextView dateView;
    TextView elapsedView;
    TextView nameView;
}
