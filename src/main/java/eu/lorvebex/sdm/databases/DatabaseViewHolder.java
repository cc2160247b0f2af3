/*
 * Caches the icon, spinner and text views of one database row, so the adapter can fill recycled
 * rows without looking the views up again.
 */
package eu.lorvebex.sdm.databases;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.lorvebex.sdm.ui.ViewHolder;

final class DatabaseViewHolder extends ViewHolder {
    ImageView icon;
    ProgressBar progress;
    TextView name;
    TextView owner;
    TextView sizeBefore;
    TextView sizeImprovement;

    public DatabaseViewHolder(View v) {
        super(v);
    }
}
