/*
 * Builds a blurred square background from a photo on a background thread and reports it to a
 * PipCropListener on the UI thread. The photo's centre square is drawn down to 32 x 32 pixels,
 * then drawn back up to 512 x 512 with bitmap filtering, which smears detail into a blur. Progress
 * is published once, at 50. A RuntimeException is kept and passed to onPipCropError instead of a
 * result.
 */
package com.jb.zcamera.pip.process.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.jb.zcamera.pip.activity.pip.fragment.PipCropListener;

/**
 * Makes the background of a PiP picture from its photo: the photo's centre square, blurred by
 * shrinking it to a sixteenth and drawing it back up smoothed. The listener gets it with the
 * source code the task was given.
 */
public class PipBackgroundTask extends AsyncTask<Context, Integer, Bitmap> {

    private static final int SIZE = 512;
    private static final int BLUR = 16;

    private final Bitmap photo;
    private PipCropListener listener;
    private int source;
    private Exception error;

    public PipBackgroundTask(Bitmap photo) {
        this.photo = photo;
    }

    public void setListener(PipCropListener listener) {
        this.listener = listener;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @Override
    protected Bitmap doInBackground(Context... contexts) {
        try {
            // For a 1200 x 800 photo the side is 800, left 200 and top 0, so the square from (200,
            // 0) to (1000, 800) is used.
            int side = Math.min(photo.getWidth(), photo.getHeight());
            int left = (photo.getWidth() - side) / 2;
            int top = (photo.getHeight() - side) / 2;
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Bitmap small = Bitmap.createBitmap(SIZE / BLUR, SIZE / BLUR, Bitmap.Config.ARGB_8888);
            new Canvas(small).drawBitmap(photo, new Rect(left, top, left + side, top + side),
                    new Rect(0, 0, small.getWidth(), small.getHeight()), paint);
            publishProgress(50);
            Bitmap background = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            new Canvas(background).drawBitmap(small, null, new Rect(0, 0, SIZE, SIZE), paint);
            // The 32 x 32 step bitmap is freed once it has been drawn up.
            small.recycle();
            return background;
        } catch (RuntimeException e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onPipCropProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Bitmap background) {
        // Without a listener, the result or error is dropped.
        if (listener == null) {
            return;
        }
        if (background == null) {
            listener.onPipCropError(error);
        } else {
            listener.onPipCropFinish(background, source);
        }
    }
}
