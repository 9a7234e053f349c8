package com.jb.zcamera.rate;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

/**
 * Remembers when the user last went to the market from the app, so the rating request is not
 * shown right after, and how many pictures were saved.
 */
public class RateDialogHelper {

    private static final String PREFS = "rate_dialog";
    private static final String KEY_MARKET_VISIT = "market_visit_time";
    private static final String KEY_SAVE_COUNT = "save_count";

    public static void markMarketVisit() {
        CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_MARKET_VISIT, System.currentTimeMillis()).apply();
    }

    /** Counts a saved picture; the rating request waits for enough of them. */
    public static void recordSave() {
        SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_SAVE_COUNT, prefs.getInt(KEY_SAVE_COUNT, 0) + 1).apply();
    }
}
