package com.jb.zcamera.channel;

import com.jb.zcamera.config.ConfigManager;

/**
 * The channel this build is published on, and the rules that differ by channel.
 */
public class ChannelUtil {

    /** The market channel this build is published on. */
    public static final String CHANNEL = "200";

    public static final String KEY_DELAY_START = "locker_delay_start";

    public static String getChannel() {
        return CHANNEL;
    }

    /**
     * Whether the charge locker waits for the configured hours after the first start (see
     * ChargeConfig) instead of starting at once.
     */
    public static boolean needDelayStart() {
        return ConfigManager.getInstance().getBoolean(KEY_DELAY_START);
    }
}
