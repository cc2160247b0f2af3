// Stand-in for the support-v7 ActionBar (ProGuard name): a wrapper around android.app.ActionBar.
package android.support.v7.a;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setBackgroundDrawable */
    public void a(Drawable drawable) {
        actionBar.setBackgroundDrawable(drawable);
    }
}
