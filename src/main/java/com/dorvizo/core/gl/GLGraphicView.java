/*
 * Hosts the GL surface, attaches the shared GLRenderer, and forwards touches, ball commands and
 * lifecycle calls to it. It also keeps static touch and tilt values: touch handling records the
 * last position and whether a finger is down, and sensor events store scaled tilt that the
 * renderer's animation thread reads.
 */
package com.dorvizo.core.gl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * GLGraphicView handles drawing to the screen, and communicates with the rendering thread
 */
public class GLGraphicView extends GLSurfaceView implements SensorEventListener {

    /*
	 * Public sensor and touch variables
	 */
    protected static boolean touchDown;
    public static int[] touchPosition = new int[2];
    public static float[] tiltOffset = {0, 0};
    public static float[] sensorTilt = {0, 0};

    // drawing
    private GLRenderer renderer;

    public GLGraphicView(Context context) {
        super(context);
        initRenderer(context);
    }

    public GLGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer(context);
    }

    /**
     * getInstance returns one renderer shared by every view. The false argument asks for a config
     * without a depth buffer, and continuous mode redraws every frame on the GL thread,
     * independently of the animation thread.
     */
    private void initRenderer(Context context) {
        renderer = GLRenderer.getInstance(context);
        setEGLConfigChooser(false);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        sensorTilt[0] = 0;
        sensorTilt[1] = 0;
    }

    public void addBall() {
        renderer.addBall();
    }

    public void removeBall() {
        renderer.removeBall();
    }

    public void changeMode() {
        renderer.setMode();
    }

    public void release() {
        renderer.release();
    }

    public void reset() {
        renderer.resetScenes();
    }

    public void restartScene() {
        renderer.restartScene();
    }

    public int getBallCount() {
        return renderer.getBallCount();
    }

    public GLRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    public void onPause() {
        super.onPause();

        renderer.pause();
    }

    /**
     * Resets targets and scenes and restarts the animation thread, which onPause stops.
     */
    @Override
    public void onResume() {
        super.onResume();

        renderer.resetAll();
    }

    // convert the touch input and pass it to the renderer
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        touchPosition[0] = (int) e.getX();
        touchPosition[1] = (int) e.getY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_UP:
                touchDown = false;
                break;
        }
        renderer.onTouch(e);

        // Returning true consumes the event, so the view keeps receiving the gesture's move and up
        // events.
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Scaled by 0.001 and later multiplied by the frame time in the renderer; for example, a
        // value of 9.8 and a 16 ms frame give about 0.157 per step.
        sensorTilt[0] = event.values[0] * 0.001f;
        sensorTilt[1] = event.values[1] * 0.001f;
    }

    public void setHandler(Handler handler) {
        renderer.setHandler(handler);
    }
}
