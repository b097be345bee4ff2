/*
 * Holds app-wide display sizes, mode flags and paths as static fields shared across the app.
 * setScale should run before any scaled size is read. It derives pixel sizes from one density
 * factor and writes some of them into EffectSettings, Ball and ParticleFade as well as this class.
 * The two file helpers give the temporary and the kept location of the background image.
 */
package com.dorvizo.core;

import android.content.Context;

import java.io.File;

public class DisplayConfig {

    public static String appVersion;

    public static float scale;
    public static int surfaceHeight;
    public static int displayHeight;
    public static int displayWidth;
    public static int screenExtension;
    public static int maxRadius;
    public static int surfaceWidth;
    public static int buttonSize;
    public static int iconSize;
    public static int particleInteraction;
    public static int playMode;

    public static boolean showHints = true;
    public static boolean gravityEnabled;

    // scales the pixel sizes by the given factor
    public static void setScale(float s) {

        scale = s;
        EffectSettings.largeSize = (int) (24 * scale);
        EffectSettings.smallSize = (int) (20 * scale);
        Ball.spacing = (int) (10 * scale);

        buttonSize = (int) (48 * scale);
        iconSize = (int) (36 * scale);
        maxRadius = (int) (150 * scale);
        ParticleFade.lineWidth = (int) (2 * scale);
        // Thin lines stay visible on low scales: at 0.75 the width is (int) 1.5 = 1, which is
        // raised to 2.
        if (ParticleFade.lineWidth < 2) {
            ParticleFade.lineWidth = 2;
        }

        // The other sizes are recomputed from constants, but the radius is multiplied by its
        // current value, so each call rescales it again: radius 10 at scale 2 becomes 20, then 40.
        Ball.radius = (int) (Ball.radius*scale);
    }

    public enum EditMode {
        FREE,
        EDIT,
        DELETE
    }

    /**
     * Temporary location in the cache directory; SaveBackgroundTask reads it and deletes it
     * afterwards.
     */
    public static File getCacheFile(final Context ctx) {
        return new File(ctx.getCacheDir(), "bg.jpg");
    }
    /**
     * Kept copy in the app's files directory, written by SaveBackgroundTask as the processed
     * image.
     */
    public static File getFilesFile(final Context ctx) {
        return new File(ctx.getFilesDir(), "bg.jpg");
    }
}
