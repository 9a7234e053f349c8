package com.jb.zcamera.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

/**
 * The ad settings the ad configuration sets on the device. Without one, the defaults hold:
 * pop-up ads have a close button, not a "super link" corner.
 */
public class AdConfig {

    private static final String PREFS = "ad_config";
    private static final String KEY_SUPER_LINK = "super_link";
    private static final String KEY_CLOSE_BUTTON_DISABLED = "close_button_disabled";

    /** The corner of a pop-up ad is a link to the ad instead of a close button. */
    public static boolean isSuperLinkEnabled() {
        return prefs().getBoolean(KEY_SUPER_LINK, false);
    }

    /** The filter download dialog shows no close button. */
    public static boolean isCloseButtonDisabled() {
        return prefs().getBoolean(KEY_CLOSE_BUTTON_DISABLED, false);
    }

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
