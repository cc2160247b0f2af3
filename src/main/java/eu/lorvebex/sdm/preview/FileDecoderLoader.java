/*
 * Decodes image files into bitmaps scaled down for previews. It reads the image bounds first,
 * picks a sample size from them and the requested size, and then decodes the subsampled image.
 * LoadTask calls decodeBitmap on a worker thread, and a file the decoder cannot read returns null.
 */
package eu.lorvebex.sdm.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class FileDecoderLoader extends PreviewLoader {

    public FileDecoderLoader(Context context, BitmapCache bitmapcache) {
        super(context, bitmapcache);
    }

    /**
     * Uses the smaller of the rounded width and height ratios, so the shorter side ends up near
     * maxSize. For example, 4000x3000 with maxSize 126 gives round(31.7)=32 and round(23.8)=24, so
     * 24.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        // Only when both sides fit within maxSize does sampleSize stay 1. A very thin image such
        // as 1000x50 gives round(0.4)=0, which the decoder treats like 1.
        if (height > maxSize || width > maxSize) {
            int heightRatio = Math.round((float)height / (float)maxSize);
            sampleSize = Math.round((float)width / (float)maxSize);
            if (heightRatio < sampleSize)
                sampleSize = heightRatio;
        }
        return sampleSize;
    }

    @Override
    protected final Bitmap decodeBitmap(PreviewRequest previewrequest, int size) {
        FileRequest filerequest = (FileRequest) previewrequest;
        File file = filerequest.file;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass only reads the image bounds
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
