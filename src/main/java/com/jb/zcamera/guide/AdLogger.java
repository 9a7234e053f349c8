package com.jb.zcamera.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's openings that could carry an ad (no rating request instead); the ad service
 * reads the count to pace its ads.
 */
public class AdLogger {

    private static final String PREFS = "ad_logger";

    public static void show(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("openings", prefs.getInt("openings", 0) + 1).apply();
    }
}
