/*
 * Cuts small icon bitmaps out of a texture atlas and keeps one per Shape. The constructor loads
 * the atlas and takes one eighth of its width as the square cell size. It fills iconCache for
 * every Shape value and then recycles the atlas. Later renderIcon calls are served from the cache,
 * and getDrawable wraps those shared bitmaps for views. Shape gives numeric values to the nine
 * selectable shapes; these values are stored as preferences and used to find them again.
 */
package com.dorvizo.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dorvizo.R;
import com.dorvizo.core.gl.TextureLoader;

import java.util.HashMap;

/**
 * Shape icons drawables generator
 */
public class ShapeIcons {

    /**
     * Filled for every Shape in the constructor; later lookups must hit it, since the atlas is
     * recycled by then.
     */
    private final HashMap<Shape, Bitmap> iconCache;
    private final Context context;
    // bitmap atlas
    private Bitmap atlas;
    // thumbnails size
    private int iconSize;

    public ShapeIcons(final Context context) {
        this.context = context;
        iconCache = new HashMap<>();

        // run() executes on the calling thread, so all icons are cached
        // when the constructor returns
        Thread generator = new Thread(new Runnable() {
            @Override
            public void run() {

                atlas = TextureLoader.loadBitmap(context, R.drawable.tex_atlas);
                // The atlas is treated as eight cells wide: a 1024 px atlas gives 128 px icons.
                iconSize = (int) (0.125f * atlas.getWidth());
                for (Shape s : Shape.values())
                    renderIcon(s);
                // From here on only cached icons can be returned, because cropping from a recycled
                // atlas is not possible.
                atlas.recycle();
            }
        });
        generator.run();
    }

    /**
     * render shape icon to bitmap, cached per shape
     * @param shape shape
     * @return icon
     */
    public Bitmap renderIcon(Shape shape) {
        // Each Shape is cropped once and the same Bitmap is returned on every later call.
        Bitmap result = iconCache.get(shape);
        if (result != null) {
            return result;
        } else {

            // Shapes not listed in the switch keep cell (0,0).
            int x = 0;
            int y = 0;
            // x is the atlas column and y the row, each counted in cells.
            switch (shape) {
                case CIRCLE:
                    x = 4;
                    y = 0;
                    break;
                case SPHERE:
                    x = 3;
                    y = 0;
                    break;
                case ATOM:
                    x = 7;
                    y = 0;
                    break;
                case YINYANG:
                    x = 2;
                    y = 2;
                    break;
                case MULTICIRCLE:
                    x = 1;
                    y = 2;
                    break;
                case HAZARD:
                    x = 0;
                    y = 2;
                    break;
                case STAR:
                    x = 4;
                    y = 2;
                    break;
                case SPINNING:
                    x = 6;
                    y = 0;
                    break;
                case WORLD:
                    x = 3;
                    y = 2;
                    break;
                case ICON_NO_INTERACTION:
                    x = 2;
                    y = 1;
                    break;
                case ICON_ATTRACT:
                    x = 0;
                    y = 1;
                    break;
                case ICON_REPULSE:
                    x = 1;
                    y = 1;
                    break;
                case ICON_HELP:
                    x = 1;
                    y = 0;
                    break;
                case SHOCKWAVE:
                    x = 5;
                    y = 2;
                    break;
                case SHOCKWAVE_OFF:
                    x = 2;
                    y = 0;
                    break;
                case ICON_PARTICLE_TRACE:
                    x = 0;
                    y = 0;
                    break;
            }
            // STAR is cell (4,2): with 128 px cells the crop starts at (512,256) and is 128x128.
            result = Bitmap.createBitmap(atlas, x * iconSize, y * iconSize, iconSize, iconSize);
            iconCache.put(shape, result);
            return result;
        }
    }

    /**
     * returns bitmap drawable for an icon
     *
     * @param shape effect shape
     * @return drawable
     */
    public BitmapDrawable getDrawable(Shape shape) {
        // A new drawable on each call, wrapping the shared cached bitmap.
        return new BitmapDrawable(context.getResources(), renderIcon(shape));
    }

    public enum Shape {
        CIRCLE(0x00),
        SPHERE(0x01),
        SPINNING(0x02),
        HAZARD(0x03),
        ATOM(0x04),
        MULTICIRCLE(0x05),
        YINYANG(0x06),
        WORLD(0x07),
        STAR(0x08),
        ICON_ATTRACT,
        ICON_REPULSE,
        ICON_NO_INTERACTION,
        ICON_PARTICLE_TRACE,
        ICON_HELP,
        SHOCKWAVE,
        SHOCKWAVE_OFF,
        PARTICLE;
        /**
         * Shapes built with the no-argument constructor keep -1.
         */
        int value = -1;

        Shape() {
        }

        Shape(int v) {
            value = v;
        }

        /**
         * Linear scan that returns the first match. An unknown value gives null. -1 gives
         * ICON_ATTRACT, the first declared shape without its own value.
         */
        public static Shape fromValue(int v) {
            for (Shape f : values()) {
                if (f.getValue() == v) {
                    return f;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }
}
