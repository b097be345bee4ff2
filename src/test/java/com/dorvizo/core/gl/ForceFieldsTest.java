/*
 * Exercises the ball scene with force fields. It covers placing and dragging fields by touch and
 * dropping them on the bottom corners to delete them or to edit the shared strength. It also
 * checks how balls react to fields and to each other, the long-run speed of each restart preset,
 * the menu's ball limits, tilt gravity, and the GL calls a frame makes. Preferences are written
 * through settings(), which then tells the activity they changed. scene() rebuilds the balls and
 * fields so that each check starts from a known layout, and scenes are stepped by calling update
 * with 16 ms.
 */
package com.dorvizo.core.gl;

import android.app.AlertDialog;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.dorvizo.R;
import com.dorvizo.core.Ball;
import com.dorvizo.core.EffectSettings;
import com.dorvizo.dialog.StrengthDialog;
import com.dorvizo.stubs.RecordingGL10;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static android.content.DialogInterface.*;
import static android.view.MotionEvent.*;
import static com.dorvizo.core.DisplayConfig.*;
import static javax.microedition.khronos.opengles.GL10.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ForceFieldsTest extends AppTest {
    /**
     * Expected strings in the form calls() prints: a 4-vertex triangle strip is a sprite quad, and
     * a 64-vertex line loop is a field's drawn radius.
     */
    private static final String QUAD = "glDrawArrays " + GL_TRIANGLE_STRIP + " 0 4",
            LOOP = "glDrawArrays " + GL_LINE_LOOP + " 0 64";

    private void settings(Object... pairs) {
        // Values are stored by their Java type and anything else as a String, so list preferences
        // such as particles_interaction are passed as strings.
        var editor = prefs.edit();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else editor.putString(key, (String) value);
        }
        editor.apply();
        // apply() updates the in-memory preferences at once, so the activity reads the new values
        // here.
        activity.onSettingsChanged();
    }

    /** These balls at rest and, if field, an active field at (100, 100). */
    private List<Ball> scene(boolean field, int... xy) {
        BallScene scene = renderer.ballScene;
        // Both lists are cleared and refilled while holding the lock on balls.
        synchronized (scene.balls) {
            scene.targets.clear();
            scene.balls.clear();
            // addTarget may refuse, and then the scene has no field even when one was asked for.
            if (field && scene.addTarget()) {
                scene.targets.get(0).setPosition(100, 100);
                scene.targets.get(0).setActive(true);
            }
            for (int i = 0; i < xy.length; i += 2)
                scene.addBall(xy[i], xy[i + 1]);
            // Returns the scene's own list, so later updates show in it.
            return scene.balls;
        }
    }

    private void drag(int x, int y, int tx, int ty) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_MOVE, tx, ty);
        touch(ACTION_UP, tx, ty);
    }

    @Test
    public void touchPlacesAndDragsFields() {
        settings("screen_extension", false, "vibration_CB", true);
        scene(false);
        View left = view(R.id.edge_left), right = view(R.id.edge_right);
        // Touching down places a field under the finger, and after 400 ms both edge views are at
        // full scale.
        touch(ACTION_DOWN, 30, 60);
        idle(400);
        assertEquals(1, left.getScaleX(), 0.01f);
        assertEquals(1, right.getScaleX(), 0.01f);
        touch(ACTION_MOVE, 40, 70);
        EffectSettings field = renderer.ballScene.targets.get(0);
        assertEquals(40, field.getX(), 0);
        assertEquals(70, field.getY(), 0);
        // Within 5 px of the bottom-right corner, the right edge view is selected and grows.
        touch(ACTION_MOVE, displayWidth - 5, surfaceHeight - 5);
        idle(400);
        assertTrue(right.isSelected() && right.getScaleX() > 1.5f);
        // Moving back off the corner before lifting keeps the field, and the edge views then
        // shrink to scale 0.
        touch(ACTION_MOVE, 30, 60);
        touch(ACTION_UP, 30, 60);
        idle(400);
        assertEquals(0, right.getScaleX(), 0.01f);
        // Each drag starts and ends on the same spot, so it is a tap on a 5-column grid 60 px
        // apart; i=7 taps (30+2*60, 60+1*60) = (150, 120).
        for (int i = 1; i < 16; i++)
            drag(30 + i % 5 * 60, 60 + i / 5 * 60, 30 + i % 5 * 60, 60 + i / 5 * 60);
        assertEquals(15, renderer.ballScene.targets.size());
        assertEquals(200, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void cornerDropsDeleteOrEditStrength() {
        scene(false);
        // half is half a corner button, and bottom is that far above the surface's lower edge, so
        // (half, bottom) is inside the bottom-left corner button.
        int half = buttonSize / 2, bottom = surfaceHeight - half;
        for (int i = 0; i < 2; i++) {
            touch(ACTION_DOWN, 100, 100);
            touch(ACTION_MOVE, 150, 150);
            touch(ACTION_MOVE, displayWidth - half, bottom);
            assertTrue(view(R.id.edge_right).isSelected());
            touch(ACTION_UP, displayWidth - half, bottom);
        }
        // Both fields were carried to the bottom-right corner and dropped there, which removed
        // them.
        assertTrue(renderer.ballScene.targets.isEmpty());
        // button, strength shown, then set
        for (int[] c : new int[][]{{BUTTON_POSITIVE, 200, 500}, {BUTTON_NEGATIVE, 500, 800}}) {
            drag(100, 100, half, bottom);
            AlertDialog dialog = (AlertDialog) ((StrengthDialog) activity.getSupportFragmentManager()
                    .findFragmentByTag(StrengthDialog.class.getName())).getDialog();
            SeekBar bar = dialog.findViewById(R.id.ff_seekbar);
            // The OK row opens at 200 and stores the 500 set; the Cancel row then opens at 500 and
            // discards 800, so strength stays 500.
            assertEquals(c[1], bar.getProgress());
            bar.setProgress(c[2]);
            dialog.getButton(c[0]).performClick();
            idle(0);
            assertEquals(500, EffectSettings.strength, 0);
        }
    }

    @Test
    public void ballsFeelFieldsInRangeAndEachOther() {
        for (boolean radius : new boolean[]{true, false}) {
            settings("radius_CB", radius, "particles_interaction", "0");
            // The field sits at (100,100): the ball at (200,100) is 100 px away and the one at
            // (100,300) is 200 px away. With radius_CB on, only the nearer ball is pulled; with it
            // off, both are.
            var balls = scene(true, 200, 100, 100, 300);
            renderer.ballScene.update(16);
            assertTrue(position(balls.get(0)).x < 200);
            assertEquals(!radius, position(balls.get(1)).y < 300);
        }
        for (String interaction : new String[]{"1", "-1", "0"}) {
            settings("particles_interaction", interaction);
            var balls = scene(false, 100, 300, 140, 300);
            renderer.ballScene.update(16);
            // The balls start 40 px apart, so the gap minus 40 has sign -1 under attraction (1),
            // +1 under repulsion (-1) and 0 with no interaction.
            assertEquals(-Integer.parseInt(interaction), Math.signum(position(balls.get(1)).x - position(balls.get(0)).x - 40), 0);
        }
    }

    /** The fastest ball's speed in px/ms over these frames of 16 ms. */
    private static float fastest(BallScene scene, int frames) {
        // Positions are paired by index before and after each step, so the ball list must keep its
        // order and size during these frames.
        float fastest = 0;
        for (int i = 0; i < frames; i++) {
            var before = new ArrayList<PointF>();
            for (Ball ball : scene.balls)
                before.add(position(ball));
            scene.update(16);
            for (int k = 0; k < before.size(); k++) {
                PointF from = before.get(k), to = position(scene.balls.get(k));
                fastest = Math.max(fastest, (float) Math.hypot(to.x - from.x, to.y - from.y) / 16);
            }
        }
        return fastest;
    }

    /**
     * Each preset of restart, its first and last minute of an hour of 16 ms frames: the fastest
     * ball keeps about its starting speed, under 1 px/ms a scale, and a scene that moves goes on.
     */
    @Test
    public void presetsKeepTheirSpeedsForAnHour() {
        BallScene scene = renderer.ballScene;
        var presets = new HashSet<String>();
        for (int i = 0; i < 200; i++) {
            scene.restart();
            scene.update(16);
            // A preset is keyed by its field count and its first ball's position after one update;
            // a restart that repeats an earlier one is skipped.
            if (!presets.add(scene.targets.size() + " " + position(scene.balls.get(0))))
                continue;
            // 3750 frames of 16 ms make one minute; starting the counter at 2*3750 counts both
            // measured minutes toward the 225000 frames of an hour.
            float start = fastest(scene, 3750);
            for (int frame = 2 * 3750; frame < 225000; frame++)
                scene.update(16);
            float end = fastest(scene, 3750);
            assertTrue(end < scale && end <= 2 * start);
            // A scene at rest at the start must still be slower than 0.05 px/ms at the end, and a
            // moving one faster.
            assertEquals(start > 0, end > 0.05f);
        }
        assertEquals(5, presets.size());
    }

    @Test
    public void menuAddsRemovesAndResetsBalls() {
        Menu menu = new PopupMenu(activity, glView).getMenu();
        activity.onCreateOptionsMenu(menu);
        MenuItem add = menu.findItem(R.id.menu_add_ball), remove = menu.findItem(R.id.menu_remove_ball),
                group = menu.findItem(R.id.menu_group_particle);
        // More clicks than either limit, so both the cap of 25 balls and the floor of 0 are
        // reached.
        for (int i = 0; i < 30; i++)
            activity.onOptionsItemSelected(add);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(add.isEnabled());
        assertEquals("25 particles", group.getTitle());
        for (int i = 0; i < 30; i++)
            activity.onOptionsItemSelected(remove);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(remove.isEnabled());
        assertEquals("0 particles", group.getTitle());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_reset));
        assertTrue(renderer.getBallCount() > 0);
    }

    @Test
    public void tiltPullsBallsOnlyWithGravity() throws Exception {
        for (boolean gravity : new boolean[]{true, false}) {
            settings("gravity_CB", gravity);
            // Sends one accelerometer reading with an x value to the registered listeners.
            shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                            .setValues(new float[]{gravity ? 5 : -5, 0, 0}).build());
            assertEquals(0.005f, GLGraphicView.sensorTilt[0], 1e-6f);
            float phase = EffectSettings.phase;
            // Runs the real loop until its first step shows as a change of phase, waiting at most
            // about 2000 ms, then stops it so the check below steps the scene by hand.
            renderer.startThread();
            // each step of the loop moves the phase
            for (int i = 0; i < 2000 && EffectSettings.phase == phase; i++)
                Thread.sleep(1);
            stopAnimation();
            Ball ball = scene(false, 150, 150).get(0);
            renderer.ballScene.update(16);
            // With gravity on, positive x tilt moves the ball toward smaller x within one 16 ms
            // step.
            assertEquals(gravity, position(ball).x < 150);
        }
    }

    /**
     * Flattens each call into its name and arguments joined by spaces, with a FloatBuffer shown as
     * its first two values joined by a comma.
     */
    private static List<String> calls(RecordingGL10 recorder) {
        var list = new ArrayList<String>();
        for (var call : recorder.calls) {
            String line = call.name;
            for (Object arg : call.args)
                line += " " + (arg instanceof FloatBuffer ? ((FloatBuffer) arg).get(0) + "," + ((FloatBuffer) arg).get(1) : arg);
            list.add(line);
        }
        return list;
    }

    @Test
    public void frameDrawsAsSet() {
        settings("colored_particles_CB", true, "colored_traces_CB", true, "particle_color", 0xFF336699,
                "ff_app_CB", true, "ff_color", 0xFFFF0000, "ff_shape_SB", "8");
        Ball ball = scene(true, 150, 150).get(0);
        renderer.ballScene.update(16);
        // Fixing the phase before drawing fixes the texture coordinates checked below; their first
        // pair comes out as 0.5,0.25.
        EffectSettings.phase = 0.5f;
        List<String> calls = calls(drawFrame());
        assertTrue(calls.contains("glColor4f 0.2 0.4 0.6 1.0"));
        assertTrue(calls.contains("glColor4f 1.0 0.0 0.0 1.0"));
        assertTrue(calls.contains(LOOP));
        assertTrue(calls.contains("glDrawArrays " + GL_LINE_STRIP + " 0 " + ball.vertexCount()));
        assertTrue(calls.contains("glColorPointer 4 " + GL_FLOAT + " 0 0.2,0.4"));
        assertTrue(calls.contains("glTexCoordPointer 2 " + GL_FLOAT + " 0 0.5,0.25"));
        assertEquals(3, Collections.frequency(calls, QUAD));
        // Turning off the drawn radius and glowing fields removes the loop and one of the three
        // quads.
        settings("drawradius_ff_CB", false, "glowing_ff_CB", false);
        calls = calls(drawFrame());
        assertFalse(calls.contains(LOOP));
        assertEquals(2, Collections.frequency(calls, QUAD));
    }
}
