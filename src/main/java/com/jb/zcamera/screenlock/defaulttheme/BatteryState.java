package com.jb.zcamera.screenlock.defaulttheme;

import android.os.BatteryManager;

import java.util.Map;

/**
 * The default lock screen's shared state: its size, the system bars and the battery, set from the
 * configuration the lock screen manager builds and from its battery events.
 */
public class BatteryState {

    public static int sContentWidth;
    public static int sContentHeight;
    /** Space kept free at the bottom for the navigation bar. */
    public static int sBottomOffset;
    /** A {@link BatteryManager} status, e.g. {@link BatteryManager#BATTERY_STATUS_CHARGING}. */
    public static int sBatteryState;
    /** Battery level in percent. */
    public static int sBatteryLevel;
    public static int statusBarHeight;
    public static int navBarHeight;
    /** Whether passing the unlock threshold vibrates. */
    public static boolean unlockFeedbackEnabled;

    public static void init(Map<String, Object> params) {
        sContentWidth = intValue(params, "screenwidth");
        sContentHeight = intValue(params, "screenheight");
        statusBarHeight = intValue(params, "statusbarheight");
        navBarHeight = intValue(params, "navbarheight");
        sBottomOffset = navBarHeight;
        sBatteryState = intValue(params, "batterystate");
        sBatteryLevel = intValue(params, "batterylevel");
        unlockFeedbackEnabled = Boolean.TRUE.equals(params.get("isquake"));
    }

    private static int intValue(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public static boolean isCharging() {
        return sBatteryState == BatteryManager.BATTERY_STATUS_CHARGING
                || sBatteryState == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** The lock screen's ad card shows while the phone charges. */
    public static boolean shouldShowAd() {
        return isCharging();
    }
}
