/*
 * Drives the preferences screen and the about dialog through Robolectric and checks both what is
 * stored and what the live settings hold. Changes made on the settings screen are stored at once,
 * but most live values only change when the main activity gets the settings result back; comeBack
 * fakes that return. The helpers find dialog fragments by tag, tap the colour palette, and reach
 * into the shape grid. Other tests cover the defaults reset, which asks before it clears and
 * restarts the screen, the link entries with their fallbacks, and the about dialog.
 */
package com.dorvizo.core.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvizo.R;
import com.dorvizo.core.Ball;
import com.dorvizo.core.DisplayConfig;
import com.dorvizo.core.EffectSettings;
import com.dorvizo.core.ShapeIcons;
import com.dorvizo.core.VibrationHelper;
import com.dorvizo.core.gl.AppTest;
import com.dorvizo.dialog.AboutDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /**
     * Returns a cancelled result for the recorded settings request, which makes the activity
     * reload its preferences even without data.
     */
    private void comeBack() {
        shadowOf(activity).receiveResult(settingsRequest.intent, Activity.RESULT_CANCELED, null);
    }

    /**
     * Returns null once the fragment is gone, so a test can check that a dialog has closed.
     */
    private Dialog dialog(String tag) {
        Fragment fragment = settings.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : ((DialogFragment) fragment).getDialog();
    }

    @Test
    public void menuOpensSettingsShowingVersionAndComingBackReloadsThem() {
        openSettings();
        // The settings screen is started for a result with request code 0, and comeBack answers
        // that same intent.
        assertEquals(0, settingsRequest.requestCode);
        assertEquals(DorviZoPreferencesActivity.class.getName(), settingsRequest.intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.version) + " 1.0", settingsScreen.findPreference("about").getTitle());
        clickPreference("radius_CB");
        assertFalse(EffectSettings.radiusEnabled);
        // The click stored the box and changed the live value, but coming back reloads the stored
        // preferences and the assert shows true again.
        comeBack();
        assertTrue(EffectSettings.radiusEnabled);
    }

    @Test
    public void eachBoxAndTheInteractionListIsStoredAndDrivesItsSetting() {
        // Each row holds a preference key, a reader for the live setting it drives, the value that
        // setting has just before that box is clicked, and the value it has after coming back. The
        // boxes are clicked in row order.
        Object[][] rows = {
                {"ff_app_CB", (Supplier<Object>) () -> EffectSettings.colorMode, 2, 0},
                {"radius_CB", (Supplier<Object>) () -> EffectSettings.radiusEnabled, false, true},
                {"gravity_CB", (Supplier<Object>) () -> DisplayConfig.gravityEnabled, false, true},
                {"glowing_ff_CB", (Supplier<Object>) () -> EffectSettings.glowing, true, false},
                {"screen_extension", (Supplier<Object>) () -> DisplayConfig.screenExtension, DisplayConfig.maxRadius, 0},
                {"vibration_CB", (Supplier<Object>) () -> VibrationHelper.enabled, false, true},
                {"drawradius_ff_CB", (Supplier<Object>) () -> EffectSettings.drawRadius, true, false},
                {"colored_particles_CB", (Supplier<Object>) () -> Ball.coloredParticles, false, true},
                {"colored_traces_CB", (Supplier<Object>) () -> Ball.coloredTraces, false, true}};
        openSettings();
        for (Object[] row : rows) {
            assertEquals((String) row[0], row[2], ((Supplier<?>) row[1]).get());
            CheckBoxPreference box = (CheckBoxPreference) clickPreference((String) row[0]);
            // The box is read with the opposite of its state as the default, so the assert passes
            // only if the key was actually stored with the box's value.
            assertEquals((String) row[0], box.isChecked(), prefs.getBoolean((String) row[0], !box.isChecked()));
        }
        clickPreference("particles_interaction");
        // Picking the second list entry stores "-1" as a string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        assertEquals("-1", prefs.getString("particles_interaction", null));
        // The live value stays at 1 until coming back, when the stored "-1" is loaded.
        assertEquals(1, DisplayConfig.particleInteraction);
        comeBack();
        for (Object[] row : rows)
            assertEquals((String) row[0], row[3], ((Supplier<?>) row[1]).get());
        assertEquals(-1, DisplayConfig.particleInteraction);
    }

    @Test
    public void colourDialogsStoreTheTappedColourAndTheirBoxes() {
        openSettings();
        clickPreference("particle_color");
        Dialog dialog = dialog("particlesdialog");
        View palette = dialog.findViewById(R.id.color_picker_dialog_view);
        CheckBox custom = dialog.findViewById(R.id.color_picker_dialog_checkbox);
        CheckBox traces = dialog.findViewById(R.id.color_picker_dialog_checkbox_secondary);
        // The palette and the traces box stay disabled until the custom colour box is ticked.
        assertFalse(palette.isEnabled() || traces.isEnabled());
        custom.performClick();
        assertTrue(palette.isEnabled() && traces.isEnabled());
        traces.performClick();
        // Ticking the custom box also stores colored_particles_CB, and the traces box stores
        // colored_traces_CB.
        assertTrue(prefs.getBoolean("colored_particles_CB", false) && prefs.getBoolean("colored_traces_CB", false));
        tapRed(palette);
        // A tap on the palette stores the colour and closes the dialog, so the fragment is gone.
        assertNull(dialog("particlesdialog"));
        assertEquals(0xFFFF0000, prefs.getInt("particle_color", 0));

        clickPreference("ff_color");
        tapRed(dialog("ffdialog").findViewById(R.id.color_picker_dialog_view));
        assertNull(dialog("ffdialog"));
        assertEquals(0xFFFF0000, prefs.getInt("ff_color", 0));
    }

    private void tapRed(View palette) {
        // The touch is at x 0 and half the height, the middle of the left edge, which gives pure
        // red (0xFFFF0000).
        float y = palette.getHeight() / 2f;
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        idle(0);
    }

    @Test
    public void shapeDialogSelectsTheStoredShapeAndStoresTheTappedOne() {
        // The stored shape "4" loads as ATOM, and it must be selected when the shape dialog opens.
        prefs.edit().putString("ff_shape_SB", "4").commit();
        activity.loadPreferences();
        assertEquals(ShapeIcons.Shape.ATOM, EffectSettings.shape);
        openSettings();
        clickPreference("ff_shape_SB");
        View grid = dialog("ssdialog").findViewById(R.id.shape_select_grid);
        assertTrue(shape(grid, 4).isSelected());
        // every shape shows its whole atlas cell
        assertEquals(icon(grid, 0).getWidth(), icon(grid, 1).getWidth());
        // Tapping index 8 selects it, clears index 4, and stores "8", which loads as STAR at once.
        shape(grid, 8).performClick();
        assertTrue(shape(grid, 8).isSelected() && !shape(grid, 4).isSelected());
        assertEquals("8", prefs.getString("ff_shape_SB", null));
        assertEquals(ShapeIcons.Shape.STAR, EffectSettings.shape);
        // The dialog is still open at 240 ms and gone at 250 ms, so it closes after a delay
        // somewhere between the two.
        idle(240);
        assertNotNull(dialog("ssdialog"));
        idle(10);
        assertNull(dialog("ssdialog"));
    }

    /**
     * Gets the bitmap shown in a grid cell, so that cell widths can be compared.
     */
    private static android.graphics.Bitmap icon(View grid, int index) {
        return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) shape(grid, index)).getDrawable()).getBitmap();
    }

    /**
     * Gets the image view inside the grid child at the given index.
     */
    private static View shape(View grid, int index) {
        return ((android.view.ViewGroup) grid).getChildAt(index).findViewById(R.id.select_shape_image_view);
    }

    @Test
    public void defaultsAskFirstThenClearRestoreAndRestartTheScreen() {
        openSettings();
        clickPreference("radius_CB");
        prefs.edit().putInt("particle_traces", 5).commit();
        // The reset first asks for confirmation. Choosing the negative button keeps the stored
        // radius_CB and leaves the screen open.
        clickPreference("defaults");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(prefs.getBoolean("radius_CB", false));
        assertFalse(settings.isFinishing());

        clickPreference("defaults");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // After a confirmed reset, radius_CB and glowing_ff_CB read their defaults again.
        assertFalse(prefs.getBoolean("radius_CB", true));
        assertTrue(prefs.getBoolean("glowing_ff_CB", false));
        // particle_traces has no default, so its absence shows the stored preferences were cleared
        // rather than only overwritten.
        assertFalse(prefs.contains("particle_traces"));
        // The default of true would be returned if the key were missing, so FIRST_RUN is stored as
        // false after the clear.
        assertFalse(prefs.getBoolean("FIRST_RUN", true));
        assertTrue(settings.isFinishing());
        // The screen finishes and starts the same settings intent again. filterEquals compares
        // action, data, type, component and categories, and ignores extras.
        assertTrue(settingsRequest.intent.filterEquals(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void linkEntriesShowLicenceOpenStoreOrFallBackAndSummaryFollowsBox() throws Exception {
        openSettings();
        clickPreference("attributions");
        try (InputStream licence = settings.getResources().openRawResource(R.raw.license)) {
            TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            assertEquals(new String(licence.readAllBytes(), StandardCharsets.UTF_8), text.getText().toString());
        }
        // Robolectric by default records any started intent without resolving it, so both entries
        // open a market link.
        for (String entry : new String[]{"about", "lwp"}) {
            clickPreference(entry);
            Intent store = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market", store.getScheme());
        }

        // With activity checks on, an intent that no activity can handle makes startActivity
        // throw. The market link then fails, so about falls back to a mail chooser, which is
        // registered here so that it resolves, and lwp falls back to a toast.
        shadowOf(settings.getApplication()).checkActivities(true);
        // the system chooser, which every device has
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter chooses = new IntentFilter(Intent.ACTION_CHOOSER);
        chooses.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(chooserActivity, chooses);
        clickPreference("about");
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        clickPreference("lwp");
        assertEquals("Android market not available", ShadowToast.getTextOfLatestToast());

        // The summary shows the ff2 text while the box has its starting state, and switches to the
        // ff text after one click.
        Preference multiple = settingsScreen.findPreference("multiple_ff_CB");
        assertEquals(settings.getString(R.string.enable_ff2_summary), multiple.getSummary());
        clickPreference("multiple_ff_CB");
        assertEquals(settings.getString(R.string.enable_ff_summary), multiple.getSummary());
    }

    @Test
    public void aboutDialogOnFirstRunAndFromMenuShowsNameVersionAndLinks() {
        // On first run the activity already shows the about dialog, under its class name as the
        // tag.
        DialogFragment firstRun = about();
        assertShowsAbout(firstRun.getDialog());
        firstRun.dismiss();
        selectMenuItem(R.id.menu_about);
        idle(0);
        // The menu item shows a new fragment rather than bringing back the one that was dismissed.
        assertNotSame(firstRun, about());
        assertShowsAbout(about().getDialog());
    }

    private DialogFragment about() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AboutDialog.class.getName());
    }

    private static void assertShowsAbout(Dialog dialog) {
        assertEquals("DorviZo", ((TextView) dialog.findViewById(R.id.about_title)).getText().toString());
        assertEquals("Ver. 1.0", ((TextView) dialog.findViewById(R.id.about_version)).getText().toString());
        TextView text = dialog.findViewById(R.id.about_text);
        // The about text must carry a URL span to the store page, and it needs LinkMovementMethod
        // for that span to react to taps.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvizo", links[0].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }
}
