/*
 * Tests rubber-band mode, playMode 2. A band of 32 points spans the view's width at half its
 * height, and a touch pulls the middle point to the finger. After release the band swings back,
 * faster with a higher strength preference. Points are read from the buffer a drawn frame passes
 * to glVertexPointer for its first line strip.
 */
package com.dorvizo.core.gl;

import android.view.MotionEvent;

import com.dorvizo.R;
import com.dorvizo.stubs.RecordingGL10;

import org.junit.Before;
import org.junit.Test;

import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.*;

public class RubberBandTest extends AppTest {
    private float middle;

    @Before
    public void rubberBandMode() {
        switchMode(2);
        assertSame(renderer.rubberBandScene, renderer.currentScene);
        middle = glView.getHeight() / 2f;
    }

    /**
     * The band's points (x, y) as a frame draws them.
     */
    private float[] band() {
        RecordingGL10 recorder = new RecordingGL10();
        renderer.onDrawFrame(recorder.gl);
        List<RecordingGL10.Call> strips = recorder.calls("glDrawArrays");
        assertEquals(GL10.GL_LINE_STRIP, strips.get(0).args[0]);
        // duplicate() gives an independent position, so reading here does not move the buffer the
        // renderer holds.
        FloatBuffer buffer = ((FloatBuffer) recorder.calls("glVertexPointer").get(0).args[3]).duplicate();
        float[] points = new float[(Integer) strips.get(0).args[2] * 2];
        buffer.position(0);
        buffer.get(points);
        return points;
    }

    private void run(long millis) {
        // Rounds up to whole 16 ms steps: 500 ms runs 32 updates, that is 512 ms.
        for (long t = 0; t < millis; t += 16)
            renderer.rubberBandScene.update(16);
    }

    /**
     * Drags the middle of the band 100 px down, lets go, and returns how many ms it takes to swing
     * back to the straight line.
     */
    private int pluck(float strength) {
        prefs.edit().putFloat("rubber_band_strength_SB_float", strength).commit();
        activity.onSettingsChanged();
        touch(MotionEvent.ACTION_DOWN, glView.getWidth() / 2f, middle + 100);
        run(500);
        float[] bent = band();
        // Float 31 is the y of point 15, the middle of 32 points, which sits on the finger; floats
        // 29 and 33 are its neighbours.
        assertEquals(middle + 100, bent[31], 1);
        assertTrue(bent[29] > middle + 10 && bent[33] > middle + 10);
        touch(MotionEvent.ACTION_UP, glView.getWidth() / 2f, middle + 100);
        int millis = 0;
        // Steps of 4 ms until the middle point is back at or above the middle line, giving up
        // after 5000 ms.
        for (; band()[31] > middle && millis < 5000; millis += 4)
            renderer.rubberBandScene.update(4);
        return millis;
    }

    @Test
    public void dragBendsTheBandWhichSwingsBackFasterWhenStronger() {
        int weak = pluck(0.5f);
        int strong = pluck(2f);
        assertTrue(weak < 5000);
        assertTrue(weak + " " + strong, strong < weak);
    }

    @Test
    public void settingsChangeAndResetLayItStraight() {
        touch(MotionEvent.ACTION_DOWN, 100, middle + 100);
        run(100);
        // A settings change lays the band straight even while the finger is still down.
        activity.onSettingsChanged();
        float[] points = band();
        assertEquals(64, points.length);
        for (int i = 1; i < points.length; i += 2)
            assertEquals(middle, points[i], 0.01f);

        run(100);
        selectMenuItem(R.id.menu_reset);
        points = band();
        // Float 62 is the last point's x, which sits at the view's right edge.
        assertEquals(glView.getWidth(), points[62], 0.01f);
        for (int i = 1; i < points.length; i += 2)
            assertEquals(middle, points[i], 0.01f);
    }
}
