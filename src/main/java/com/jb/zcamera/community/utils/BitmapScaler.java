package com.jb.zcamera.community.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Scales bitmaps for the community screens.
 */
public class BitmapScaler {

    /** Longest side of a bitmap loaded for a picker thumbnail. */
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * Returns the bitmap scaled to width x height (rounded), filtered.
     */
    public static Bitmap scale(Bitmap source, float width, float height) {
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width)),
                Math.max(1, Math.round(height)), true);
    }

    /**
     * Decodes the file at path subsampled so its longest side is near THUMBNAIL_SIZE; null when
     * the file is not an image.
     */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return null;
        }
        int sample = 1;
        while (longest / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
