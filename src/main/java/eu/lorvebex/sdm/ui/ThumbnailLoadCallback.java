/*
 * Receives a loaded bitmap for one list row and hands it to the UI thread through the row view's
 * post. The bitmap is dropped if the holder has been rebound since the load began.
 */
package eu.lorvebex.sdm.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import eu.lorvebex.sdm.preview.PreviewListener;

public final class ThumbnailLoadCallback implements PreviewListener {

    private final ViewHolder fragment;
    final View placeholder;
    final ImageView imageView;
    private final int generation;

    public ThumbnailLoadCallback(ViewHolder fragment, ImageView imageView, View placeholder) {
        this.fragment = fragment;
        // The position at construction acts as a generation tag. For example, if the callback is
        // created at position 3 and the holder is rebound to 9, the bitmap is ignored.
        this.generation = fragment.position;
        this.imageView = imageView;
        this.placeholder = placeholder;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        if (fragment.position == generation) {
            fragment.itemView.post(new ThumbnailSetTask(this, bitmap));
        }
    }
}
