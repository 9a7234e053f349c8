package com.jb.zcamera.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.shareimage.BitmapCallback;

import java.io.File;
import java.io.InputStream;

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

    /**
     * Decodes the picture at a content or file Uri, upright and no larger than about {@code size},
     * and hands it (or null) to the callback on the main thread.
     */
    public static void decodeUri(final Uri uri, final int size, final BitmapCallback callback) {
        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BitmapBean bean = ImageUtils.getBitmapBean(CameraApp.getApplication(), uri);
                Bitmap decoded = null;
                if (bean != null && bean.mPath != null && new File(bean.mPath).isFile()) {
                    decoded = ImageUtils.decodeFile(bean.mPath, bean.mDegree, size);
                } else if (uri != null) {
                    try {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        try (InputStream in = CameraApp.getApplication().getContentResolver().openInputStream(uri)) {
                            if (in != null) {
                                BitmapFactory.decodeStream(in, null, opts);
                            }
                        }
                        int sample = 1;
                        while (size > 0 && Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= size) {
                            sample *= 2;
                        }
                        opts.inJustDecodeBounds = false;
                        opts.inSampleSize = sample;
                        try (InputStream in = CameraApp.getApplication().getContentResolver().openInputStream(uri)) {
                            decoded = in == null ? null : BitmapFactory.decodeStream(in, null, opts);
                        }
                        decoded = ImageUtils.rotateBitmap(decoded, bean == null ? 0 : bean.mDegree);
                    } catch (Exception e) {
                        decoded = null;
                    }
                }
                final Bitmap bitmap = decoded;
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
