/*
 * Checks what the app does at launch and across its lifecycle under Robolectric, using the
 * controller, activity and renderer set up by AppTest. The first launch opens in force-fields mode
 * with balls in the ball scene and the about dialog showing, and a second launch does not show the
 * dialog. Pausing stops the renderer, resuming restarts it, and destroying drops both the renderer
 * and the texture loader singletons.
 */
package com.dorvizo.core.gl;

import com.dorvizo.R;
import com.dorvizo.dialog.AboutDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

public class StartTest extends AppTest {

    @Test
    public void startsInForceFieldsModeWithAboutOnFirstRunOnly() {
        assertEquals(activity.getString(R.string.force_fields_mode), activity.getSupportActionBar().getTitle());
        assertSame(renderer.ballScene, renderer.currentScene);
        assertTrue(renderer.getBallCount() > 0);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(AboutDialog.class.getName()));
        controller.pause().stop().destroy();

        // The first activity is fully destroyed before a new one is built, so the second launch
        // sees only what the first one stored.
        controller = Robolectric.buildActivity(com.dorvizo.DorviZoActivity.class).setup();
        activity = controller.get();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(AboutDialog.class.getName()));
    }

    @Test
    public void pauseStopsAnimationResumeRestartsItDestroyReleases() throws Exception {
        controller.pause();
        assertFalse(renderer.running);
        controller.resume();
        assertTrue(renderer.running);
        stopAnimation();
        TextureLoader textures = TextureLoader.getInstance();
        controller.pause().stop().destroy();
        // getInstance returns a new object after destroy, which shows the old renderer and texture
        // loader were let go rather than reused.
        assertNotSame(renderer, GLRenderer.getInstance(activity));
        assertNotSame(textures, TextureLoader.getInstance());
    }
}
