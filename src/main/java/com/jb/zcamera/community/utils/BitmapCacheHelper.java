package com.jb.zcamera.community.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of the bitmaps decoded for the community screens, sized to an eighth of the heap.
 */
public class BitmapCacheHelper {

    private static BitmapCacheHelper instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapCacheHelper() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized BitmapCacheHelper getInstance() {
        if (instance == null) {
            instance = new BitmapCacheHelper();
        }
        return instance;
    }

    /** Drops every cached bitmap. */
    public void clear() {
        cache.evictAll();
    }
}
