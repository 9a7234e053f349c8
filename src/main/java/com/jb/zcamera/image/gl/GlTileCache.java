package com.jb.zcamera.image.gl;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The decoded pictures of still-image preview pages, read ahead for the pages about to be shown.
 * (It stands for a cache of OpenGL texture tiles; without GL each picture is kept whole,
 * screen-sized.)
 */
public class GlTileCache {

    private final LruCache<String, Bitmap> pictures = new LruCache<String, Bitmap>(4);
    private final Map<Bitmap, Integer> degrees = Collections.synchronizedMap(new WeakHashMap<Bitmap, Integer>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Decodes the picture in the background unless it is already kept. */
    public void preload(final String path, final boolean isPrivate) {
        if (path == null || get(path) != null || executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                decode(path, 0, isPrivate);
            }
        });
    }

    /** The kept picture of the path, or null. */
    public Bitmap get(String path) {
        Bitmap bitmap = pictures.get(path);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    /** Decodes (turned by degree) and keeps the picture; null when it cannot be read. */
    Bitmap decode(String path, int degree, boolean isPrivate) {
        Bitmap bitmap = get(path);
        if (bitmap == null || !Integer.valueOf(degree).equals(degrees.get(bitmap))) {
            BitmapBean bean = new BitmapBean();
            bean.mPath = path;
            bean.mDegree = degree;
            if (isPrivate) {
                bean.mUri = android.net.Uri.fromFile(new java.io.File(path));
                bitmap = ImageUtils.decodePrivateBitmap(bean);
            } else {
                bitmap = ImageUtils.decodeBitmap(bean);
            }
            if (bitmap != null) {
                degrees.put(bitmap, degree);
                pictures.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /** Drops every kept picture. */
    public void clear() {
        pictures.evictAll();
    }
}
