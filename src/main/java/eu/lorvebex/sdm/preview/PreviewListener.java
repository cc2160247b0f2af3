/*
 * Callback that receives the finished bitmap, or null, from LoadTask.
 */
package eu.lorvebex.sdm.preview;

import android.graphics.Bitmap;

public interface PreviewListener {

    public abstract void onBitmapLoaded(Bitmap bitmap);
}
