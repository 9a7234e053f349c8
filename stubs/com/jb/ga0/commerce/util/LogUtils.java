package com.jb.ga0.commerce.util;

import android.util.Log;

/**
 * Stand-in for the ad SDK's log: writes to the Android log.
 */
public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
