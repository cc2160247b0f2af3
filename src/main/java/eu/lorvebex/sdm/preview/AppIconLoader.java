/*
 * Produces the icon of an installed package as a square bitmap for PackageRequest jobs run by
 * LoadTask. An unknown package name falls back to a bundled stock icon. Out of memory, or a
 * drawable type BitmapUtils cannot convert, yields null.
 */
package eu.lorvebex.sdm.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.SDMContext;

public final class AppIconLoader extends PreviewLoader {

    public AppIconLoader(Context context, BitmapCache bitmapcache) {
        super(context, bitmapcache);
    }

    private Bitmap loadPackageIcon(String packageName, int size) {
        Bitmap bitmap=null;
        Drawable drawable = null;
        try {
            drawable = SDMContext.getInstance(context).getBinaryManager().getApplicationIcon(packageName);
        }
        catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
            // Unknown package: fall back to the stock launcher icon
            drawable = context.getResources().getDrawable(R.drawable.ic_launcher_stock);
        }
        catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        if(drawable!=null) {
            // Width and height are both size, so the icon is always square, for example 126 by 126
            // at 42dp on a density 3.0 screen.
            bitmap = BitmapUtils.toBitmap(drawable, size, size);
        }

        return bitmap;
    }

    @Override
    protected final Bitmap decodeBitmap(PreviewRequest previewrequest, int size) {
        PackageRequest packagerequest = (PackageRequest) previewrequest;
        return loadPackageIcon(packagerequest.packageName, size);
    }
}
