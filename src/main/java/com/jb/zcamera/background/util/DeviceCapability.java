package com.jb.zcamera.background.util;

import android.app.ActivityManager;
import android.content.Context;

import com.jb.zcamera.CameraApp;

/**
 * Whether the device is a low-memory one, where lighter layouts and effects are used.
 */
public class DeviceCapability {

    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) CameraApp.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }
}
