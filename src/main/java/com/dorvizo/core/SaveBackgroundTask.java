/*
 * Turns the image waiting at the cache path into the app background, off the UI thread.
 * onPreExecute shows a non-cancelable progress dialog. doInBackground hands off to saveImage,
 * which decodes the image, records its size in the "ff" preferences, scales it to 1024x1024 for
 * TextureLoader and writes the result to the files path. onPostExecute hands off to showResult,
 * which closes the dialog and shows a success or failure toast.
 */
package com.dorvizo.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dorvizo.R;
import com.dorvizo.core.gl.TextureLoader;

import java.io.File;
import java.io.FileOutputStream;

public class SaveBackgroundTask extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;
    ProgressDialog progressDialog;

    public SaveBackgroundTask(Activity activity) {
        this.activity = activity;
    }

    protected Boolean saveImage(Void... v) {

        boolean result = false;
        File image = DisplayConfig.getCacheFile(activity);
        try {
            // decodeFile yields null for a missing or unreadable file, so getWidth throws and the
            // catch leaves result false.
            Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            SharedPreferences prefs = activity.getSharedPreferences("ff", Context.MODE_PRIVATE);
            // The original size is kept before scaling, because the stored bitmap no longer
            // carries it.
            prefs.edit().putInt("w", width).apply();
            prefs.edit().putInt("h", height).apply();
            int texSize = 1024;
            // Both axes are scaled separately, so the aspect ratio is not kept: 2048x1536 gives
            // 0.5 and about 0.667, both ending at 1024.
            float scaleX = (float)texSize / width;
            float scaleY = (float)texSize / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);

            TextureLoader textures = TextureLoader.getInstance();
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            textures.setBitmap(bm);

            // a 1024x1024 image comes back as the same bitmap, which the renderer now holds
            if (bm != bitmap)
                bitmap.recycle();

            // saving result as file
            bm = textures.getBitmap();
            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream output = new FileOutputStream(DisplayConfig.getFilesFile(activity))) {
                // PNG is lossless, so the quality argument 90 has no effect here.
                bm.compress(Bitmap.CompressFormat.PNG, 90, output);
            }
            result = true;
        } catch (Exception e) {
            // saving failed, result stays false
        } finally {
            // clearing cache
            image.delete();
        }

        // Runs even after a failure, because the finally block has already removed the cache file.
        return result;
    }

    // can use UI thread here
    protected void showResult(final Boolean result){

        super.onPostExecute(result);
        // progressDialog is always set by onPreExecute, which runs on the UI thread before the
        // background work starts.
        progressDialog.dismiss();

        // Failures get the longer toast duration.
        Toast.makeText(activity, result ? R.string.bg_saved : R.string.bg_not_saved,
                result ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        return saveImage(v);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute (){

        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        // The user cannot close the dialog with back while the file is being written.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.bg_save));
        progressDialog.show();
    }
}
