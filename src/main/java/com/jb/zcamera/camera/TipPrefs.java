/*
 * Keeps whether the tilt-shift tip is still to be shown as one boolean in the app's private
 * preferences file. A missing key reads as true, so the tip shows until it is turned off.
 */
package com.jb.zcamera.camera;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

/**
 * Which one-time tips of the camera page are still to be shown.
 */
public class TipPrefs {

    private static final String PREFS = "camera_tips";
    private static final String KEY_TILT_SHIFT = "tip_tilt_shift";

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isTiltShiftTipEnabled() {
        return prefs().getBoolean(KEY_TILT_SHIFT, true);
    }

    public static void setTiltShiftTipEnabled(boolean enabled) {
        // apply() writes to disk in the background; the new value is readable at once through the
        // same preferences.
        prefs().edit().putBoolean(KEY_TILT_SHIFT, enabled).apply();
    }
}
