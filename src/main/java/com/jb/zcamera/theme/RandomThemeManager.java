package com.jb.zcamera.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The random theme: while it is on, each start of the app picks one of the colour groups at random
 * for the primary and emphasis colours.
 */
public class RandomThemeManager {

    private static final String PREFS = "theme_prefs";
    private static final String KEY_RANDOM = "random_theme";

    private static RandomThemeManager sInstance;

    private final Random random = new Random();

    public static synchronized RandomThemeManager getInstance() {
        if (sInstance == null) {
            sInstance = new RandomThemeManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isRandomThemeEnabled() {
        return prefs().getBoolean(KEY_RANDOM, false);
    }

    public void setRandomThemeEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_RANDOM, enabled).apply();
    }

    /** At the app's start: with the random theme on, applies a colour group picked at random. */
    public void applyRandomTheme() {
        if (!isRandomThemeEnabled()) {
            return;
        }
        List<Integer> primaries = new ArrayList<>(ThemeColorUtils.colorGroups.keySet());
        int primary = primaries.get(random.nextInt(primaries.size()));
        int[] emphasis = ThemeColorUtils.colorGroups.get(primary);
        ThemeManager.getInstance().setPrimaryColor(primary);
        ThemeManager.getInstance().setEmphasisColor(emphasis[random.nextInt(emphasis.length)]);
    }
}
