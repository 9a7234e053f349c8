/*
 * Loads a bitmap from a URL, serving repeat requests from a static in-memory map keyed by URL. A
 * cached hit calls back at once on the caller's thread. Otherwise a new thread downloads and
 * decodes the image, caches a successful result and posts onLoaded or onFailed to the main thread.
 * release() empties the map, and showImage() fades the image in alongside its frame.
 */
package com.jb.zcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the picture of the store's newest item for the home page's store entry, keeping the
 * ones fetched while the home page lives.
 */
public class StoreIconLoader {

    /** Told on the UI thread how the fetch went. */
    public interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    /**
     * Shared by the download threads and callers, so every access locks on it; entries stay until
     * release().
     */
    private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void load(Context context, final String url, final Callback callback) {
        Bitmap cached;
        synchronized (cache) {
            cached = url != null ? cache.get(url) : null;
        }
        if (cached != null) {
            callback.onLoaded(cached);
            return;
        }
        // A null or empty URL fails at once on the caller's thread, before any thread starts.
        if (url == null || url.isEmpty()) {
            callback.onFailed();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second limits on connecting and on reads keep a stalled server from
                    // holding the thread indefinitely.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = null;
                    try {
                        in = connection.getInputStream();
                        // decodeStream returns null for data that is not an image, which then
                        // reports onFailed like any exception.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                if (result != null) {
                    synchronized (cache) {
                        cache.put(url, result);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onLoaded(result);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /** Shows the fetched picture with its frame. */
    public static void showImage(ImageView image, View frame) {
        image.setVisibility(View.VISIBLE);
        frame.setVisibility(View.VISIBLE);
        // Starts fully transparent so the 300 ms animation fades it in.
        image.setAlpha(0f);
        image.animate().alpha(1f).setDuration(300).start();
    }

    /** Forgets the pictures (the home page is gone). */
    public static void release() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
