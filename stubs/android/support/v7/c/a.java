// Stand-in for the support-v7 ActionMode under its ProGuard name.
package android.support.v7.c;

import android.support.v7.view.ActionMode;

public class a extends ActionMode {
    public a(android.view.ActionMode mode) {
        super(mode);
    }
}
