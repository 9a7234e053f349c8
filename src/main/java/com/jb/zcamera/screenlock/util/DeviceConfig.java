package com.jb.zcamera.screenlock.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen and system bar sizes the lock screen lays itself out with, read once from the device.
 */
public class DeviceConfig {

    /** 0 until {@link #init(Context)} has run, then 1. */
    public static int sInitState = 0;
    public static int screenWidth;
    public static int screenHeight;
    /** The height of the lock screen's background: the screen's. */
    public static int backgroundHeight;
    public static int statusBarHeight;
    private static int sNavBarHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        backgroundHeight = screenHeight;
        statusBarHeight = dimension(context, "status_bar_height");
        sNavBarHeight = dimension(context, "navigation_bar_height");
        sInitState = 1;
    }

    public static int screenHeight() {
        return screenHeight;
    }

    public static int navBarHeight() {
        return sNavBarHeight;
    }

    private static int dimension(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id != 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
