/*
 * Decodes image bytes to fit a bounding box, and reads a stream into a byte array;
 * PipImageLoadTask uses both helpers to load pictures from URIs.
 */
package com.jb.zcamera.pip.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of PiP.
 */
public class PipBitmapUtils {

    /**
     * Decodes a picture to fit within {@code maxWidth} x {@code maxHeight}, keeping its aspect;
     * null when the data is no picture.
     */
    public static Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the power-of-two sample while halving again still leaves both sides at or above
        // the bound. For 4000 x 3000 into 512 x 512 the sample stops at 4, since 4000 / 8 = 500 is
        // under 512.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        // The sampled picture, about 1000 x 750 in that example, is scaled exactly by the smaller
        // ratio, 0.512, to 512 x 384; a ratio of 1 or more returns it unchanged, so nothing is
        // enlarged.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap fitted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        new Canvas(fitted).drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        bitmap.recycle();
        return fitted;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // The stream is read to its end but not closed; the caller closes it.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
