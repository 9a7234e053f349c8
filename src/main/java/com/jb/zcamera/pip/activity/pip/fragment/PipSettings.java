/*
 * Reads a flag from the app's default shared preferences, where a key never written gives
 * defValue.
 */
package com.jb.zcamera.pip.activity.pip.fragment;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings of the PiP camera.
 */
public class PipSettings {

    /** The shutter sound. */
    public static final String KEY_SOUND_ON = "pip_sound_on";

    public static boolean getBoolean(String key, Context context, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }
}
