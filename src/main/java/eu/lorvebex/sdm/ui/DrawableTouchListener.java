package eu.lorvebex.sdm.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Calls clearSearch when a touch is released on one compound drawable (a DrawablePosition) of a
 * TextView; other touches go on to the view.
 */
public abstract class DrawableTouchListener implements View.OnTouchListener {
    private final TextView view;
    private final int side;

    public DrawableTouchListener(TextView view, int side) {
        this.view = view;
        this.side = side;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable drawable = view.getCompoundDrawables()[side];
        // Only the release counts. Other actions return false so the view still gets them.
        if (drawable == null || event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        Rect bounds = drawable.getBounds();
        boolean hit;
        if (side == DrawablePosition.LEFT) {
            // Hit zones run from the edge plus padding. Width 300, paddingRight 10 and a 24-wide
            // drawable make x >= 266 a right hit.
            hit = event.getX() <= view.getPaddingLeft() + bounds.width();
        } else if (side == DrawablePosition.TOP) {
            hit = event.getY() <= view.getPaddingTop() + bounds.height();
        } else if (side == DrawablePosition.RIGHT) {
            hit = event.getX() >= view.getWidth() - view.getPaddingRight() - bounds.width();
        } else {
            hit = event.getY() >= view.getHeight() - view.getPaddingBottom() - bounds.height();
        }
        // clearSearch runs only on a hit, and its result decides whether the touch is consumed.
        return hit && clearSearch();
    }

    /**
     * Returns true when the touch is consumed.
     */
    public abstract boolean clearSearch();
}
