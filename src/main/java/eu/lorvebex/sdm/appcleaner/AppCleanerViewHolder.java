/*
 * Caches the six child views of one app cleaner row so that recycled rows skip the view lookups.
 */
package eu.lorvebex.sdm.appcleaner;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.lorvebex.sdm.ui.ViewHolder;

final class AppCleanerViewHolder extends ViewHolder {
    ImageView iconView;
    ProgressBar progressBar;
    TextView labelView;
    TextView sizeView;
    TextView countView;
    ImageView infoIconView;

    public AppCleanerViewHolder(View view) {
        super(view);
    }
}
