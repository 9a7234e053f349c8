package com.jb.zcamera.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

/**
 * Counts the ads shown, per ad module (the ad SDK's id of an ad position).
 */
public class AdControl {

    private static final String PREFS = "ad_control";
    private static final String KEY_SHOWN = "shown_";

    private static AdControl instance;

    private AdControl() {
    }

    public static synchronized AdControl getInstance() {
        if (instance == null) {
            instance = new AdControl();
        }
        return instance;
    }

    /** Whether ads of the module may show: while ads are on. */
    public boolean isEnabled(int moduleId) {
        return AdSwitch.isEnabled();
    }

    /** An ad of the module was shown. */
    public void trackEvent(int moduleId) {
        SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_SHOWN + moduleId, prefs.getInt(KEY_SHOWN + moduleId, 0) + 1).apply();
    }
}
