/*
 * Keeps the process-wide GL textures in one shared instance. loadTexture uploads the atlas at
 * once. A background handed to setBitmap only clears loaded, and isLoaded and upload let the
 * drawing code upload it on the GL thread. begin clears the ids and the flag for a new context.
 * The synchronized methods share one lock, so bitmap and loaded change together.
 */
package com.dorvizo.core.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the GL textures: the atlas of shapes (8 cells a row) and the background image, which is
 * handed in from any thread and uploaded on the GL thread.
 */
public class TextureLoader {

    private static TextureLoader instance;

    /**
     * Texture ids of the atlas and of the background.
     */
    public int atlas, textureId;

    private Bitmap bitmap;
    private boolean loaded;

    public static synchronized TextureLoader getInstance() {
        if (instance == null)
            instance = new TextureLoader();
        return instance;
    }

    /**
     * Drops the instance, so the next getInstance starts without a background.
     */
    public static synchronized void release() {
        instance = null;
    }

    /**
     * Decodes a drawable at its own size, unscaled by the screen density.
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Texture coordinates of one cell of the atlas, in the corner order of GLBuffers.setRect.
     */
    public static FloatBuffer atlasCell(int column, int row) {
        // The atlas is an 8 × 8 grid. atlasCell(5, 0) gives left 0.625, right 0.75, top 0 and
        // bottom 0.125.
        float l = column / 8f, t = row / 8f, r = l + 1 / 8f, b = t + 1 / 8f;
        return GLBuffers.create(new float[]{l, t, l, b, r, t, r, b});
    }

    /**
     * A new GL context: textures of the old one are gone and must be uploaded again.
     */
    public synchronized void begin(GL10 gl) {
        atlas = 0;
        textureId = 0;
        loaded = false;
    }

    public void loadTexture(GL10 gl, Context context, int resId) {
        Bitmap b = loadBitmap(context, resId);
        atlas = createTexture(gl, b);
        // The bitmap is recycled once its pixels have been uploaded with texImage2D.
        b.recycle();
    }

    /**
     * The new background is uploaded on the next frame that draws it.
     */
    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        loaded = false;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized void upload(GL10 gl) {
        // With a null bitmap a texture id is still made, with no image, and loaded is still set.
        textureId = createTexture(gl, bitmap);
        loaded = true;
    }

    public void bind(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }

    public void unbind(GL10 gl) {
        // Binding 0 leaves no texture bound.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    }

    private static int createTexture(GL10 gl, Bitmap b) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        // Linear filtering smooths sprites drawn larger or smaller than their cell.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        if (b != null)
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
        return ids[0];
    }
}
