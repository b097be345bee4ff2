/*
 * Simulates the rubber band and draws it. update works under the points lock. It first lays the
 * band out again if the surface size changed, then pins the grabbed point to the finger, then
 * integrates the inner points in short substeps. draw copies the points under the same lock and
 * draws outside it. resize, restart, reset and clear all lay the band straight again.
 */
package com.dorvizo.core.gl;

import com.dorvizo.core.DisplayConfig;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Rubber band mode: a band of points across the surface with both ends fixed. The finger drags
 * the nearest point, and every other inner point is pulled toward its neighbours and damped, so
 * the band swings back toward straight. The points array is also the lock, because the animation
 * thread updates it, the GL thread draws it, and the UI thread resets it.
 */
public class IdleScene extends GLScene {
    /**
     * Pull toward the neighbours, set from the rubber_band_strength_SB_float preference. Higher
     * values swing back faster; 0 leaves the band where it is, apart from the damping.
     */
    public static float rubberBandStrength = 0.5f;

    /**
     * Points 0 and POINTS − 1 are the fixed ends.
     */
    private static final int POINTS = 32;

    /**
     * Acceleration per ms^2 per px of offset from the neighbours' mean, per unit of strength.
     * At strength 0.5 the whole band swings back in about 1.2 s.
     */
    private static final float PULL = 0.01f;

    /**
     * Caps the pull, so that a large strength can't make a substep unstable.
     */
    private static final float MAX_PULL = 0.03f;

    /**
     * Velocity lost per ms, e.g. 0.002 keeps 0.992 of it over a 4 ms substep.
     */
    private static final float DAMPING = 0.002f;

    /**
     * Longest substep in ms. Frame times are clamped to MAX_TPF, so one update takes at most 25
     * substeps.
     */
    private static final float MAX_STEP = 4;
    private static final long MAX_TPF = 100;

    /**
     * x, y per point, in surface pixels with y downward as for touches.
     */
    private final float[] points = new float[POINTS * 2];
    /**
     * px per ms, in the same x, y layout as points.
     */
    private final float[] velocities = new float[POINTS * 2];
    private final FloatBuffer vertexBuffer = GLBuffers.create(new float[POINTS * 2]);

    /**
     * Index of the dragged point, or -1 while the finger is up.
     */
    private int grabbed = -1;

    /**
     * The surface size the band was last laid out for.
     */
    private int layoutWidth, layoutHeight;

    @Override
    public void update(long tpf) {
        synchronized (points) {
            // A non-positive timeScale freezes the scene, as in BallScene.
            if (GLRenderer.timeScale <= 0)
                return;

            // Only the current scene is resized, so a band laid out while another mode was shown
            // is laid out again once the surface size is known.
            if (DisplayConfig.surfaceWidth > 0
                    && (layoutWidth != DisplayConfig.surfaceWidth || layoutHeight != DisplayConfig.surfaceHeight))
                straighten();

            if (GLGraphicView.touchDown) {
                float fx = GLGraphicView.touchPosition[0];
                float fy = GLGraphicView.touchPosition[1];
                // The point is picked on the first update with the finger down and kept until it
                // lifts. The fixed ends are never picked.
                if (grabbed < 0)
                    grabbed = nearestPoint(fx, fy);
                // The pinned point follows the finger exactly. Its velocity is zeroed, so after
                // release it starts from rest.
                points[grabbed * 2] = fx;
                points[grabbed * 2 + 1] = fy;
                velocities[grabbed * 2] = 0;
                velocities[grabbed * 2 + 1] = 0;
            } else {
                grabbed = -1;
            }

            // e.g. 50 ms runs as 13 substeps of about 3.8 ms.
            float time = Math.min(tpf, MAX_TPF);
            int steps = (int) Math.ceil(time / MAX_STEP);
            // tpf 0 gives 0 steps, so nothing is integrated.
            if (steps == 0)
                return;
            float dt = time / steps;
            // Negative strengths count as 0. At 0.5, k is 0.005, and the cap of 0.03 is reached
            // from strength 3.
            float k = Math.min(Math.max(rubberBandStrength, 0) * PULL, MAX_PULL);
            // A per-substep factor: dt 3.8 keeps about 0.9924 of the velocity.
            float damping = 1 - DAMPING * dt;

            for (int s = 0; s < steps; s++) {
                // Accelerations all come from the positions before this substep.
                for (int i = 1; i < POINTS - 1; i++) {
                    if (i == grabbed)
                        continue;
                    int j = i * 2;
                    float ax = k * ((points[j - 2] + points[j + 2]) / 2 - points[j]);
                    // Acceleration points toward the neighbours' midpoint. With both neighbours at
                    // y 300 and the point at 340, ay = 0.005 × −40 = −0.2.
                    float ay = k * ((points[j - 1] + points[j + 3]) / 2 - points[j + 1]);
                    velocities[j] = (velocities[j] + ax * dt) * damping;
                    velocities[j + 1] = (velocities[j + 1] + ay * dt) * damping;
                }
                // The ends and the dragged point keep zero velocity, so they stay put.
                for (int j = 2; j < POINTS * 2 - 2; j++)
                    points[j] += velocities[j] * dt;
            }
        }
    }

    private int nearestPoint(float x, float y) {
        // Starting at 1 and stopping before POINTS − 1 means an end point is never returned.
        int nearest = 1;
        float best = Float.MAX_VALUE;
        for (int i = 1; i < POINTS - 1; i++) {
            float dx = points[i * 2] - x;
            float dy = points[i * 2 + 1] - y;
            // Squared distance is enough to compare which point is nearest.
            float d = dx * dx + dy * dy;
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * Drawn untextured. Texture state is restored afterwards, although onDrawFrame enables it
     * every frame anyway.
     */
    @Override
    public void draw(GL10 gl10) {
        synchronized (points) {
            // The copy is made under the lock, so a band part-way through an update is never
            // drawn, and the GL calls run outside the lock.
            vertexBuffer.position(0);
            vertexBuffer.put(points).position(0);
        }

        gl10.glDisable(GL10.GL_TEXTURE_2D);
        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glColor4f(1, 1, 1, 1);

        gl10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl10.glDrawArrays(GL10.GL_LINE_STRIP, 0, POINTS);

        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glEnable(GL10.GL_TEXTURE_2D);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resize() {
        straighten();
    }

    @Override
    public void restart() {
        straighten();
    }

    /**
     * Called on resume.
     */
    public void reset() {
        straighten();
    }

    /**
     * Called after the settings change.
     */
    public void clear() {
        straighten();
    }

    /**
     * Lays the band at rest straight across the surface at mid-height. surfaceWidth and
     * surfaceHeight are 0 before the first resize, and the display size displayWidth by
     * displayHeight is used instead.
     */
    private void straighten() {
        synchronized (points) {
            int width = DisplayConfig.surfaceWidth;
            int height = DisplayConfig.surfaceHeight;
            if (width == 0) {
                width = DisplayConfig.displayWidth;
                height = DisplayConfig.displayHeight;
            } else {
                // The layout size is stored only for a real surface size, so update lays the band
                // out again once that size is known.
                layoutWidth = width;
                layoutHeight = height;
            }

            for (int i = 0; i < POINTS; i++) {
                // Evenly spaced, with the last point exactly at width. For width 1080 the spacing
                // is about 34.8 px.
                points[i * 2] = (float) width * i / (POINTS - 1);
                points[i * 2 + 1] = height / 2f;
                velocities[i * 2] = 0;
                velocities[i * 2 + 1] = 0;
            }
            grabbed = -1;
        }
    }
}
