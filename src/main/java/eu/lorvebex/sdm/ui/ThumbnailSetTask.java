/*
 * Runnable that shows a loaded bitmap in the row's image view and hides its placeholder;
 * ThumbnailLoadCallback posts it to the row view.
 */
package eu.lorvebex.sdm.ui;

import android.graphics.Bitmap;
import android.view.View;

final class ThumbnailSetTask implements Runnable {
    final ThumbnailLoadCallback owner;
    final Bitmap bitmap;

    ThumbnailSetTask(ThumbnailLoadCallback owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        owner.imageView.setImageBitmap(bitmap);
        // GONE frees the placeholder's layout space for the image view that is made visible next.
        owner.placeholder.setVisibility(View.GONE);
        owner.imageView.setVisibility(View.VISIBLE);
    }
}
