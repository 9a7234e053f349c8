package com.jb.zcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

/**
 * Flags of the app kept in its preferences.
 */
public class ShareRecorder {

    private static final String PREFS = "share_recorder";
    /** The store entrance is a button beside the filter and scene lists, not their first item. */
    public static final String KEY_STORE_ENTRANCE_SEPARATE = "store_entrance_separate";

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True when the store opens from a button beside the lists: the lists then start with the
     * original filter (or first scene) at position 0; otherwise position 0 is the store item.
     */
    public static boolean isStoreEntranceSeparate() {
        return prefs().getBoolean(KEY_STORE_ENTRANCE_SEPARATE, false);
    }
}
