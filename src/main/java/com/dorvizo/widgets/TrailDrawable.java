/*
 * Draws a horizontal white line across the vertical centre, fading to transparent towards the
 * left, with a solid dot at its right end. The progress percentage sets how long the visible part
 * of the gradient is.
 */
package com.dorvizo.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.dorvizo.core.DisplayConfig;

public class TrailDrawable extends Drawable {

    private Paint paint;
    private int progress;
    private RectF rect;
    private int inset;


    public TrailDrawable(int progress) {
        this.progress = progress;
        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        inset = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        // Converts the percentage to a fraction, e.g. 50 gives 0.5.
        float scale = progress / 100.0f;

        int right = getBounds().width() - inset;
        int centerY = (int)rect.centerY();
        // E.g. a width of 100 gives inset 20, right 80 and a rect width of 60, so at 50% the
        // gradient ends at 80 - 0.5 * 80 - 1 = 39. CLAMP keeps everything left of that point
        // transparent.
        LinearGradient gradient = new LinearGradient(
                right,
                centerY,
                (right - (scale * (rect.width() + inset))) - 1f,
                centerY,
                Color.WHITE,
                Color.TRANSPARENT,
                Shader.TileMode.CLAMP);

        // Style is reset here because the previous draw left FILL_AND_STROKE on the shared paint.
        paint.setStyle(Paint.Style.STROKE);

        paint.setShader(gradient);
        Path path = new Path();
        path.moveTo(right, centerY);
        // Since rect.left equals inset, the line ends at x 0 in bounds-local coordinates.
        path.lineTo(rect.left - inset,rect.centerY());
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(path,paint);

        // The dot's radius is 2.5 units scaled by DisplayConfig.scale.
        int bulbRadius = (int)(2.5f * DisplayConfig.scale);

        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Clearing the shader makes the dot solid white instead of taking the gradient.
        paint.setShader(null);

        canvas.drawCircle(right,centerY,bulbRadius,paint);
    }


    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        inset = bounds.width() / 5;
        rect.set(inset,inset,bounds.width() - inset, bounds.height() - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
