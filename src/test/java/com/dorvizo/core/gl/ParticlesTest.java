/*
 * Tests particles mode, playMode 1. A held finger emits one ball per update, the balls attract
 * each other by default, and each ball is removed once it has lived AnimationTiming.duration. A
 * settings change or a reset empties the scene.
 */
package com.dorvizo.core.gl;

import android.view.MotionEvent;

import com.dorvizo.R;
import com.dorvizo.core.Ball;
import com.dorvizo.core.ParticleFade;
import com.dorvizo.stubs.RecordingGL10;

import org.junit.Before;
import org.junit.Test;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.*;

public class ParticlesTest extends AppTest {
    private AnimationTiming scene;

    @Before
    public void particlesMode() {
        switchMode(1);
        scene = renderer.particlesScene;
        assertSame(scene, renderer.currentScene);
    }

    @Test
    public void heldFingerEmitsBallsThatMoveInteractAndExpire() {
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // One ball is emitted per 16 ms update while the finger is down, and the first has already
        // moved off the touch point.
        scene.update(16);
        scene.update(16);
        assertEquals(2, scene.balls.size());
        Ball first = scene.balls.get(0), second = scene.balls.get(1);
        assertNotEquals(100, position(first).x, 0.01f);

        // attract, the default: two balls at rest draw together
        first.setVelocity(0, 0);
        second.setVelocity(0, 0);
        first.setPosition(100, 200);
        second.setPosition(140, 200);
        touch(MotionEvent.ACTION_UP, 100, 200);
        scene.update(16);
        assertTrue(ParticleFade.distance(position(first).x, position(first).y, position(second).x, position(second).y) < 40);

        // Counting from the update that emitted it, the first ball has lived 32 ms, so duration -
        // 33 more leaves it 1 ms short and update(1) removes it. The second ball is 16 ms younger
        // and goes with the next 16 ms.
        scene.update(AnimationTiming.duration - 33);
        assertEquals(2, scene.balls.size());
        scene.update(1);
        assertEquals(1, scene.balls.size());
        scene.update(16);
        assertEquals(0, scene.balls.size());
    }

    @Test
    public void settingsChangeAndResetClearThemAndAFrameDrawsThem() {
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        scene.update(16);
        activity.onSettingsChanged();
        assertEquals(0, scene.balls.size());
        scene.update(16);
        selectMenuItem(R.id.menu_reset);
        assertEquals(0, scene.balls.size());

        for (int i = 0; i < 3; i++)
            scene.update(16);
        RecordingGL10 recorder = new RecordingGL10();
        // No surface callbacks run here; the frame reuses the surface set up when the app started.
        renderer.onDrawFrame(recorder.gl);
        int sprites = 0, trails = 0;
        // Each ball draws one sprite quad and a trail of traces + 1 points, and the three updates
        // since the reset emitted three balls.
        for (RecordingGL10.Call call : recorder.calls("glDrawArrays")) {
            if ((Integer) call.args[0] == GL10.GL_TRIANGLE_STRIP) sprites++;
            if ((Integer) call.args[0] == GL10.GL_LINE_STRIP && (Integer) call.args[2] == Ball.traces + 1) trails++;
        }
        assertEquals(3, sprites);
        assertEquals(3, trails);
    }
}
