/*
 * Caches one list row's label, lock icon and tag layout so they are looked up once.
 */
package eu.lorvebex.sdm.excludes;

import android.widget.ImageView;
import android.widget.TextView;

import eu.lorvebex.sdm.ui.PredicateLayout;

final class ExcludeViewHolder {
    TextView label;
    ImageView lock;
    PredicateLayout tags;

    ExcludeViewHolder() {
    }
}
