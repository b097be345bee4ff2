/*
 * Draws the determinate progress as a stroked arc in place of the usual ProgressBar bar. The arc
 * is worked out from getProgress and getMax on every draw. setProgressWidth and setProgressColor
 * change the shared Paint and ask for a redraw.
 */
package com.dorvizo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Circular progress bar: draws the progress as an arc, starting at the top and running
 * clockwise, inside the view's bounds. Only the determinate progress is drawn.
 */
public class CPB extends ProgressBar {

    private Paint paint;
    private RectF rect;
    private int progressWidth;


    public CPB(Context context) {
        super(context);
        init();
    }

    public CPB(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CPB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The inset stays 0 until setProgressWidth is called.
        progressWidth = 0;
    }

    /**
     * Sets the stroke width of the arc in px.
     */
    public void setProgressWidth(int px) {
        progressWidth = px;
        paint.setStrokeWidth(px);
        invalidate();
    }

    /**
     * Sets the color of the arc.
     */
    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int max = getMax();
        // A max of 0 or less would make the sweep divide by zero or turn meaningless, so nothing
        // is drawn.
        if (max <= 0) {
            return;
        }

        // Inset by half the stroke so the whole stroke stays inside the view.
        float half = progressWidth / 2f;
        rect.set(half, half, getWidth() - half, getHeight() - half);

        // -90 degrees is the top; positive sweeps run clockwise.
        float sweep = 360f * getProgress() / max;
        // useCenter false draws the arc alone, not a filled wedge.
        canvas.drawArc(rect, -90f, sweep, false, paint);
    }
}
