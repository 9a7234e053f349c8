package com.jb.zcamera.utils;

import android.preference.PreferenceManager;

import com.jb.zcamera.CameraApp;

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

    /**
     * Whether a picture saved outside the editor gets the chosen watermark burned in: the
     * editor's choice ({@code pref_watermark_id}, 1 until the user picks) is not "none" (0).
     */
    public static boolean needsProcessing() {
        return getProcessingOption() != 0;
    }

    /** The chosen watermark, numbered as the editor's watermark bar numbers them (0 none). */
    public static int getProcessingOption() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication())
                .getInt("pref_watermark_id", 1);
    }

    /**
     * The name of a picture saved with its watermark burned in: marked, so that editing it again
     * starts without adding a second one.
     */
    public static String getProcessedFileName(String name) {
        return toNoWatermarkFileName(name);
    }
}
