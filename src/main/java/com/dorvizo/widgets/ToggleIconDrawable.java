/*
 * Draws a filled circle inside an inset square, in the given colour when enabled. When disabled,
 * the circle is white with a red diagonal slash across it. The stored alpha is applied to both
 * shapes.
 */
package com.dorvizo.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class ToggleIconDrawable extends Drawable {

    private Paint paint;
    private int iconColor;
    private RectF rect;
    private boolean enabled;
    private int inset;
    /**
     * Kept separately because Paint.setColor also replaces the paint's alpha, so the alpha has to
     * be reapplied after each colour change.
     */
    private int alpha = 255;

    public ToggleIconDrawable(int iconColor, boolean enabled) {
        this.iconColor = iconColor;
        this.enabled = enabled;
        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        inset = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(enabled ? iconColor : Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(rect.centerX(),rect.centerY(),rect.width() / 2, paint);
        if(!enabled) {
            paint.setColor(Color.RED);
            paint.setAlpha(alpha);
            paint.setStrokeWidth(5);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The line runs from the bottom-left to the top-right of the circle's bounding square,
            // beyond the circle's edge.
            canvas.drawLine(rect.left,rect.bottom,rect.right,rect.top,paint);
        }
    }


    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // E.g. a 100 px width gives an inset of 20 and a circle of radius 30.
        inset = bounds.width() / 5;
        rect.set(inset,inset,bounds.width() - inset, bounds.height() - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
