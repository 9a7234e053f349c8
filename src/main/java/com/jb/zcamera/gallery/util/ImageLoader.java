/*
 * Shows gallery pictures in image views. loadImage answers from a memory cache keyed by path,
 * rotation and size; otherwise it decodes on one of two worker threads and posts the bitmap to the
 * main thread. Private items are decrypted to a temporary file, decoded, and the file is deleted.
 * Thumbnails also go to a BitmapCache, on disk too unless private, which getBitmapCache hands to
 * the preview.
 */
package com.jb.zcamera.gallery.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.image.ImageUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the gallery's thumbnails off the UI thread and keeps the recent ones in memory. Private
 * items are decrypted first.
 */
public class ImageLoader {

    private static final int THUMBNAIL_SIZE = 256;

    private static ImageLoader sInstance;

    /**
     * Capped at an eighth of the heap and at 32 MB: a 192 MB heap gives 24 MB, while a 512 MB heap
     * still gives 32 MB.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final BitmapCache bitmapCache = new BitmapCache(
            new File(CameraApp.getApplication().getCacheDir(), "thumbnails"), 8 * 1024 * 1024);
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    /**
     * Shows the picture at {@code path}, turned by {@code degree}, in {@code view}: a thumbnail when
     * {@code small}, else up to the screen's size.
     */
    public void loadImage(final String path, final int degree, final ImageView view, final boolean small) {
        // The view's tag records the latest request, e.g. "/a.jpg#90#true", so a result for an
        // earlier request is not shown in a reused view.
        final String key = path + "#" + degree + "#" + small;
        view.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Clears what the view showed for its previous request while this one loads.
        view.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, degree, small);
                // A failed decode leaves the view blank and caches nothing.
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                if (small) {
                    // A private item's decrypted thumbnail stays in memory only.
                    bitmapCache.put(path, bitmap, !EncryptManager.isPrivateUri(Uri.fromFile(new File(path))));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int degree, boolean small) {
        if (path == null) {
            return null;
        }
        // The size handed to decodeFile is 256 for a thumbnail, otherwise the screen's longer
        // side, e.g. 1920 on a 1080 by 1920 screen.
        int size = small ? THUMBNAIL_SIZE : Math.max(ImageUtils.screenWidth, ImageUtils.screenHeight);
        Uri uri = Uri.fromFile(new File(path));
        if (EncryptManager.isPrivateUri(uri)) {
            File plain = EncryptManager.decryptToFile(CameraApp.getApplication(), uri, true);
            if (plain == null) {
                return null;
            }
            Bitmap bitmap = ImageUtils.decodeFile(plain.getPath(), degree, size);
            // The decrypted copy is deleted as soon as it has been decoded.
            plain.delete();
            return bitmap;
        }
        return ImageUtils.decodeFile(path, degree, size);
    }

    /** The thumbnails by path that the gallery's grid loaded, for the preview to show first. */
    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }
}
