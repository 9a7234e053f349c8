/*
 * Shares bitmaps by key through one instance for the whole process, and every access locks that
 * instance.
 */
package com.jb.zcamera.pip.activity.pip;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Bitmaps handed from the PiP camera to the PiP editor, by key.
 */
public class PipBitmapCache {

    private static final PipBitmapCache INSTANCE = new PipBitmapCache();

    private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public static PipBitmapCache getInstance() {
        return INSTANCE;
    }

    public synchronized Bitmap getBitmap(String key) {
        Bitmap bitmap = bitmaps.get(key);
        // A recycled bitmap is reported as null but stays in the map until clear.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    public synchronized void putBitmap(String key, Bitmap bitmap) {
        // Replaces any earlier bitmap under the key without recycling it.
        bitmaps.put(key, bitmap);
    }

    public synchronized void clear() {
        bitmaps.clear();
    }
}
