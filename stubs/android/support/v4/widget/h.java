// Stand-in for the support-v4 DrawerLayout.DrawerListener under its ProGuard name.
package android.support.v4.widget;

import android.view.View;

public interface h {
    /** onDrawerSlide */
    void a(View drawerView, float slideOffset);

    void onDrawerOpened(View drawerView);

    void onDrawerClosed(View drawerView);

    /** onDrawerStateChanged */
    void a(int newState);
}
