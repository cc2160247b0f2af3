// Stand-in for the support-v4 DrawerLayout: a FrameLayout whose child with layout_gravity start
// is the drawer; opening and closing only show and hide it and tell the listener.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getDrawer().setVisibility(View.GONE);
    }

    private View getDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            int gravity = ((LayoutParams) getChildAt(i).getLayoutParams()).gravity;
            if (gravity != LayoutParams.UNSPECIFIED_GRAVITY && (gravity & Gravity.LEFT) == Gravity.LEFT) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen(int gravity) {
        return getDrawer().getVisibility() == View.VISIBLE;
    }

    public void openDrawer(int gravity) {
        View drawer = getDrawer();
        if (listener != null) {
            listener.onDrawerStateChanged(2);
            listener.onDrawerSlide(drawer, 1f);
        }
        drawer.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onDrawerOpened(drawer);
            listener.onDrawerStateChanged(0);
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = getDrawer();
        if (listener != null) {
            listener.onDrawerStateChanged(2);
            listener.onDrawerSlide(drawer, 0f);
        }
        drawer.setVisibility(View.GONE);
        if (listener != null) {
            listener.onDrawerClosed(drawer);
            listener.onDrawerStateChanged(0);
        }
    }

    /** Stand-in for DrawerLayout.DrawerListener. */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }
}
