/*
 * Holds the row views that ExplorerAdapter looks up once at inflation, so recycled rows skip
 * findViewById. The adapter also resets the inherited position field on each bind.
 */
package eu.lorvebex.sdm.explorer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holder containing the views for an entry in the ExplorerAdapter.
 *
 */

final class ViewHolder extends eu.lorvebex.sdm.ui.ViewHolder {
    ImageView preview;
    ProgressBar progress;
    TextView name;
    TextView size;
    TextView modified;
    TextView permissions;
    ImageView ownerIcon;
    TextView owner;
    ImageView tagCorner;

    public ViewHolder(View view) {
        super(view);
    }
}
