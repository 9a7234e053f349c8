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

    public static final String KEY_ENABLED = "svip_enabled";
    public static final String KEY_SALE = "svip_sale";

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

    /** Whether the paid offers (the subscription badge) are switched on by the configuration. */
    public boolean isEnabled() {
        return ConfigManager.getInstance().getBoolean(KEY_ENABLED);
    }

    /** Whether the subscription sale runs now, as the configuration says. */
    public boolean isSaleOn() {
        return ConfigManager.getInstance().getBoolean(KEY_SALE);
    }

    public boolean isDiscountEnabled() {
        return ConfigManager.getInstance().getBoolean(KEY_DISCOUNT);
    }
}
