/*
 * Caches a row's text view in the row's tag so TextLineAdapter can reuse rows.
 */
package eu.lorvebex.sdm.dialogs;

import android.widget.TextView;

final class TextLineViewHolder {
    TextView textView;
}
