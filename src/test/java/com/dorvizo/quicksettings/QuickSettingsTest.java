/*
 * Tests the quick-settings panel of the main activity under Robolectric. Its items change the live
 * effect settings straight away, while the panel itself opens, closes and shows labels through
 * timed animations, which is why every step is followed by idle calls. The items shown depend on
 * the mode: there are particle items, none for rubber band, and force-field items. Helpers read
 * item rings and icon colours, find colour dialogs by tag, drive renderer frames through
 * RecordingGL10 to measure FPS, and tap the palette at a fraction of its size.
 */
package com.dorvizo.quicksettings;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvizo.R;
import com.dorvizo.core.Ball;
import com.dorvizo.core.DisplayConfig;
import com.dorvizo.core.EffectSettings;
import com.dorvizo.core.ParticleFade;
import com.dorvizo.core.gl.AnimationTiming;
import com.dorvizo.core.gl.AppTest;
import com.dorvizo.core.gl.BallScene;
import com.dorvizo.core.gl.GLRenderer;
import com.dorvizo.core.gl.IdleScene;
import com.dorvizo.stubs.RecordingGL10;

import org.junit.Test;

import static org.junit.Assert.*;

public class QuickSettingsTest extends AppTest {

    /**
     * Clicks the main button and waits 300 ms, enough for the panel's opening animation.
     */
    private void open() {
        click(R.id.quick_settings_main_button);
        idle(300);
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    /**
     * Reads the progress ring of a quick-settings item, in percent.
     */
    private int ring(int item) {
        return ((QuickSettingsItem) view(item)).getProgressBar().getProgress();
    }

    /**
     * Draws the item's icon into a 100×100 bitmap and reads the centre pixel, which is where the
     * stored colour shows.
     */
    private int iconCentre(int item) {
        Drawable icon = ((ImageView) view(item).findViewById(R.id.quick_settings_item_button)).getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 100, 100);
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 50);
    }

    private Dialog dialog(String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The custom colour box always shows. The secondary box is GONE in the force-field dialog and
     * VISIBLE in the particle dialog.
     */
    private void assertBoxes(String tag, int secondary) {
        Dialog dialog = dialog(tag);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.color_picker_dialog_checkbox).getVisibility());
        assertEquals(secondary, dialog.findViewById(R.id.color_picker_dialog_checkbox_secondary).getVisibility());
    }

    /**
     * Each frame is drawn after a gap of the given length, so the renderer's FPS count comes from
     * that gap. With 20 ms it is 1000 / 20 = 50.
     */
    private void drawFrames(int count, long interval) {
        RecordingGL10 recorder = new RecordingGL10();
        for (int i = 0; i < count; i++) {
            SystemClock.sleep(interval);
            renderer.onDrawFrame(recorder.gl);
        }
    }

    /**
     * The custom box is ticked first because the palette stays disabled until it is. The fractions
     * place the tap within the palette, and the tap must close the dialog.
     */
    private void pickColour(int item, String tag, float xFraction, float yFraction) {
        click(item);
        Dialog dialog = dialog(tag);
        dialog.findViewById(R.id.color_picker_dialog_checkbox).performClick();
        View palette = dialog.findViewById(R.id.color_picker_dialog_view);
        float x = xFraction * palette.getWidth(), y = yFraction * palette.getHeight();
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void mainButtonBackAndTimeoutClosePanel() {
        open();
        assertEquals(View.VISIBLE, visibility(R.id.quick_settings));
        assertEquals(View.VISIBLE, visibility(R.id.time_settings_container));
        click(R.id.quick_settings_main_button);
        idle(300);
        assertEquals(View.GONE, visibility(R.id.quick_settings));
        assertEquals(View.GONE, visibility(R.id.time_settings_container));
        open();
        activity.onBackPressed();
        idle(300);
        assertEquals(View.GONE, visibility(R.id.quick_settings));
        // The auto-close timer counts from the moment the panel was opened, so the wait is
        // measured from that moment.
        long opened = SystemClock.uptimeMillis();
        open();
        // animations move the clock on as they run
        idle(opened + 6900 - SystemClock.uptimeMillis());
        assertEquals(View.VISIBLE, visibility(R.id.quick_settings));
        // The panel is still open at 6.9 s and closed by 7.5 s. Closing it also hides the time
        // settings.
        idle(600);
        assertEquals(View.GONE, visibility(R.id.quick_settings));
        assertEquals(View.GONE, visibility(R.id.time_settings_container));
    }

    @Test
    public void modeItemCyclesSceneTitleItemsAndParticleMenu() {
        // A PopupMenu is used to get a real Menu to pass to the options-menu callbacks.
        Menu menu = new PopupMenu(activity, glView).getMenu();
        activity.onCreateOptionsMenu(menu);
        int[] titles = {R.string.particles_mode, R.string.rubber_band_mode, R.string.force_fields_mode};
        Class<?>[] scenes = {AnimationTiming.class, IdleScene.class, BallScene.class};
        int[][] items = {{R.id.quick_settings_particles_interaction, R.id.quick_settings_particles_trace_length,
                R.id.quick_settings_particles_fade_speed, R.id.quick_settings_particles_color}, {},
                {R.id.quick_settings_range, R.id.quick_settings_shape, R.id.quick_settings_ff_color}};
        // Starting from force fields, each click moves to particles (AnimationTiming), then rubber
        // band (IdleScene), then back to force fields (BallScene). The title, the subcontainer
        // items and the particle menu group change with it.
        for (int mode = 0; mode < 3; mode++) {
            click(R.id.quick_settings_mode);
            activity.onPrepareOptionsMenu(menu);
            assertSame(scenes[mode], currentScene().getClass());
            assertEquals(activity.getString(titles[mode]), activity.getSupportActionBar().getTitle());
            ViewGroup sub = view(R.id.quick_settings_subcontainer);
            int[] ids = new int[sub.getChildCount()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = sub.getChildAt(i).getId();
            assertArrayEquals(items[mode], ids);
            // The particle menu group is visible only in force-fields mode.
            assertEquals(mode == 2, menu.findItem(R.id.menu_group_particle).isVisible());
        }
    }

    @Test
    public void helpItemShowsAndHidesEveryLabel() {
        // The help item's own label is toggled too.
        int[] items = {R.id.quick_settings_mode, R.id.quick_settings_range, R.id.quick_settings_shape,
                R.id.quick_settings_ff_color, R.id.quick_settings_help};
        open();
        for (boolean shown : new boolean[]{true, false}) {
            click(R.id.quick_settings_help);
            idle(200);
            for (int item : items)
                assertEquals(shown, ((QuickSettingsItem) view(item)).isLabelVisible());
        }
    }

    @Test
    public void forceFieldItemsToggleRangeStepShapeAndOpenColourDialog() {
        open();
        click(R.id.quick_settings_range);
        assertFalse(EffectSettings.drawRadius);
        click(R.id.quick_settings_range);
        assertTrue(EffectSettings.drawRadius);
        int shape = EffectSettings.shape.getValue();
        // The shape steps by one and wraps after 9 values. For example, from 4 (ATOM), five clicks
        // give (4 + 5) % 9 = 0, and nine clicks come back to 4.
        for (int i = 1; i <= 9; i++) {
            click(R.id.quick_settings_shape);
            assertEquals((shape + i) % 9, EffectSettings.shape.getValue());
        }
        click(R.id.quick_settings_ff_color);
        assertBoxes("ffdialog", View.GONE);
    }

    @Test
    public void particleItemsCycleInteractionTraceAndFadeAndOpenColourDialog() {
        click(R.id.quick_settings_mode);
        open();
        // Interaction cycles through -1, 0 and 1, so three clicks return to the starting value of
        // 1.
        for (int glow : new int[]{-1, 0, 1}) {
            click(R.id.quick_settings_particles_interaction);
            assertEquals(glow, DisplayConfig.particleInteraction);
        }
        for (int trace : new int[]{50, 75, 100, 0}) {
            click(R.id.quick_settings_particles_trace_length);
            idle(250);
            // The ring shows the trace step and Ball.traces holds twice that, for example 75 gives
            // 150. After 100 it wraps to 0.
            assertEquals(2 * trace, Ball.traces);
            assertEquals(trace, ring(R.id.quick_settings_particles_trace_length));
        }
        for (float fade : new float[]{0.5f, 0.75f, 1f, 0f}) {
            click(R.id.quick_settings_particles_fade_speed);
            idle(250);
            assertEquals(fade, ParticleFade.fadePercentage, 0f);
            // The fade fraction shows on the ring as a percentage truncated to an int: 0.75 gives
            // 75.
            assertEquals((int) (fade * 100), ring(R.id.quick_settings_particles_fade_speed));
        }
        click(R.id.quick_settings_particles_color);
        assertBoxes("particlesdialog", View.VISIBLE);
    }

    @Test
    public void timeSliderSetsSpeedAndResetRestoresIt() {
        open();
        ((SeekBar) view(R.id.time_settings_bar)).setProgress(150);
        assertEquals(1.5f, GLRenderer.timeScale, 0f);
        assertEquals("1.5x", ((TextView) view(R.id.time_settings_label)).getText().toString());
        click(R.id.reset_button);
        assertEquals(1f, GLRenderer.timeScale, 0f);
        assertEquals("1.0x", ((TextView) view(R.id.time_settings_label)).getText().toString());
    }

    @Test
    public void iconsShowStoredColoursTrailAndFade() {
        // The stored values are written after launch but before the panel opens. The icons and
        // rings show them: a fade of 0.5 shows as 50 on the ring, and the trace of 75 shows as 75.
        prefs.edit().putInt("ff_color", 0xFF00FF00).putBoolean("ff_app_CB", true)
                .putInt("particle_color", 0xFFFF8000).putBoolean("colored_particles_CB", true)
                .putInt("particle_traces", 75).putFloat("fade_particles_SB_percentage", 0.5f).commit();
        open();
        assertEquals(0xFF00FF00, iconCentre(R.id.quick_settings_ff_color));
        click(R.id.quick_settings_mode);
        idle(250);
        assertEquals(0xFFFF8000, iconCentre(R.id.quick_settings_particles_color));
        assertEquals(75, ring(R.id.quick_settings_particles_trace_length));
        assertEquals(50, ring(R.id.quick_settings_particles_fade_speed));
    }

    @Test
    public void helpLabelReadsFramesPerSecond() {
        open();
        click(R.id.quick_settings_help);
        TextView help = view(R.id.quick_settings_help).findViewById(R.id.quick_settings_item_text);
        // 41 frames span the whole 40-frame history
        drawFrames(41, 20);
        idle(500);
        // Frames 20 ms apart give 1000 / 20 = 50 FPS, and 10 ms apart give 100.
        assertEquals("FPS: 50", help.getText().toString());
        drawFrames(41, 10);
        idle(500);
        assertEquals("FPS: 100", help.getText().toString());
    }

    @Test
    public void colourDialogsStoreTheTappedColour() {
        open();
        // top left of the palette is white (no saturation), middle of the left edge pure red
        pickColour(R.id.quick_settings_ff_color, "ffdialog", 0f, 0f);
        assertEquals(0xFFFFFFFF, prefs.getInt("ff_color", 0));
        // The force-field colour is held as RGBA floats, so white is four ones. The particle
        // colour is held as RGB only, so 0xFFFF0000 gives {1, 0, 0}.
        assertArrayEquals(new float[]{1, 1, 1, 1}, EffectSettings.color, 0f);
        click(R.id.quick_settings_mode);
        pickColour(R.id.quick_settings_particles_color, "particlesdialog", 0f, 0.5f);
        assertEquals(0xFFFF0000, prefs.getInt("particle_color", 0));
        assertArrayEquals(new float[]{1, 0, 0}, Ball.color, 0f);
    }
}
