package com.jb.zcamera.buychannel;

import com.jb.zcamera.config.ConfigManager;

/**
 * Where this install came from (its buy channel) and the configuration that depends on it.
 */
public class AdConfig {

    public static final String KEY_BUY_CHANNEL = "buy_channel";
    public static final String KEY_LOCKER_SWITCH_HIDDEN = "locker_switch_hidden";

    /** The install's buy channel; an install with no known source is organic. */
    public static String getBuyChannel() {
        return ConfigManager.getInstance().getString(KEY_BUY_CHANNEL, "organic");
    }

    /** Whether the configuration hides the charge locker's on/off switch from the user. */
    public static boolean isLockerSwitchHidden() {
        return ConfigManager.getInstance().getBoolean(KEY_LOCKER_SWITCH_HIDDEN);
    }
}
