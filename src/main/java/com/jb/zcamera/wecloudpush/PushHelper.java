package com.jb.zcamera.wecloudpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records the screens the user reaches ("1" the camera), so notifications that would lead there
 * again are not sent the same day.
 */
public class PushHelper {

    private static final String PREFS = "push_helper";

    public static void notifyEvent(Context context, String event) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putLong("event_" + event, System.currentTimeMillis()).apply();
    }
}
