package com.jb.zcamera.screenlock.util;

import com.jb.zcamera.log.DebugLog;

/**
 * The lock screen's log, written to the app's log.
 */
public class LockerLog {

    public static void log(String tag, String message) {
        DebugLog.debug(tag, message);
    }

    public static void debug(String tag, String message) {
        DebugLog.debug(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        DebugLog.error(tag, message, t);
    }
}
