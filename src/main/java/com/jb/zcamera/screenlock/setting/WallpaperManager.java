/*
 * A singleton that cycles through the backgrounds ScreenLockBgManager stores. Each reload rereads
 * the list, steps a round-robin index, decodes that URI into a bitmap and notifies the registered
 * listeners. The methods that touch its state are synchronized on the instance.
 */
package com.jb.zcamera.screenlock.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jb.zcamera.CameraApp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's background: each {@link #reload()} moves to the next of the chosen
 * backgrounds and tells the listeners; with none chosen the bitmap is null (the theme's default).
 */
public class WallpaperManager {

    public interface WallpaperListener {
        void onWallpaperChanged(Uri uri, Bitmap bitmap);
    }

    private static WallpaperManager sInstance;

    private final List<WallpaperListener> listeners = new ArrayList<>();
    /**
     * Starts at -1 so the first reload lands on index 0.
     */
    private int index = -1;
    private Uri uri;
    private Bitmap bitmap;

    public static synchronized WallpaperManager getInstance() {
        if (sInstance == null) {
            sInstance = new WallpaperManager();
        }
        return sInstance;
    }

    public synchronized Bitmap getBitmap() {
        // A null uri means nothing has loaded yet or the list was empty, so every call then
        // rereads the list; with none chosen it returns null.
        if (uri == null) {
            reload();
        }
        return bitmap;
    }

    public synchronized void reload() {
        List<Uri> backgrounds = ScreenLockBgManager.getInstance().getBackgrounds();
        // With no backgrounds the index is kept and no listener is called.
        if (backgrounds.isEmpty()) {
            uri = null;
            bitmap = null;
            return;
        }
        // The modulo wraps round: with 3 backgrounds the index goes 0, 1, 2, 0; with index 4 and a
        // list that shrank to 2 it gives 5 % 2 = 1.
        index = (index + 1) % backgrounds.size();
        uri = backgrounds.get(index);
        bitmap = decode(uri);
        // Iterating a copy lets a listener add or clear listeners during its callback without a
        // ConcurrentModificationException.
        for (WallpaperListener listener : new ArrayList<>(listeners)) {
            listener.onWallpaperChanged(uri, bitmap);
        }
    }

    private static Bitmap decode(Uri uri) {
        Context context = CameraApp.getApplication();
        // try-with-resources closes the stream; any exception while opening or decoding gives a
        // null bitmap, which listeners receive like any other.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void addListener(WallpaperListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListeners() {
        listeners.clear();
    }
}
