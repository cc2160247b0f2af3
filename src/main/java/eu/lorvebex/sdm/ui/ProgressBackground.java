/*
 * Draws a translucent accent-coloured rectangle from the left edge that covers a fraction of the
 * view's width.
 */
package eu.lorvebex.sdm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sdclearmast.sm.R;

public class ProgressBackground extends View {

    private Paint paint = new Paint();
    /**
     * Fraction of the width to fill, 0.35 until set; e.g. width 200 gives a 70 pixel rectangle.
     */
    private float progress = 0.35f;
    private RectF progressRect = new RectF();
    private int width;
    private int height;
	
	public ProgressBackground(Context context) {
        super(context);
        initPaint();
    }
	
	public ProgressBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
	
	private void initPaint() {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        paint.setColor(getResources().getColor(R.color.accent_default));
        paint.setStyle(Paint.Style.FILL);
        // Alpha 160 out of 255 keeps the fill partly transparent.
        paint.setAlpha(160);
    }
	
	@Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(progressRect, paint);
    }
	
	@Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        width = w;
        height = h;
        // The rectangle is stored in pixels, so it must be recomputed whenever the size changes.
        progressRect.set(0, 0, width * progress, height);
        super.onSizeChanged(w, h, oldw, oldh);
    }
	
	/**
	 * Expected between 0 and 1; before the first size change width is 0, so nothing shows until
	 * onSizeChanged sets the rectangle.
	 */
	public void setProgress(final float progress) {
        this.progress = progress;
        progressRect.set(0, 0, width * this.progress, height);
        requestLayout();
        invalidate();
    }
}
