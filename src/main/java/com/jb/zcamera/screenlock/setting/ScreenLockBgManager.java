/*
 * Keeps the chosen lock screen backgrounds as one newline-joined string of URIs in shared
 * preferences and reads them back as a list. Saving a new list also makes WallpaperManager reload.
 */
package com.jb.zcamera.screenlock.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.image.BitmapBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures the user chose as lock screen backgrounds, kept on the device.
 */
public class ScreenLockBgManager {

    /**
     * Same file name as LockerSettings uses, so both share one preferences file and only the keys
     * keep them apart.
     */
    private static final String PREFS = "locker_settings";
    private static final String KEY_BACKGROUNDS = "backgrounds";

    private static ScreenLockBgManager sInstance;

    public static synchronized ScreenLockBgManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenLockBgManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The pictures chosen in the gallery become the backgrounds, shown in turn. */
    public void setBackgrounds(List<BitmapBean> beans) {
        List<Uri> uris = new ArrayList<>();
        for (BitmapBean bean : beans) {
            uris.add(bean.mUri != null ? bean.mUri : Uri.fromFile(new File(bean.mPath)));
        }
        prefs().edit().putString(KEY_BACKGROUNDS, TextUtils.join("\n", uris)).apply();
        // reload steps on from the index left by the old list, e.g. an index of 2 with 2 new
        // entries gives 3 % 2 = 1.
        WallpaperManager.getInstance().reload();
    }

    public List<Uri> getBackgrounds() {
        List<Uri> uris = new ArrayList<>();
        String stored = prefs().getString(KEY_BACKGROUNDS, "");
        // An empty stored string splits into one empty element, which the isEmpty check drops, so
        // nothing stored gives an empty list.
        for (String uri : stored.split("\n")) {
            if (!uri.isEmpty()) {
                uris.add(Uri.parse(uri));
            }
        }
        return uris;
    }
}
