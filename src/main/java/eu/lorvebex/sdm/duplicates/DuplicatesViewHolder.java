/*
 * Holds the views of one duplicate row together with its current position. DuplicatesAdapter fills
 * it once when it inflates a row and then reuses it from the row's tag.
 */
package eu.lorvebex.sdm.duplicates;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.lorvebex.sdm.ui.ViewHolder;

final class DuplicatesViewHolder extends ViewHolder {
    View barLeft;
    View barRight;
    TextView fileName;
    TextView size;
    TextView path;
    TextView modified;
    LinearLayout preview;
    ImageView previewImage;
    ProgressBar previewProgress;

    public DuplicatesViewHolder(View view) {
        super(view);
    }
}
