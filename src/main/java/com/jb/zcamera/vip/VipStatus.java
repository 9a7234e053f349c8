package com.jb.zcamera.vip;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.utils.PaymentUtil;

/**
 * What the user owns outside subscriptions: the one-time combo items granted after a verified
 * in-app purchase (VIP, no ads, all filters) and the VIP the server confirmed for an account.
 * Nothing is owned until one of those grants records it.
 */
public class VipStatus {

    private static final String PREFS = "vip_status";
    private static final String KEY_VIP = "combo_vip";
    private static final String KEY_ADS_REMOVED = "ads_removed";
    private static final String KEY_FILTER_PURCHASED = "filter_purchased";

    /** Level sent to the servers: 0 for a free user, 1 for a VIP. */
    public static int getLevel() {
        return PaymentUtil.isVip() ? 1 : 0;
    }

    /** VIP bought as the combo item or confirmed by the server. */
    public static boolean isVip() {
        return prefs().getBoolean(KEY_VIP, false);
    }

    /** The no-ads item is owned, alone or through VIP. */
    public static boolean isAdsRemoved() {
        return isVip() || prefs().getBoolean(KEY_ADS_REMOVED, false);
    }

    /** The all-filters item is owned, alone or through VIP. */
    public static boolean isFilterPurchased() {
        return isVip() || prefs().getBoolean(KEY_FILTER_PURCHASED, false);
    }

    public static void setVip(boolean vip) {
        prefs().edit().putBoolean(KEY_VIP, vip).apply();
    }

    public static void setAdsRemoved(boolean removed) {
        prefs().edit().putBoolean(KEY_ADS_REMOVED, removed).apply();
    }

    public static void setFilterPurchased(boolean purchased) {
        prefs().edit().putBoolean(KEY_FILTER_PURCHASED, purchased).apply();
    }

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
