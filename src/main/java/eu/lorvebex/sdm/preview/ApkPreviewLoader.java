/*
 * Turns an .apk file into a square icon bitmap. LoadTask calls decodeBitmap on a worker thread. It
 * reads the archive's package info, loads the application icon from the archive file and scales it
 * through BitmapUtils. Any failure yields null, which LoadTask does not cache but still hands to
 * the listeners.
 */
package eu.lorvebex.sdm.preview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import eu.lorvebex.sdm.SDMContext;

import java.io.File;

public final class ApkPreviewLoader extends PreviewLoader {

    public ApkPreviewLoader(Context context, BitmapCache bitmapcache) {
        super(context, bitmapcache);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Bitmap loadApkIcon(File file, int size) {
        Bitmap bitmap = null;
        Drawable drawable = null;
        String sourcePath = file.getAbsolutePath();
        // The archive is parsed with GET_ACTIVITIES; a null result, for example a file that is not
        // a readable package, skips straight to returning null.
        PackageInfo localPackageInfo = SDMContext.getInstance(context).getBinaryManager().getPackageArchiveInfo(sourcePath, PackageManager.GET_ACTIVITIES);
        if (localPackageInfo != null) {
            ApplicationInfo localApplicationInfo = localPackageInfo.applicationInfo;
            // Point the info at the archive so the icon is loaded from the apk file
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                localApplicationInfo.sourceDir = sourcePath;
                localApplicationInfo.publicSourceDir = sourcePath;
            }
            try {
                drawable = localApplicationInfo.loadIcon(context.getPackageManager());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (drawable != null) {
                bitmap = BitmapUtils.toBitmap(drawable, size, size);
            }
        }

        return bitmap;
    }

    @Override
    protected final Bitmap decodeBitmap(PreviewRequest previewrequest, int size) {
        // Only FileRequest is expected here; PreviewManager routes only .apk files to this loader.
        FileRequest filerequest = (FileRequest) previewrequest;
        return loadApkIcon(filerequest.file, size);
    }
}
