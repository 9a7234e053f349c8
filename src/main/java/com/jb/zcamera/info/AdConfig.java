package com.jb.zcamera.info;

import com.jb.zcamera.config.ConfigManager;

/**
 * The version of the configuration the server last sent, shown on the About screen.
 */
public class AdConfig {

    public static final String KEY_CONFIG_VERSION = "config_version";

    public static String getConfigValue() {
        return String.valueOf(ConfigManager.getInstance().getInt(KEY_CONFIG_VERSION, 0));
    }
}
