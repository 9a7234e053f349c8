package com.jb.zcamera.background;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

/**
 * Switches of the camera page that the app's configuration may set: paging from the camera by an
 * edge drag, stepping filters by a swipe, and the sticker entry (its animation and icon).
 */
public class BackgroundConfig {

    private static final String PREFS = "background_config";

    private static BackgroundConfig instance;

    public static synchronized BackgroundConfig getInstance() {
        if (instance == null) {
            instance = new BackgroundConfig();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The camera page leaves paging to edge drags. */
    public boolean isEnabled() {
        return prefs().getBoolean("edge_drag", true);
    }

    public boolean isSwipeSwitchEnabled() {
        return prefs().getBoolean("swipe_switch", true);
    }

    /** The sticker entry is shown and animated. */
    public boolean isStickerEntryEnabled() {
        return prefs().getBoolean("sticker_entry", true);
    }

    /** The sticker entry uses its second icon. */
    public boolean isStickerIconVariant() {
        return prefs().getBoolean("sticker_icon_variant", false);
    }
}
