/*
 * Decodes a preview page's picture on a single background thread, or on the caller's thread for
 * loadImmediately, then shows it on the page and reports its size or a failure to the listener.
 * Both paths meet in decode, which checks a four-entry memory cache before decoding a video frame,
 * a private picture or a plain one. Results from the background thread reach show through a
 * main-thread Handler, because show changes views. After release the executor refuses work,
 * pending posts are dropped and the cache is emptied, so load and preload then do nothing.
 */
package com.jb.zcamera.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads preview pages' pictures by decoding their files (screen-sized, upright; a video's first
 * frame) on one background thread, keeping the last few in memory.
 */
public class PlainImageLoader implements ImageLoaderInterface {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The size is a count of entries, since sizeOf is not overridden, so at most four bitmaps are
     * kept and the least recently used goes first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4);

    @Override
    public void loadImmediately(BitmapBean bean, View page, BitmapStatusListener listener, boolean isPrivate) {
        // Decodes and shows on the calling thread, so this must run on the main thread and blocks
        // it while decoding.
        show(bean, page, listener, decode(bean, isPrivate));
    }

    @Override
    public void load(final BitmapBean bean, final View page, final BitmapStatusListener listener,
            final boolean isPrivate) {
        // Calling execute on a shut-down executor throws RejectedExecutionException, so calls
        // after release are dropped here.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(bean, isPrivate);
                // The bitmap is decoded off the main thread, and only the view update is posted
                // back to the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(bean, page, listener, bitmap);
                    }
                });
            }
        });
    }

    @Override
    public void preload(final BitmapBean bean, final BitmapStatusListener listener, final boolean isPrivate) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(bean, isPrivate);
                // The listener is called on the executor thread here, not on the main thread, and
                // no view is touched.
                if (bitmap == null) {
                    listener.onLoadFailed(bean);
                } else {
                    listener.onSizeLoaded(bean, bitmap.getWidth(), bitmap.getHeight());
                }
            }
        });
    }

    @Override
    public void release() {
        executor.shutdownNow();
        // Drops show calls already posted but not yet run, so no page is updated after release.
        mainHandler.removeCallbacksAndMessages(null);
        cache.evictAll();
    }

    private Bitmap decode(BitmapBean bean, boolean isPrivate) {
        // Items with a file path are keyed by the path, and the others by their URI's string form.
        String key = bean.mPath != null ? bean.mPath : String.valueOf(bean.mUri);
        Bitmap bitmap = cache.get(key);
        // A cached bitmap that has been recycled is decoded again, and the fresh one replaces it
        // under the same key.
        if (bitmap == null || bitmap.isRecycled()) {
            // A video takes its first frame even when isPrivate is set.
            if (MediaTypes.isVideo(bean.mType)) {
                bitmap = ImageUtils.decodeVideoThumbnail(bean);
            } else if (isPrivate) {
                bitmap = ImageUtils.decodePrivateBitmap(bean);
            } else {
                bitmap = ImageUtils.decodeBitmap(bean);
            }
            // A failed decode is not cached, so the next call for this bean tries again.
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /** Puts the picture in the page's picture view and hides its thumbnail. */
    private void show(BitmapBean bean, View page, BitmapStatusListener listener, Bitmap bitmap) {
        if (bitmap == null) {
            listener.onLoadFailed(bean);
            return;
        }
        listener.onSizeLoaded(bean, bitmap.getWidth(), bitmap.getHeight());
        // VideoImageView is itself a PreviewPageView, so its check must come before the
        // PreviewPageView one. Any other page gets only the size callback.
        if (page instanceof BitmapImageView) {
            ((BitmapImageView) page).getImageView().setImageBitmap(bitmap);
            ((BitmapImageView) page).setDisplayViewGone();
        } else if (page instanceof VideoImageView) {
            ((VideoImageView) page).getVideoImageView().setImageBitmap(bitmap);
            ((VideoImageView) page).setDisplayViewGone();
        } else if (page instanceof PreviewPageView) {
            ((PreviewPageView) page).getDisplayView().setImageBitmap(bitmap);
        }
    }
}
