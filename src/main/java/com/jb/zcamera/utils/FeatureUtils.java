package com.jb.zcamera.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.jb.zcamera.CameraApp;

/**
 * Which parts of the screens this build shows.
 */
public class FeatureUtils {

    /** The settings' line above the theme store row goes with the store: hidden while the store is off. */
    public static boolean shouldHideLine() {
        return !ShareRecorder.isStoreEnabled();
    }

    /** Live filters while recording need OpenGL ES 2. */
    public static boolean isVideoFilterSupported() {
        ActivityManager am = (ActivityManager) CameraApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am != null ? am.getDeviceConfigurationInfo() : null;
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    /** Still pictures while recording, where the camera can take them. */
    public static boolean isVideoSnapshotDisabled() {
        return false;
    }

    /** The tip on the motion tab after the first clip. */
    public static boolean isMotionTipEnabled() {
        return true;
    }

    /** Printing goes through the system's print framework (API 19 and up). */
    public static boolean isPrintSupported() {
        return android.os.Build.VERSION.SDK_INT >= 19;
    }
}
