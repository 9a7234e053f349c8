/*
 * Reads the app's server-set values from a private SharedPreferences file through one lazily
 * created shared instance; each getter fetches the preferences again and returns the stored value
 * or a default.
 */
package com.jb.zcamera.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

/**
 * The app's switches and values that the server's configuration sets, kept on the device.
 */
public class ConfigManager {

    public static final String PREFS = "app_config";

    private static ConfigManager sInstance;

    /**
     * The synchronized method keeps two first calls from creating two instances.
     */
    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // Keys never written read as false.
        return prefs().getBoolean(key, false);
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }
}
