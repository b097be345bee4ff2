/*
 * Moves one ball per instance and draws it with its trail, while the public statics hold settings
 * that every ball shares. Each step, update lets every pair of balls pull once, adds the tilt,
 * turns the ball at the edges, moves it and then records a trail point. Force fields act through
 * applyTarget, which calls the same pull as the pairs. Drawing has three parts: fillVertices and
 * createColorBuffer give a trail of traces + 1 vertices, and draw places the sprite. When traces
 * changes, the next step reallocates the trail.
 */
package com.dorvizo.core;

import com.dorvizo.core.gl.GLBuffers;
import com.dorvizo.core.gl.GLGraphicView;
import com.dorvizo.core.gl.TextureLoader;

import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A ball (a "particle" on screen): it is pulled by force fields and by the other balls, bounces at
 * the edges of the surface and leaves a trail. Positions are px, velocities px per ms.
 */
public class Ball {

    /**
     * Pull between balls, particle_strength x 5.
     */
    public static float strength = 125;
    /**
     * Trail length in points, 0 = none.
     */
    public static int traces = 50;
    /**
     * coloredParticles tints the sprite in draw, and coloredTraces swaps white for color in
     * createColorBuffer.
     */
    public static boolean coloredParticles, coloredTraces;
    /**
     * RGB of the balls and, with coloredTraces, of their trails.
     */
    public static float[] color = {1, 1, 1};
    /**
     * px between two trail points.
     */
    public static int spacing = 10;
    /**
     * px; a dp base that DisplayConfig.setScale scales.
     */
    public static int radius = 6;
    public static int stepSize;

    /**
     * Acceleration in px/ms² at 1 px from a pull of strength 1; it falls off with distance as a
     * pull does in a plane. A ball circles a field of strength 200 at about 0.14 px/ms.
     */
    private static final float PULL = 0.0001f;
    /**
     * The atlas cell of the ball sprite.
     */
    private static final FloatBuffer sprite = TextureLoader.atlasCell(5, 0);

    /**
     * update moves the position by velocity × tpf, so the velocities are px per ms.
     */
    private float x, y, vx, vy;
    /**
     * Recorded trail points, x and y, newest first.
     */
    private float[] trail = new float[0];
    /**
     * Number of valid points at the front of trail, from 0 up to traces.
     */
    private int trailLength;
    /**
     * Each ball has its own corner buffer, and draw rewrites it every frame.
     */
    private final FloatBuffer quad = GLBuffers.create();

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setVelocity(float vx, float vy) {
        this.vx = vx;
        this.vy = vy;
    }

    /**
     * Accelerates toward (tx, ty) for tpf ms. While EffectSettings.radiusEnabled, a field pulls
     * only within DisplayConfig.maxRadius.
     */
    public void applyTarget(float tx, float ty, float strength, long tpf) {
        // The range test uses the plain distance, without the softening that pull adds, and a
        // field out of range leaves the velocity unchanged.
        if (EffectSettings.radiusEnabled
                && ParticleFade.distance(x, y, tx, ty) > DisplayConfig.maxRadius) {
            return;
        }
        pull(tx, ty, strength, tpf);
    }

    private void pull(float tx, float ty, float strength, long tpf) {
        float dx = tx - x;
        float dy = ty - y;
        // softened by the ball's size, so a ball passing through the centre is not flung away
        float d2 = dx * dx + dy * dy + 4 * radius * radius;
        // Velocity grows by strength·PULL·tpf·d/(d² + 4r²), so the pull falls off as 1/d. For
        // example, strength 200, tpf 16, dx 100, dy 0 and radius 6 give d2 = 10144 and a ≈
        // 3.15e-5, so vx gains about 0.0032 px/ms.
        float a = strength * PULL * tpf / d2;
        vx += dx * a;
        vy += dy * a;
    }

    /**
     * One step of tpf ms: the other balls attract (DisplayConfig.particleInteraction 1), repel (-1)
     * or leave it alone (0), the tilt pulls while the gravity sensor is on, then it bounces at
     * the edges (pushed out by DisplayConfig.screenExtension), moves and records its trail.
     */
    public void update(long tpf, List<? extends Ball> balls) {
        // At 0 no pairs are visited at all.
        if (DisplayConfig.particleInteraction != 0) {
            // Each pair pulls both ways once, before either ball moves (the balls before this one
            // have pulled it already), so the pulls stay equal and opposite and add no speed.
            for (int i = balls.indexOf(this) + 1; i < balls.size(); i++) {
                Ball other = balls.get(i);
                // A negative particleInteraction makes a negative, so both balls are pushed apart
                // instead of together.
                pull(other.x, other.y, DisplayConfig.particleInteraction * Ball.strength, tpf);
                other.pull(x, y, DisplayConfig.particleInteraction * Ball.strength, tpf);
            }
        }
        if (DisplayConfig.gravityEnabled) {
            // the accelerometer's x grows as the left edge goes down, its y as the top goes up
            vx -= GLGraphicView.tiltOffset[0];
            vy += GLGraphicView.tiltOffset[1];
        }

        // A ball past an edge turns after this step's pulls, before it moves: turned after the
        // move, it would carry a pull's gain out of every bounce.
        float min = -DisplayConfig.screenExtension;
        // The bounds reach screenExtension px past the surface on every side.
        float maxX = DisplayConfig.surfaceWidth + DisplayConfig.screenExtension;
        float maxY = DisplayConfig.surfaceHeight + DisplayConfig.screenExtension;
        // The velocity turns only while the ball moves outward, so a ball still outside after
        // turning heads back in and is not flipped again on the next step.
        if ((x < min && vx < 0) || (x > maxX && vx > 0))
            vx = -vx;
        if ((y < min && vy < 0) || (y > maxY && vy > 0))
            vy = -vy;

        x += vx * tpf;
        y += vy * tpf;

        // The trail is recorded after the move, so its newest point is the ball's new position.
        recordTrail();
    }

    private void recordTrail() {
        // This runs every step, so a change of traces takes effect on the next step and starts an
        // empty trail.
        if (trail.length != traces * 2) {
            trail = new float[traces * 2];
            trailLength = 0;
        }
        // A point is added only once the ball is at least spacing px from the newest point, so
        // with spacing 10 the trail points lie about 10 px apart.
        if (traces == 0 || (trailLength > 0 && ParticleFade.distance(x, y, trail[0], trail[1]) < spacing))
            return;
        // Shifts the kept points back one slot and drops the oldest once the trail is full. With
        // traces 50 and a full trail, 49 points (98 floats) move from index 0 to index 2.
        System.arraycopy(trail, 0, trail, 2, Math.min(trailLength, traces - 1) * 2);
        trail[0] = x;
        trail[1] = y;
        trailLength = Math.min(trailLength + 1, traces);
    }

    /**
     * Trail vertices, the same for every ball: the ball itself, then its recorded points.
     */
    public int vertexCount() {
        // Every ball has the same count, so a single color buffer fits them all.
        return traces + 1;
    }

    /**
     * RGBA for each trail vertex: Ball.color with coloredTraces, else white; the alpha falls from 1
     * at the ball to ParticleFade.fadePercentage at the tail.
     */
    public FloatBuffer createColorBuffer() {
        int count = vertexCount();
        float[] colors = new float[count * 4];
        for (int i = 0; i < count; i++) {
            colors[i * 4] = coloredTraces ? color[0] : 1;
            colors[i * 4 + 1] = coloredTraces ? color[1] : 1;
            colors[i * 4 + 2] = coloredTraces ? color[2] : 1;
            // Alpha falls linearly. With count 51 and fadePercentage 0.25, vertex 0 gets 1, vertex
            // 25 gets 0.625 and vertex 50 gets 0.25. The Math.max keeps traces 0 (count 1) from
            // dividing by zero.
            colors[i * 4 + 3] = 1 - (1 - ParticleFade.fadePercentage) * i / Math.max(1, count - 1);
        }
        return GLBuffers.create(colors);
    }

    /**
     * Writes the trail into buffer; the points not yet recorded repeat the oldest one.
     */
    public FloatBuffer fillVertices(FloatBuffer buffer) {
        // buffer must hold 2 × (traces + 1) floats: first the ball, then the trail.
        buffer.position(0);
        buffer.put(x).put(y);
        for (int i = 0; i < traces; i++) {
            // With an empty trail p is -1, and every vertex is the ball's own position. With a
            // short trail, every index past the end reads the last recorded point.
            int p = Math.min(i, trailLength - 1);
            buffer.put(p < 0 ? x : trail[p * 2]).put(p < 0 ? y : trail[p * 2 + 1]);
        }
        buffer.position(0);
        return buffer;
    }

    /**
     * The sprite, tinted Ball.color while coloredParticles.
     */
    public void draw(GL10 gl, int atlas, TextureLoader textures) {
        if (coloredParticles)
            gl.glColor4f(color[0], color[1], color[2], 1);
        // The sprite square has side 2 × radius and is centred on the ball.
        GLBuffers.setRect(quad, x - radius, y - radius, x + radius, y + radius);
        GLBuffers.drawQuad(gl, quad, sprite, atlas);
        // Resetting to opaque white keeps the tint from carrying into later draws.
        gl.glColor4f(1, 1, 1, 1);
        textures.unbind(gl);
    }

    /**
     * Clears the trail.
     */
    public void reset() {
        // Only the count is cleared: the array is kept, and later points overwrite it.
        trailLength = 0;
    }
}
