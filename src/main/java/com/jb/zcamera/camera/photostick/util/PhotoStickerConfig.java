package com.jb.zcamera.camera.photostick.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.filterstore.utils.HttpUtil;

/**
 * The list of photo stickers the server offers. It is fetched at most every few hours and kept as
 * the server sent it (a JSON array of stickers: id, name, packagename, entrance, icon, preview,
 * downloadurl, version) under {@value #KEY_DATA}.
 */
public class PhotoStickerConfig {

    public static final String KEY_DATA = "photosticker_req_data";

    private static final String PREFS = "photo_sticker_config";

    private static final String KEY_TIME = "photosticker_req_time";

    private static final long REFRESH_INTERVAL = 8 * 60 * 60 * 1000L;

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True when nothing is kept yet or what is kept is older than the refresh interval. */
    public static boolean needRequest() {
        SharedPreferences prefs = prefs();
        long age = System.currentTimeMillis() - prefs.getLong(KEY_TIME, 0);
        return !prefs.contains(KEY_DATA) || age < 0 || age > REFRESH_INTERVAL;
    }

    /**
     * Fetches the list and keeps it; the handler then gets what 200, or 404 when the server gave
     * nothing (the kept list stays).
     */
    public static void request(final Handler handler) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                String body = HttpUtil.post("/sticker/photo");
                if (body != null) {
                    prefs().edit().putString(KEY_DATA, body)
                            .putLong(KEY_TIME, System.currentTimeMillis()).commit();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(body != null ? 200 : 404);
                }
            }
        });
    }

    /** A kept value, "" when there is none. */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }
}
