/*
 * Converts a Drawable into a Bitmap of an exact width and height for the icon loaders. It handles
 * bitmap drawables directly, state lists through their first bitmap child, and vector drawables by
 * drawing them. Every other drawable type gives null.
 */
package eu.lorvebex.sdm.preview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;

import eu.lorvebex.sdm.tools.ArtChecker;

public final class BitmapUtils {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, true);
        } else if (drawable instanceof StateListDrawable) {
            StateListDrawable sldrawable = (StateListDrawable) drawable;
            // mutate() is called before reading the constant state, so the state read belongs to
            // this drawable only.
            sldrawable.mutate();
            Drawable.ConstantState constantstate = sldrawable.getConstantState();
            // Use the first bitmap among the state list's children
            if (constantstate instanceof DrawableContainer.DrawableContainerState) {
                Drawable drawables[] = ((DrawableContainer.DrawableContainerState) constantstate).getChildren();
                int count = drawables.length;
                // Children are tried in array order; a state list with no BitmapDrawable child
                // falls through to the final null.
                for (int index = 0; index < count; index++) {
                    Drawable child = drawables[index];
                    if (child instanceof BitmapDrawable) {
                        return Bitmap.createScaledBitmap(((BitmapDrawable) child).getBitmap(), width, height, true);
                    }
                }
            }
        } else if (ArtChecker.isLollipopOrNewer() && drawable instanceof VectorDrawable) {
            VectorDrawable vectorDrawable = (VectorDrawable) drawable;
            // Vector drawables are rendered at full size into a new ARGB_8888 bitmap, so they keep
            // their transparency.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, width, height);
            vectorDrawable.draw(canvas);
            return bitmap;
        }
        return null;
    }
}
