package com.jb.zcamera.rate;

import android.content.Context;

import com.jb.zcamera.CameraApp;

/**
 * Remembers when the user last went to the market from the app, so the rating request is not
 * shown right after.
 */
public class RateDialogHelper {

    private static final String PREFS = "rate_dialog";
    private static final String KEY_MARKET_VISIT = "market_visit_time";

    public static void markMarketVisit() {
        CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_MARKET_VISIT, System.currentTimeMillis()).apply();
    }
}
