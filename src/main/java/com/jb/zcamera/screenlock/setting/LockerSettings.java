package com.jb.zcamera.screenlock.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.screenlock.util.LockerFlags;

/**
 * The lock screen's settings: its first-use tip (shown until the user answers it), its ad card
 * and its translucent system bars.
 */
public class LockerSettings {

    private static final String PREFS = "locker_settings";
    private static final String KEY_TIP_ENABLED = "tip_enabled";
    private static final String KEY_TIP_DISMISSED = "tip_dismissed";
    private static final String KEY_AD_DISABLED = "ad_disabled";

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isTranslucent() {
        return LockerFlags.translucentSysBar;
    }

    /** Whether the tip shows: enabled and not yet answered. */
    public static boolean isTipEnabled() {
        return prefs().getBoolean(KEY_TIP_ENABLED, true) && !prefs().getBoolean(KEY_TIP_DISMISSED, false);
    }

    public static void setTipEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_TIP_ENABLED, enabled).apply();
    }

    public static void setTipDismissed(boolean dismissed) {
        prefs().edit().putBoolean(KEY_TIP_DISMISSED, dismissed).apply();
    }

    public static boolean isAdDisabled() {
        return prefs().getBoolean(KEY_AD_DISABLED, false);
    }

    public static void setAdDisabled(boolean disabled) {
        prefs().edit().putBoolean(KEY_AD_DISABLED, disabled).apply();
    }
}
