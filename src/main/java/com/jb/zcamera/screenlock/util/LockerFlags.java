package com.jb.zcamera.screenlock.util;

import android.os.Build;

/**
 * What the device lets the lock screen do.
 */
public class LockerFlags {

    /** Whether the status and navigation bars can be drawn translucent over the lock screen (4.4+). */
    public static boolean translucentSysBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}
