/*
 * Base class for app-level tests. Before each test it sets up the main activity, collects the GL
 * view, its renderer and the default preferences, halts the animation thread and draws one frame.
 * Tests then step scenes by calling update directly. They send touches and clicks, each followed
 * by running the main looper. They open settings through the options menu so that clickPreference
 * can act on that screen. After each test the activity is torn down unless the test destroyed it,
 * and the static touchDown flag is reset by hand.
 */
package com.dorvizo.core.gl;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import com.dorvizo.DorviZoActivity;
import com.dorvizo.R;
import com.dorvizo.core.Ball;
import com.dorvizo.core.DisplayConfig;
import com.dorvizo.core.settings.DorviZoPreferencesActivity;
import com.dorvizo.stubs.RecordingGL10;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.FloatBuffer;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would, with its surface made by a GL10 stand-in. The animation
 * thread is stopped (on this host it would race the clock), so a test steps the scenes itself.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<DorviZoActivity> controller;
    protected DorviZoActivity activity;
    protected GLGraphicView glView;
    protected GLRenderer renderer;
    protected SharedPreferences prefs;
    protected ShadowActivity.IntentForResult settingsRequest;
    protected DorviZoPreferencesActivity settings;
    protected PreferenceScreen settingsScreen;

    @Before
    public void startApp() throws InterruptedException {
        controller = Robolectric.buildActivity(DorviZoActivity.class).setup();
        activity = controller.get();
        glView = activity.findViewById(R.id.glgraphicview);
        renderer = glView.getRenderer();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        stopAnimation();
        // Gives the renderer a surface of the view's size before the test begins.
        drawFrame();
    }

    @After
    public void closeApp() {
        // Skips tear-down when a test has already destroyed the activity.
        if (!activity.isDestroyed())
            controller.pause().stop().destroy();
        GLGraphicView.touchDown = false;
    }

    protected void stopAnimation() throws InterruptedException {
        // stopThread is followed by a join of up to 5 s on each thread named AnimationThread, so
        // the loop has normally ended before a test touches the scenes.
        renderer.stopThread();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("AnimationThread"))
                thread.join(5000);
    }

    /**
     * A new surface of the view's size and one frame drawn on it.
     */
    protected RecordingGL10 drawFrame() {
        // Each call makes a fresh recorder and runs the full create, size and draw order, so
        // anything set up once per GL context is set up again.
        RecordingGL10 recorder = new RecordingGL10();
        renderer.onSurfaceCreated(recorder.gl, null);
        renderer.onSurfaceChanged(recorder.gl, glView.getWidth(), glView.getHeight());
        renderer.onDrawFrame(recorder.gl);
        return recorder;
    }

    protected void touch(int action, float x, float y) {
        // Down time 0 and meta state 0; idle(0) then runs whatever the touch posted to the main
        // looper.
        glView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        idle(0);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Clicks the panel's mode item until the given mode (DisplayConfig.playMode) is on.
     */
    protected void switchMode(int mode) {
        // Loops forever if no number of clicks ever reaches that mode.
        while (DisplayConfig.playMode != mode)
            click(R.id.quick_settings_mode);
    }

    protected void selectMenuItem(int id) {
        // The PopupMenu only supplies an empty Menu; the activity fills it as for its own options
        // menu and then handles the chosen item.
        Menu menu = new PopupMenu(activity, glView).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    protected void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then; 0
        // runs only those already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected GLScene currentScene() {
        return renderer.currentScene;
    }

    /**
     * Where a ball is: the head of its trail.
     */
    protected static PointF position(Ball ball) {
        FloatBuffer vertices = ball.fillVertices(GLBuffers.create(new float[ball.vertexCount() * 2]));
        return new PointF(vertices.get(0), vertices.get(1));
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Opens the settings screen from the options menu; the request stays in settingsRequest.
     */
    protected void openSettings() {
        selectMenuItem(R.id.menu_preferences);
        settingsRequest = shadowOf(activity).getNextStartedActivityForResult();
        // The settings activity is built from the intent the main activity started, so it receives
        // the same extras.
        settings = Robolectric.buildActivity(DorviZoPreferencesActivity.class, settingsRequest.intent).setup().get();
        settingsScreen = ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    /**
     * Clicks the preference of the given key in the settings screen, as its list does.
     */
    protected Preference clickPreference(String key) {
        ListAdapter adapter = settingsScreen.getRootAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            // Matches by identity against the screen's own preference object; the adapter position
            // is what onItemClick needs.
            if (adapter.getItem(position) == settingsScreen.findPreference(key)) {
                settingsScreen.onItemClick(null, null, position, 0);
                idle(0);
                return settingsScreen.findPreference(key);
            }
        }
        // Fails the test when no adapter item is the preference with that key.
        throw new AssertionError("no preference " + key);
    }
}
