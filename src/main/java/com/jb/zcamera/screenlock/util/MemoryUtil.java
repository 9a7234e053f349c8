package com.jb.zcamera.screenlock.util;

/**
 * Frees memory after an allocation failed.
 */
public class MemoryUtil {

    public static void trimMemory() {
        System.gc();
    }
}
