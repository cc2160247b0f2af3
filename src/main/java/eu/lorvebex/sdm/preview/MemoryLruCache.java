/*
 * LRU cache for preview bitmaps whose capacity, set by BitmapCache, is counted in bytes. It keeps
 * a back reference to its owning BitmapCache.
 */
package eu.lorvebex.sdm.preview;

import android.graphics.Bitmap;

final class MemoryLruCache extends android.support.v4.util.LruCache {
    final BitmapCache owner;

    MemoryLruCache(BitmapCache bitmapcache, int maxSize) {
        super(maxSize);
        owner = bitmapcache;
    }

    // Entry size is the bitmap's byte count
    @Override
    protected final int b(Object obj) {
        // Bytes per row times rows; a 126x126 ARGB_8888 bitmap gives 504 * 126 = 63504.
        Bitmap bitmap = (Bitmap)obj;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
