/*
 * Drives the main activity through its full start-up, reads back the action bar title and the GL
 * view's ball count, and renders the decor view into an ARGB bitmap that is saved as PNG. It then
 * runs the renderer through one created, sized and drawn frame on a call recorder and counts the
 * glDrawArrays calls it made. At the end the activity is paused, stopped and destroyed.
 */
package com.dorvizo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorvizo.core.gl.GLGraphicView;
import com.dorvizo.core.gl.GLRenderer;
import com.dorvizo.stubs.RecordingGL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric as a device would (README: mvn test -Dtest=Launcher), prints what
 * it shows and writes a picture of its window to target/dorvizo.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        ActivityController<DorviZoActivity> controller = Robolectric.buildActivity(DorviZoActivity.class).setup();
        DorviZoActivity activity = controller.get();
        GLGraphicView glView = activity.findViewById(R.id.glgraphicview);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Balls: " + glView.getBallCount());

        View window = activity.getWindow().getDecorView();
        // The decor view has a size only after setup() has laid it out; a zero width or height
        // would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/dorvizo.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/dorvizo.png");

        // no GL driver here: the renderer draws one frame on a stand-in that records the calls
        RecordingGL10 recorder = new RecordingGL10();
        GLRenderer renderer = glView.getRenderer();
        // The three callbacks run in the order a GL surface calls them: create, size to the view,
        // then draw.
        renderer.onSurfaceCreated(recorder.gl, null);
        renderer.onSurfaceChanged(recorder.gl, glView.getWidth(), glView.getHeight());
        renderer.onDrawFrame(recorder.gl);
        System.out.println("Draw calls in one frame: " + recorder.calls("glDrawArrays").size());

        controller.pause().stop().destroy();
    }
}
