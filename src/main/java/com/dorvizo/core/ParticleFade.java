/*
 * Holds the shared trail fade and width settings, and the plane distance that balls and fields use
 * for range, spacing and hit tests.
 */
package com.dorvizo.core;

/**
 * How ball trails fade and how wide they are drawn.
 */
public class ParticleFade {

    /**
     * Alpha at the tail of a trail; the head is opaque.
     */
    public static float fadePercentage = 0.25f;

    /**
     * Trail line width in px, set by DisplayConfig.setScale.
     */
    public static int lineWidth = 2;

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
