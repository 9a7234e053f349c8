package com.jb.zcamera.extra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

/**
 * The editor's guide: whether it is still to be shown, and the step it is at.
 */
public class EditPrefs {

    private static final String PREFS = "edit_prefs";
    private static final String KEY_GUIDE_STEP = "guide_step";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True while the guide is to be shown. */
    public static boolean hasPendingGuide() {
        return prefs().getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public static int getGuideStep() {
        return prefs().getInt(KEY_GUIDE_STEP, 0);
    }

    /** False takes the guide off. */
    public static void setGuideShown(boolean shown) {
        prefs().edit().putBoolean(KEY_GUIDE_SHOWN, shown).apply();
    }

    private static final String KEY_NEW_CONTENT = "new_content";
    private static final String KEY_NEW_CONTENT_TYPE = "new_content_type";

    /** True while the store has new content the user has not seen (a red dot on its tab). */
    public static boolean hasNewContent() {
        return prefs().getBoolean(KEY_NEW_CONTENT, false);
    }

    /** The store page of the new content (0 filters, 1 stickers, 2 themes, 3 PiP templates). */
    public static int getNewContentType() {
        return prefs().getInt(KEY_NEW_CONTENT_TYPE, -1);
    }

    public static void setHasNewContent(boolean hasNew) {
        prefs().edit().putBoolean(KEY_NEW_CONTENT, hasNew).apply();
    }
}
