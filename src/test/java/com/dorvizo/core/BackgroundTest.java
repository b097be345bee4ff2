/*
 * Checks the background-image flow end to end. Turning the background preference on in settings
 * starts an image pick with request 0, and the pick's result starts a crop with request 1. The
 * crop's result makes the app read the cache file, save it at 1024x1024 and load it for drawing.
 * Each test writes its own cache file before finishing the crop, so the test decides whether the
 * image can be decoded. Each then inspects the toast, the stored preferences, the saved file and
 * the GL calls of a recorded frame.
 */
package com.dorvizo.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dorvizo.R;
import com.dorvizo.core.gl.AppTest;
import com.dorvizo.core.gl.GLRenderer;
import com.dorvizo.core.gl.TextureLoader;
import com.dorvizo.stubs.RecordingGL10;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.FloatBuffer;
import java.nio.file.Files;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends AppTest {
    /**
     * Returns the next activity the settings screen starts after it receives the picked image,
     * which the tests expect to be the crop.
     */
    private IntentForResult switchOnAndPick(Uri image) {
        openSettings();
        clickPreference("background_CB");
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(0, pick.requestCode);
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    private void finishCropAndComeBack(IntentForResult crop) {
        // Async tasks now run on the calling thread, so the save that the crop result starts has
        // finished when idle(0) returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        idle(0);
        // Hands the settings request back to the main activity with RESULT_CANCELED, as leaving
        // the settings screen would.
        shadowOf(activity).receiveResult(settingsRequest.intent, Activity.RESULT_CANCELED, null);
    }

    private void writeCacheImage(int width, int height) throws Exception {
        // The PNG is written where the crop's output is read from, so its width and height decide
        // what the app decodes.
        try (FileOutputStream out = new FileOutputStream(DisplayConfig.getCacheFile(activity))) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void pickedImageIsCroppedSavedAndDrawnStretchedByItsAspect() throws Exception {
        int w = glView.getWidth(), h = glView.getHeight();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        IntentForResult crop = switchOnAndPick(picked);
        assertEquals(1, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getData());
        assertEquals(w + ":" + h, crop.intent.getIntExtra("aspect_x", 0) + ":" + crop.intent.getIntExtra("aspect_y", 0));
        writeCacheImage(200, 100);
        finishCropAndComeBack(crop);

        assertEquals(activity.getString(R.string.bg_saved), ShadowToast.getTextOfLatestToast());
        SharedPreferences ff = activity.getSharedPreferences("ff", 0);
        // The stored size is the cropped image's own 200x100, while the saved file is scaled to
        // the 1024x1024 texture size.
        assertEquals("200x100", ff.getInt("w", 0) + "x" + ff.getInt("h", 0));
        Bitmap saved = BitmapFactory.decodeFile(DisplayConfig.getFilesFile(activity).getPath());
        assertEquals("1024x1024", saved.getWidth() + "x" + saved.getHeight());
        assertTrue(TextureLoader.getInstance().getBitmap().sameAs(saved));

        FloatBuffer vertices = null;
        int bound = 0;
        // Walks the calls in order, keeping the last bound texture and vertex buffer, and stops at
        // the first triangle-strip draw, the background quad.
        for (RecordingGL10.Call call : drawFrame().calls) {
            if (call.name.equals("glBindTexture"))
                bound = (Integer) call.args[1];
            else if (call.name.equals("glVertexPointer"))
                vertices = (FloatBuffer) call.args[3];
            else if (call.name.equals("glDrawArrays") && call.args[0].equals(GL10.GL_TRIANGLE_STRIP))
                break;
        }
        assertEquals(TextureLoader.getInstance().textureId, bound);
        // A 200x100 image has aspect 2, so on a surface of height h it is drawn 2h wide and
        // centred; with w=480 and h=800, l=(480-1600)/2=-560 and r=1040.
        float l = (w - 2 * h) / 2, r = l + 2 * h;
        float[] corners = new float[8];
        vertices.get(0, corners);
        assertArrayEquals(new float[]{l, 0, l, h, r, 0, r, h}, corners, 0);
    }

    @Test
    public void imageOfTheTextureSizeIsSavedAndKept() throws Exception {
        IntentForResult crop = switchOnAndPick(Uri.parse("content://media/external/images/media/8"));
        writeCacheImage(1024, 1024);
        finishCropAndComeBack(crop);
        assertEquals(activity.getString(R.string.bg_saved), ShadowToast.getTextOfLatestToast());
        // A cropped image already at the texture size must still leave the loader with a bitmap
        // that is not recycled.
        assertFalse(TextureLoader.getInstance().getBitmap().isRecycled());
    }

    @Test
    public void undecodableImageIsNotSavedAndABackgroundWithoutFileIsSwitchedOff() throws Exception {
        IntentForResult crop = switchOnAndPick(Uri.parse("file:///sdcard/DCIM/broken.jpg"));
        // Three bytes that no image decoder accepts.
        Files.write(DisplayConfig.getCacheFile(activity).toPath(), new byte[]{1, 2, 3});
        finishCropAndComeBack(crop);
        assertEquals(activity.getString(R.string.bg_not_saved), ShadowToast.getTextOfLatestToast());
        // The flag is still on after the failed save; drawing a frame is what turns it and the
        // stored preference off.
        assertTrue(GLRenderer.useBackground);
        drawFrame();
        assertFalse(GLRenderer.useBackground);
        assertFalse(prefs.getBoolean("background_CB", true));

        // a stored file that is no image switches it off too
        Files.write(DisplayConfig.getFilesFile(activity).toPath(), new byte[]{1, 2, 3});
        prefs.edit().putBoolean("background_CB", true).commit();
        // loadPreferences picks up the flag turned back on, so the next frame meets the
        // undecodable stored file.
        activity.loadPreferences();
        drawFrame();
        assertFalse(GLRenderer.useBackground);
        assertFalse(prefs.getBoolean("background_CB", true));
    }
}
