/*
 * Wraps android.util.Log so that every message goes out under the one tag ZCamera, with the
 * caller's tag put in front as "tag: message". The debug-level methods write only when isEnabled
 * allows it, while the info and error methods always write. The other short names simply forward
 * to debug, info or error.
 */
package com.jb.zcamera.log;

import android.util.Log;

/**
 * The app's log. Debug output is on when the tag {@value #TAG} is loggable at DEBUG
 * ({@code adb shell setprop log.tag.ZCamera DEBUG}); errors are always written.
 */
public class DebugLog {

    public static final String TAG = "ZCamera";

    public static boolean isEnabled() {
        // Uses the platform check for the ZCamera tag; the per-call tag passed to the other
        // methods plays no part in it.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static boolean isDebug() {
        return isEnabled();
    }

    public static boolean isDebugEnabled() {
        return isEnabled();
    }

    public static void debug(String tag, String message) {
        if (isEnabled()) {
            // Example: debug("Cam", "open") writes a DEBUG line tagged ZCamera with the text "Cam:
            // open".
            Log.d(TAG, tag + ": " + message);
        }
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    /**
     * Gated like debug, but it also passes the throwable so its stack trace is printed.
     */
    public static void log(String tag, String message, Throwable t) {
        if (isEnabled()) {
            Log.d(TAG, tag + ": " + message, t);
        }
    }

    public static void logDebug(String tag, String message) {
        debug(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(TAG, tag + ": " + message, t);
    }

    public static void error(String tag, String message) {
        // A null throwable makes Log.e print the message with no stack trace.
        error(tag, message, null);
    }

    public static void e(String tag, String message) {
        error(tag, message, null);
    }

    public static void e(String tag, String message, Throwable t) {
        error(tag, message, t);
    }

    public static void logError(String tag, String message) {
        error(tag, message, null);
    }
}
