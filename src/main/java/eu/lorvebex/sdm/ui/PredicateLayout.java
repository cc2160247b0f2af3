/*
 * onMeasure and onLayout walk the visible children with the same cursor arithmetic, so the
 * positions set in layout follow the line breaks found in measurement. onLayout uses the sizes
 * from the preceding measure pass. GONE children take no space and do not move the cursor. The
 * measured height is the sum of all line heights plus the vertical padding.
 */
package eu.lorvebex.sdm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child does not fit. Children
 * are measured at their own size; the width and height of a child's LayoutParams are the
 * horizontal and vertical space left after it.
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Children may be at most as wide as the content area, and their height is unbounded.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(childWidthSpec, childHeightSpec);
            LayoutParams lp = child.getLayoutParams();
            // The x > 0 test keeps a child wider than the line on a line of its own instead of
            // wrapping before it. For example, with width 100 a first child of width 120 stays at
            // x = 0.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // The gap after a child is not part of the fit test. With width 100 and children 40
            // wide with gap 8, the second child fits (48 + 40 = 88). The third wraps (96 + 40 =
            // 136).
            x += child.getMeasuredWidth() + lp.width;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.height);
        }
        // For two lines, one 30 tall and one 20 tall, with padding 5 top and bottom, the height is
        // 30 + 20 + 10 = 60.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        // The width is always the spec's size, whatever its mode; the height is the content height
        // limited by the parent's spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            // The cursor is relative to the content area, so the padding is added only when
            // placing each child.
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + lp.width;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.height);
        }
    }
}
