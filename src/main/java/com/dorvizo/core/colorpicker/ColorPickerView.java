/*
 * Builds a hue-by-lightness palette and lets the user pick from it. On a size change, colorAt
 * fills a small bitmap one pixel at a time, and onDraw stretches that bitmap over the view and
 * rings initialColor. A tap maps the lift point through the same colorAt, so the colour reported
 * matches the palette drawn, apart from bitmap filtering. The enabled state both dims the drawing
 * and gates touch handling.
 */
package com.dorvizo.core.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Palette of hue (across, 0..360) by lightness (down: white at the top, the pure hue in the
 * middle, black at the bottom). A ring marks the initial color. Each tap while enabled reports
 * the color under the finger to the listener; while disabled, taps are ignored and the palette is
 * drawn dimmed.
 */
public class ColorPickerView extends View {

    /**
     * Largest side of the palette bitmap in px; it is scaled up, filtered, to the view's size.
     */
    private static final int MAX_BITMAP_SIZE = 128;

    /**
     * Alpha of the palette while the view is disabled.
     */
    private static final int DISABLED_ALPHA = 80;

    /**
     * The palette stays null until the first non-empty size, and until then onDraw draws nothing.
     */
    private Bitmap palette;
    private Paint bitmapPaint;
    private Paint ringPaint;
    private RectF rect;
    private int initialColor;
    private ColorPickerDialog.OnColorChangeListener listener;


    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        rect = new RectF();
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring stroke is 2 dp, and onDraw makes the ring radius three times that.
        ringPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the color marked on the palette.
     */
    public void setInitialColor(int color) {
        initialColor = color;
        // The redraw moves the ring to the new colour.
        invalidate();
    }

    public void setOnColorChangeListener(ColorPickerDialog.OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Color at view coordinates (x, y); coordinates outside the view are clamped to its edges.
     * The top half blends white into the hue (saturation 0 to 1 at value 1), the bottom half
     * the hue into black (value 1 to 0 at saturation 1).
     */
    private int colorAt(float x, float y) {
        // The Math.max guards against a zero width or height before layout.
        float fx = clamp(x / Math.max(1, getWidth()));
        float fy = clamp(y / Math.max(1, getHeight()));
        // Hue 360 is the same as 0, so keep it just below.
        float hue = Math.min(fx * 360f, 359.99f);
        float[] hsv;
        if (fy < 0.5f) {
            // For example, fy 0.25 gives saturation 0.5, a light tint of the hue.
            hsv = new float[] { hue, fy * 2f, 1f };
        } else {
            // For example, fy 0.75 gives value 0.5, the hue at half brightness.
            hsv = new float[] { hue, 1f, 2f - fy * 2f };
        }
        return Color.HSVToColor(hsv);
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old bitmap is recycled before a new one is built, or dropped if the view now has no
        // area.
        if (palette != null) {
            palette.recycle();
            palette = null;
        }
        if (w <= 0 || h <= 0) {
            return;
        }

        // Built at reduced size, sampling each bitmap pixel's center in view coordinates.
        int bw = Math.min(w, MAX_BITMAP_SIZE);
        int bh = Math.min(h, MAX_BITMAP_SIZE);
        int[] pixels = new int[bw * bh];
        for (int by = 0; by < bh; by++) {
            // Each bitmap pixel samples the centre of its cell. With w 400 and bw 128, bx 0
            // samples x ≈ 1.56.
            float y = (by + 0.5f) * h / bh;
            for (int bx = 0; bx < bw; bx++) {
                pixels[by * bw + bx] = colorAt((bx + 0.5f) * w / bw, y);
            }
        }
        palette = Bitmap.createBitmap(pixels, bw, bh, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (palette == null) {
            return;
        }
        boolean enabled = isEnabled();

        rect.set(0, 0, getWidth(), getHeight());
        bitmapPaint.setAlpha(enabled ? 255 : DISABLED_ALPHA);
        canvas.drawBitmap(palette, null, rect, bitmapPaint);

        // Place the ring by inverting colorAt: colors on the palette have value 1 in the top half
        // and saturation 1 in the bottom half; others land where the smaller of the two says.
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        // Worked cases: s 0.4 with v 1 gives fy 0.2, and s 1 with v 0.6 gives fy 0.7. A grey such
        // as s 0 with v 0.5 has s ≤ v, so it lands at fy 0, the top.
        float fy = hsv[1] <= hsv[2] ? hsv[1] / 2f : 1f - hsv[2] / 2f;
        float cx = hsv[0] / 360f * getWidth();
        float cy = fy * getHeight();
        float radius = 3f * ringPaint.getStrokeWidth();

        // Dark ring on the light top half, light ring on the dark bottom half.
        ringPaint.setColor(fy < 0.5f ? Color.BLACK : Color.WHITE);
        ringPaint.setAlpha(enabled ? 255 : DISABLED_ALPHA);
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the event unconsumed, so taps pass on while disabled.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claim the gesture so the ACTION_UP arrives here.
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // Only ACTION_UP reports, so a cancelled gesture reports nothing.
                    listener.onColorChanged(colorAt(event.getX(), event.getY()));
                }
                // The click is performed after the listener has had the colour.
                performClick();
                return true;
            default:
                // Moves and other actions are consumed without reporting.
                return true;
        }
    }
}
