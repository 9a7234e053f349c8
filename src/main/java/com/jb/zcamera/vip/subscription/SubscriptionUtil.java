package com.jb.zcamera.vip.subscription;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.iab.Purchase;
import com.jb.zcamera.vip.VipStatus;

import java.util.HashSet;
import java.util.Set;

/**
 * The subscriptions the user owns, as the last verified inventory or purchase reported them, and
 * the VIP state that follows from them.
 */
public class SubscriptionUtil {

    private static final String PREFS = "subscription";
    private static final String KEY_OWNED_SKUS = "owned_skus";
    private static final String KEY_PURCHASED_SKU = "purchased_sku";

    /**
     * Replaces the owned subscriptions with the given ones; null entries are subscriptions not
     * owned.
     */
    public static void savePurchases(Purchase... purchases) {
        Set<String> skus = new HashSet<String>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase != null) {
                    skus.add(purchase.getSku());
                }
            }
        }
        prefs().edit().putStringSet(KEY_OWNED_SKUS, skus).apply();
    }

    /** An owned subscription. */
    public static boolean isSubscribed() {
        return !prefs().getStringSet(KEY_OWNED_SKUS, new HashSet<String>()).isEmpty();
    }

    /** Subscribers are super VIPs. */
    public static boolean isSVip() {
        return isSubscribed();
    }

    /** A subscription, or the VIP bought once or confirmed by the server. */
    public static boolean isVip() {
        return isSubscribed() || VipStatus.isVip();
    }

    /** The plan the user last bought. */
    public static void savePurchasedSku(String sku) {
        prefs().edit().putString(KEY_PURCHASED_SKU, sku).apply();
    }

    public static String getPurchasedSku() {
        return prefs().getString(KEY_PURCHASED_SKU, null);
    }

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
