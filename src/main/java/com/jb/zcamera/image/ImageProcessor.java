package com.jb.zcamera.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.shareimage.BitmapCallback;

/**
 * Decodes pictures off the UI thread.
 */
public class ImageProcessor {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Decodes the picture at {@code path}, turned by {@code degree} and no larger than about
     * {@code size}, and hands it (or null) to the callback on the main thread.
     */
    public static void loadBitmap(final String path, final int degree, final int size, final BitmapCallback callback) {
        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = path == null ? null : ImageUtils.decodeFile(path, degree, size);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded(bitmap);
                    }
                });
            }
        });
    }

    /** The longer side of a picture made for publishing. */
    private static final int PUBLISH_SIZE = 1080;

    /** The picture as it is published: no longer than {@value #PUBLISH_SIZE} pixels on its longer side. */
    public static Bitmap process(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= PUBLISH_SIZE) {
            return bitmap;
        }
        float scale = PUBLISH_SIZE / (float) longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
