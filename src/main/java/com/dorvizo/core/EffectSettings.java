/*
 * Places force fields on the surface, spins them and draws them. Shape, colour, size, strength and
 * glow are statics that all fields share, and each instance keeps only its own position, angle and
 * active flag. hitTest uses largeSize as the touch radius. draw moves to the field and draws the
 * range circle, then the glow, then the rotated shape sprite. The static block cuts the atlas
 * cells once, in the same order as cells.
 */
package com.dorvizo.core;

import com.dorvizo.core.gl.GLBuffers;
import com.dorvizo.core.gl.TextureLoader;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A force field that pulls the balls. The statics are the force-field settings that every field
 * shares.
 */
public class EffectSettings {

    /**
     * The pull of every field, ff_strength_SB.
     */
    public static float strength = 200;
    /**
     * 0 tints the fields with color (custom force-field colour on), 2 leaves them untinted.
     */
    public static int colorMode = 2;
    /**
     * Whether a field pulls only within DisplayConfig.maxRadius, and whether that range is drawn.
     */
    public static boolean radiusEnabled, drawRadius = true;
    /**
     * draw uses shape.getValue() as an index into shapeCells, so the value must be 0 to 8.
     */
    public static ShapeIcons.Shape shape = ShapeIcons.Shape.SPINNING;
    /**
     * A glow that pulses with phase, which BallScene runs from -1.5 to 1.
     */
    public static boolean glowing = true;
    /**
     * The glow shows only while phase > 0. It grows with phase and fades, reaching full size and
     * alpha 0 at 1.
     */
    public static float phase;
    /**
     * RGBA.
     */
    public static float[] color = {0, 0, 1, 1};
    /**
     * px, set by DisplayConfig.setScale: half the size of a field and its hit radius, and the size
     * its glow starts from.
     */
    public static int largeSize = 24, smallSize = 20;

    /**
     * Atlas cells (column, row) of the shapes by their value, as ShapeIcons cuts them.
     */
    private static final int[][] cells = {{4, 0}, {3, 0}, {6, 0}, {0, 2}, {7, 0}, {1, 2}, {2, 2}, {3, 2}, {4, 2}};
    private static final FloatBuffer[] shapeCells = new FloatBuffer[cells.length];
    private static final FloatBuffer circleCell = TextureLoader.atlasCell(4, 0);
    /**
     * 64 points on a unit circle, which draw scales to maxRadius.
     */
    private static final FloatBuffer rangeCircle = unitCircle(64);

    static {
        for (int i = 0; i < cells.length; i++)
            shapeCells[i] = TextureLoader.atlasCell(cells[i][0], cells[i][1]);
    }

    /**
     * angle is in degrees and stays in [0, 360) while tpf is not negative.
     */
    private float x, y, angle;
    private boolean active;
    private final FloatBuffer quad = GLBuffers.create();

    private static FloatBuffer unitCircle(int points) {
        float[] values = new float[points * 2];
        for (int i = 0; i < points; i++) {
            // Point i lies at angle 2πi / points, and the line loop closes the last point back to
            // the first.
            values[i * 2] = (float) Math.cos(2 * Math.PI * i / points);
            values[i * 2 + 1] = (float) Math.sin(2 * Math.PI * i / points);
        }
        return GLBuffers.create(values);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean hitTest(int x, int y) {
        // The test is inclusive, so a touch exactly largeSize px away still counts as a hit.
        return ParticleFade.distance(x, y, this.x, this.y) <= largeSize;
    }

    /**
     * Sets the strength of every field; -1 (the dialog's Cancel) leaves it.
     */
    public void applyStrength(float value) {
        // Every negative value is ignored, not only -1.
        if (value >= 0)
            strength = value;
    }

    /**
     * Spins the field, a turn every 4 s.
     */
    public void update(long tpf) {
        angle = (angle + tpf * 0.09f) % 360;
    }

    public void reset() {
        angle = 0;
    }

    /**
     * The range circle (drawRadius), the glow (glowing, while phase is above 0), then the shape.
     */
    public void draw(GL10 gl, TextureLoader textures) {
        // Any colorMode other than 0 draws the field in opaque white.
        boolean tinted = colorMode == 0;
        float r = tinted ? color[0] : 1, g = tinted ? color[1] : 1, b = tinted ? color[2] : 1;
        float a = tinted ? color[3] : 1;
        gl.glColor4f(r, g, b, a);

        // The push keeps the translate and rotate out of later draws.
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0);
        if (drawRadius) {
            // The range line is drawn untextured, and texturing is turned back on afterwards for
            // the sprites.
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glPushMatrix();
            gl.glScalef(DisplayConfig.maxRadius, DisplayConfig.maxRadius, 1);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, rangeCircle);
            gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, rangeCircle.capacity() / 2);
            gl.glPopMatrix();
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
        }
        if (glowing && phase > 0) {
            // With smallSize 20, largeSize 24 and phase 0.5, the glow square has half-size 44 and
            // half the field's alpha.
            float size = smallSize + 2 * largeSize * phase;
            gl.glColor4f(r, g, b, a * (1 - phase));
            GLBuffers.setRect(quad, -size, -size, size, size);
            GLBuffers.drawQuad(gl, quad, circleCell, textures.atlas);
            // The alpha is restored so the shape itself is not faded.
            gl.glColor4f(r, g, b, a);
        }
        // The rotation comes after the glow, so only the shape spins.
        gl.glRotatef(angle, 0, 0, 1);
        GLBuffers.setRect(quad, -largeSize, -largeSize, largeSize, largeSize);
        GLBuffers.drawQuad(gl, quad, shapeCells[shape.getValue()], textures.atlas);
        gl.glPopMatrix();
    }
}
