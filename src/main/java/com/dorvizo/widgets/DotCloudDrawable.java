/*
 * Draws a cloud of 80 white stroked points scattered around the centre of an inset square, with
 * each point's alpha reduced by its distance from the centre. Because the random seed is fixed,
 * the points land in the same places on every draw, and only the fraction passed to the
 * constructor changes how far the fade reaches. A fraction of 1 leaves every point fully opaque.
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

import com.dorvizo.core.DisplayConfig;
import com.dorvizo.core.ParticleFade;

import java.util.Random;

public class DotCloudDrawable extends Drawable {

    private Paint dotPaint;
    private final Paint labelPaint;
    private float fraction;
    private RectF rect;
    private int inset;

    public DotCloudDrawable(float fraction) {
        this.fraction = fraction;
        rect = new RectF();
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(2f);
        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setAlpha(127);
        labelPaint.setTextSize(8 * DisplayConfig.scale);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        inset = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        // Fixed seed so the cloud looks the same on every draw
        Random random = new Random(2);

        RectF r = new RectF(rect);
        // The integer inset/3 shrinks the area further, e.g. a 120 px width gives an inset of 30,
        // a 30..90 rect, and then 40..80.
        r.inset(inset/3,inset/3);
        canvas.translate(r.left,r.top);
        for(int i=0;i<80;i++) {
            // The spread has a standard deviation of half the width, so some points fall outside
            // the rect, and they are not clipped here.
            int x = (int)(r.width() / 2 + random.nextGaussian() * (r.width()/2));
            int y = (int)(r.height()/ 2 + random.nextGaussian() * (r.height()/2));
            float dist = ParticleFade.distance(x,y,r.width()/2,r.height()/2);
            // E.g. with fraction 0.6, a distance of 20 and a width of 50, the alpha is 255 - 255 *
            // 2.5 * 0.4 * 0.2 = 204, and it is clamped at 0.
            float alpha = Math.max(0f,255f - 255f * 2.5f * (1 - fraction) * (dist / (2*r.width())));
            dotPaint.setAlpha((int)alpha);
            canvas.drawPoint(x, y, dotPaint);
        }
        // Restoring undoes the translate so later drawing on the canvas is not shifted.
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The inset depends only on the width but is applied to the height too.
        inset = bounds.width() / 4;
        rect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        dotPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        dotPaint.setColorFilter(colorFilter);
    }
}
