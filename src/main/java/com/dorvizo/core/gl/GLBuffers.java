/*
 * Makes direct float buffers in native order, which GL can read from Java, writes rectangle
 * corners into them and draws a textured quad as a four-vertex triangle strip. The vertex and
 * texture-coordinate buffers must list the corners in the same order.
 */
package com.dorvizo.core.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Direct, native-order float buffers for GL vertex arrays, and a textured rectangle drawn with
 * them.
 */
public class GLBuffers {
    /**
     * Texture coordinates of a whole texture, in the corner order of setRect.
     */
    private static final FloatBuffer fullTexture = create(new float[]{0, 0, 0, 1, 1, 0, 1, 1});

    /**
     * A buffer for one rectangle: four corners of two floats each.
     */
    public static FloatBuffer create() {
        return create(new float[8]);
    }

    public static FloatBuffer create(float[] values) {
        // Four bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The rewind makes GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Writes the corners as a triangle strip: left top, left bottom, right top, right bottom.
     */
    public static void setRect(FloatBuffer buffer, float l, float t, float r, float b) {
        buffer.position(0);
        // Strip order gives two triangles, (lt, lb, rt) and (lb, rt, rb), which cover the
        // rectangle, and the rewind readies the buffer for GL.
        buffer.put(l).put(t).put(l).put(b).put(r).put(t).put(r).put(b).position(0);
    }

    /**
     * Draws the rectangle in vertices with the whole of the given texture over it.
     */
    public static void drawQuad(GL10 gl, FloatBuffer vertices, int textureId) {
        drawQuad(gl, vertices, fullTexture, textureId);
    }

    /**
     * Draws the rectangle with the part of the texture that texCoords names, in the same corner
     * order.
     */
    public static void drawQuad(GL10 gl, FloatBuffer vertices, FloatBuffer texCoords, int textureId) {
        // The texture stays bound afterwards, so callers unbind it where that matters.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }
}
