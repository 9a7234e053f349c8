package com.jb.zcamera.gallery.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.jb.zcamera.image.ImageUtils;

/**
 * The gallery's thumbnails by file path: the recent ones in memory, the others read again from
 * their files at thumbnail size.
 */
public class BitmapCache {

    private static final int THUMBNAIL_SIZE = 256;

    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 16, 16 * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /** The thumbnail kept in memory, or null. */
    public Bitmap get(String path) {
        return path == null ? null : memory.get(path);
    }

    /** Reads the thumbnail from its file and keeps it; null when it cannot be read. Blocks. */
    public Bitmap load(String path) {
        Bitmap bitmap = get(path);
        if (bitmap == null && path != null) {
            bitmap = ImageUtils.decodeFile(path, 0, THUMBNAIL_SIZE);
            if (bitmap != null) {
                memory.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
