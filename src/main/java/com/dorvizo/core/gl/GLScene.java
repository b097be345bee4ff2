package com.dorvizo.core.gl;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base class for drawable scenes
 */
public abstract class GLScene {
    /*
     * The running flag
     */
    protected boolean running = false;

    /*
     * Animate stepping scene
     */
    public void update(long tpf) {
    }

    /**
     * Called by the renderer after the surface size changes.
     */
    public abstract void resize();

    public abstract void pause();

    public abstract void restart();

    /**
     * Overrides should call super so that running is cleared.
     */
    public void stop() {
        running = false;
    }

    public void onTouch(MotionEvent e) {
    }

    public void draw(GL10 gl10) {
    }
}
