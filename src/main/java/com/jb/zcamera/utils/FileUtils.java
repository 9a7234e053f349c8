package com.jb.zcamera.utils;

import java.io.File;

/**
 * The mark in a picture's file name telling it was saved without a watermark, so that editing it
 * again starts without one.
 */
public class FileUtils {

    /** What a no-watermark file's name ends with, before its extension. */
    public static final String NO_WATERMARK_MARK = "_nowm";

    /** {@code name} with the no-watermark mark before its extension. */
    public static String toNoWatermarkFileName(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return name + NO_WATERMARK_MARK;
        }
        return name.substring(0, dot) + NO_WATERMARK_MARK + name.substring(dot);
    }

    /** Whether the file at {@code path} bears the no-watermark mark. */
    public static boolean isNoWatermarkFile(String path) {
        if (path == null) {
            return false;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return (dot < 0 ? name : name.substring(0, dot)).endsWith(NO_WATERMARK_MARK);
    }
}
