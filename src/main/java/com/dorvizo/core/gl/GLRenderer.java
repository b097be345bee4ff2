/*
 * Owns the three scenes and runs two loops. The GL thread calls onSurfaceCreated, onSurfaceChanged
 * and onDrawFrame to set up state and draw the current scene over an optional background image.
 * run, on a thread started by startThread, steps the current scene with a smoothed frame time.
 * Commands from the view go to the ball scene or the current scene, and one instance is shared
 * through getInstance until release clears it.
 */
package com.dorvizo.core.gl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.dorvizo.R;
import com.dorvizo.core.DisplayConfig;
import com.dorvizo.core.ParticleFade;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLRenderer is run on a separate thread, and handles all OpenGl drawing functions
 */
public class GLRenderer implements GLSurfaceView.Renderer, Runnable {
    /*
	 * Static performance and timing related variables
	 */
    public static boolean useBackground = false;
    /**
     * Multiplies the measured step time, and BallScene.update does nothing at 0 or below.
     */
    public static float timeScale = 1;
    public static long frameInterval = 16, frameTime;

    protected AnimationTiming particlesScene;
    protected BallScene ballScene;
    protected IdleScene rubberBandScene;
    protected GLScene currentScene;
    protected Context context;
    protected int surfaceHeight, surfaceWidth;
    protected volatile boolean running;
    private long lastTime;
    private final FloatBuffer viewportBuffer;
    private volatile Thread thread;
    /**
     * Number of step times that run averages.
     */
    int frameSampleCount = 10;
    private final long[] frameHistory = new long[frameSampleCount];
    private int sampleIndex = 0;
    private TextureLoader textureLoader;

    private volatile static GLRenderer instance = null;

    /**
     * Creates the instance on first use; later calls return it and ignore their context.
     */
    public static GLRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new GLRenderer(context);
        }
        return instance;
    }

    public GLRenderer(Context context) {
        this.context = context;

        ballScene = new BallScene();
        particlesScene = new AnimationTiming();
        rubberBandScene = new IdleScene();

        currentScene = ballScene;

        viewportBuffer = GLBuffers.create();
    }

    /**
     * Skips drawing when no background can be loaded, and otherwise draws a textured quad over
     * viewportBuffer.
     */
    private void drawBackground(GL10 gl10) {
        if (!ensureBackground(gl10))
            return;

        textureLoader.bind(gl10);

        // draw background image
        GLBuffers.drawQuad(gl10, viewportBuffer, textureLoader.textureId);

        textureLoader.unbind(gl10);
    }

    private void initTextures(GL10 gl10) {
        textureLoader = TextureLoader.getInstance();
        textureLoader.begin(gl10);

        // load the texture atlas
        textureLoader.loadTexture(gl10, context, R.drawable.tex_atlas);

        // preload background image
        if (useBackground) {
            ensureBackground(gl10);
        }

        textureLoader.unbind(gl10);
    }

    public void resetAll() {
        ballScene.resetTargets();
        particlesScene.reset();
        rubberBandScene.reset();
        startThread();
    }

    public void setHandler(Handler handler) {
        ballScene.setHandler(handler);
    }

    public void onTouch(MotionEvent event) {
        currentScene.onTouch(event);
    }

    /**
     * Loads the image only when no bitmap is held and uploads it when it is not yet loaded,
     * returning false when loading fails.
     */
    public boolean ensureBackground(GL10 gl10) {
        // ensure the background bitmap is set and updated
        if (!textureLoader.isLoaded()) {
            if (textureLoader.getBitmap() == null && !loadBackgroundImage(context))
                return false;
            textureLoader.upload(gl10);
        }
        return true;
    }

    public synchronized void startThread() {
        // Seeds the history with 15 ms samples, so the first averaged steps start near a normal
        // frame length.
        sampleIndex = 0;
        for (int i = 0; i < frameSampleCount; i++)
            frameHistory[i] = 15;

        // A second call while running starts no second thread.
        if (!running) {
            running = true;

            lastTime = SystemClock.uptimeMillis();
            thread = new Thread(this);
            thread.start();
        }
    }

    public boolean loadBackgroundImage(Context context) {
        if (useBackground) {
            Bitmap bg = null;
            try {
                // Reads the whole file into memory, sized by available(). Any failure, including
                // data that does not decode as an image, clears the bitmap, turns useBackground
                // off and stores false under "background_CB", so no further loads are tried.
                FileInputStream in = new FileInputStream(DisplayConfig.getFilesFile(context));
                byte[] data = new byte[in.available()];
                in.read(data);
                in.close();

                bg = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bg == null)
                    throw new IOException("not an image");
                textureLoader.setBitmap(bg);
                return true;
            } catch (Exception e) {
                textureLoader.setBitmap((Bitmap) null);
                useBackground = false;
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("background_CB", false).apply();
            }
        }

        return false;
    }

    public void release() {
        // After this, getInstance creates a new renderer, and with its scene fields null this
        // instance must not be used again.
        instance = null;
        context = null;
        ballScene = null;
        rubberBandScene = null;
        particlesScene = null;
    }

    public void pause() {
        currentScene.pause();
        // run checks running and the thread field on each pass, so the thread exits after its
        // current sleep.
        stopThread();
    }

    public synchronized void stopThread() {
        running = false;
        thread = null;
    }

    /**
     * playMode 0, 1 and 2 select the force fields, particles and rubber band scenes. Other
     * values keep the current scene. The newly selected scene is stopped.
     */
    public void setMode() {
        switch (DisplayConfig.playMode) {
            case 0:
                currentScene = ballScene;
                ballScene.stop();
                break;
            case 1:
                currentScene = particlesScene;
                particlesScene.stop();
                break;
            case 2:
                currentScene = rubberBandScene;
                rubberBandScene.stop();
                break;
            default:
                break;
        }
    }

    public void removeBall() {
        ballScene.removeLastBall();
    }

    public void addBall() {
        ballScene.addRandomBall();
    }

    public void resetScenes() {
        particlesScene.clear();
        rubberBandScene.clear();
        ballScene.resetBalls();
    }

    public int getBallCount() {
        return ballScene.balls.size();
    }

    public void restartScene() {
        currentScene.restart();
    }

    /*
     * Drawing methods for the GLSurfaceView.Renderer interface
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        // clear the display
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        gl10.glLoadIdentity();
        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glEnable(GL10.GL_TEXTURE_2D);
        gl10.glColor4f(1, 1, 1, 1);
        // glClear uses the clear color set so far, so glClearColorx takes effect from the next
        // frame.
        gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl10.glClearColorx(0, 0, 0, 255);

        // draw background image
        if (useBackground)
            drawBackground(gl10);

        // draw animation
        currentScene.draw(gl10);
        // Records the time of this drawn frame for the frame-rate average.
        FrameStats.frameDrawn(SystemClock.uptimeMillis());
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        // set window dimensions;
        surfaceWidth = w;
        surfaceHeight = h;

        // The stored w and h give the background's aspect ratio; -1 means none is stored, and the
        // surface's own ratio is used.
        SharedPreferences prefs = context.getSharedPreferences("ff", Context.MODE_PRIVATE);
        int desWidth = prefs.getInt("w", -1);
        int desHeight = prefs.getInt("h", -1);

        // Published before currentScene.resize, so BallScene can size its zones from them.
        DisplayConfig.surfaceHeight = h;
        DisplayConfig.surfaceWidth = w;

        gl10.glViewport(0, 0, w, h);

        gl10.glMatrixMode(GL10.GL_PROJECTION);
        gl10.glLoadIdentity();

        // Maps one unit to one pixel with y growing downward, matching touch coordinates.
        GLU.gluOrtho2D(gl10, 0, w, h, 0);

        // stretch the background rect over the surface with the stored aspect ratio, centered and cropped
        float rateDesired, rateReal;
        int offset_x;
        int offset_y;
        rateReal = (float) w / (float) h;
        rateDesired = (desWidth == -1) ? rateReal : (float) desWidth / desHeight;

        // With a wider desired ratio, the rect is as tall as the surface and overflows both sides.
        // For example, a 1080 x 1920 surface with a stored square image gives realWidth 1920 and
        // offset_x -420, so the rect runs from x -420 to 1500. Otherwise the rect is as wide as
        // the surface and overflows top and bottom.
        if (rateDesired > rateReal) {
            int realWidth = (int) (h * rateDesired);
            offset_x = (w - realWidth) / 2;
            w = realWidth + offset_x;
            offset_y = 0;
        } else {
            int realHeight = (int) (w / rateDesired);
            offset_y = (h - realHeight) / 2;
            h = realHeight + offset_y;
            offset_x = 0;
        }
        GLBuffers.setRect(viewportBuffer, offset_x, offset_y, w, h);
        // Only the current scene is resized here.
        currentScene.resize();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig) {
        // global render state
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl10.glClearColor(0, 0, 0, 1);
        gl10.glShadeModel(GL10.GL_SMOOTH);
        gl10.glDisable(GL10.GL_DEPTH_TEST);
        gl10.glDisable(GL10.GL_DITHER);
        gl10.glDisable(GL10.GL_LIGHTING);
        gl10.glEnable(GL10.GL_BLEND);
        gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10.glLineWidth(ParticleFade.lineWidth);
        // Textures are loaded here because a GL context now exists.
        initTextures(gl10);
    }

    /*
     * Animation thread: steps the current scene with the averaged frame time, then sleeps for a fixed interval
     */
    @Override
    public void run() {
        Thread.currentThread().setName("AnimationThread");

        // a thread that a pause left behind ends even when a resume has set running again
        while (running && thread == Thread.currentThread()) {
            // calculate the number of milliseconds that have passed since the last update
            frameTime = SystemClock.uptimeMillis() - lastTime;
            // Elapsed time since the end of the last step, which covers the sleep and any delay,
            // scaled by timeScale; for example, 20 ms at timeScale 0.5 gives 10.
            frameTime *= timeScale;

            // average the last frame lengths for a smoother step
            frameHistory[sampleIndex++ % frameSampleCount] = frameTime;
            // Averages the 10 samples; for example, nine samples of 15 and one of 25 give 160 / 10
            // = 16.
            long total = 0;
            for (int i = 0; i < frameSampleCount; i++)
                total += frameHistory[i];
            frameTime = total / frameSampleCount;

            // sample sensors
            if (DisplayConfig.gravityEnabled) {
                // tiltOffset is updated only while DisplayConfig.gravityEnabled is set.
                GLGraphicView.tiltOffset[0] = GLGraphicView.sensorTilt[0] * frameTime;
                GLGraphicView.tiltOffset[1] = GLGraphicView.sensorTilt[1] * frameTime;
            }

            // step the current scene
            currentScene.update(frameTime);

            // Taken before sleeping, so the next measurement includes this sleep and excludes the
            // update's own time.
            lastTime = SystemClock.uptimeMillis();
            SystemClock.sleep(frameInterval);
        }
    }
}
