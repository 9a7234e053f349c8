package com.jb.zcamera.screenlock.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.jb.zcamera.CameraApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures the user chose as lock screen backgrounds, kept on the device.
 */
public class ScreenLockBgManager {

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

    public void setBackgroundUris(List<Uri> uris) {
        prefs().edit().putString(KEY_BACKGROUNDS, TextUtils.join("\n", uris)).apply();
        WallpaperManager.getInstance().reload();
    }

    public List<Uri> getBackgrounds() {
        List<Uri> uris = new ArrayList<>();
        String stored = prefs().getString(KEY_BACKGROUNDS, "");
        for (String uri : stored.split("\n")) {
            if (!uri.isEmpty()) {
                uris.add(Uri.parse(uri));
            }
        }
        return uris;
    }
}
