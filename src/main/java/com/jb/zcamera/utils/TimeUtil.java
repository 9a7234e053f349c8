package com.jb.zcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jb.zcamera.CameraApp;

/**
 * Times of the app's life on this device: its first start, and whether it came as an upgrade.
 */
public class TimeUtil {

    private static final String PREFS = "time_util";
    private static final String KEY_FIRST_START = "first_start_time";

    /** The time of the app's first start, recorded by the first call. */
    public static long getFirstStartTime() {
        SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long time = prefs.getLong(KEY_FIRST_START, 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            prefs.edit().putLong(KEY_FIRST_START, time).apply();
        }
        return time;
    }

    /** Whether this install updated an earlier version rather than being a fresh install. */
    public static boolean isUpgraded() {
        Context context = CameraApp.getApplication();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.lastUpdateTime > info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
