package com.jb.zcamera.charge;

import com.jb.zcamera.config.ConfigManager;

/**
 * The charge locker's configuration: how many hours after the first start it may begin (0 at
 * once, a negative number never).
 */
public class ChargeConfig {

    public static final String KEY_HOURS = "charge_locker_hours";

    /** Whether the subscription page offers the discounted yearly plan. */
    public static final String KEY_DISCOUNT = "svip_discount";

    private static ChargeConfig sInstance;

    public static synchronized ChargeConfig getInstance() {
        if (sInstance == null) {
            sInstance = new ChargeConfig();
        }
        return sInstance;
    }

    public int getHours() {
        return ConfigManager.getInstance().getInt(KEY_HOURS, 0);
    }

    public boolean isDiscountEnabled() {
        return ConfigManager.getInstance().getBoolean(KEY_DISCOUNT);
    }
}
