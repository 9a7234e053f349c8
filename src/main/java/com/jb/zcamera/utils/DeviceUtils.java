package com.jb.zcamera.utils;

import com.jb.zcamera.config.ConfigManager;

/**
 * Device- and configuration-dependent offers.
 */
public class DeviceUtils {

    /** Whether the VIP combo is on sale now, as the app's configuration says. */
    public static boolean isSaleActive() {
        return ConfigManager.getInstance().getBoolean("combo_sale");
    }
}
