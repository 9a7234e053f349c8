package com.jb.zcamera.utils;

/**
 * Which parts of the screens this build shows.
 */
public class FeatureUtils {

    /** The settings' line above the theme store row goes with the store: hidden while the store is off. */
    public static boolean shouldHideLine() {
        return !ShareRecorder.isStoreEnabled();
    }
}
