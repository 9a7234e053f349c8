/*
 * Holds one shared tracker that saves the product, order id and token of a subscription purchase
 * to preferences, and sends a purchase event to statistics flagged by whether the order id looks
 * like a store order.
 */
package com.jb.zcamera.vip.subscription;

import android.content.Context;
import android.text.TextUtils;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.background.pro.ProStatistics;

/**
 * Keeps the order of the last subscription bought and reports it.
 */
public class SubscriptionTracker {

    private static final String PREFS = "subscription_orders";

    private static SubscriptionTracker sInstance;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized SubscriptionTracker getInstance() {
        if (sInstance == null) {
            sInstance = new SubscriptionTracker();
        }
        return sInstance;
    }

    /** Store orders have ids of the form "GPA.1234-5678-9012-34567"; test orders have none. */
    public static boolean isValidOrderId(String orderId) {
        // Null or empty ids give false.
        return !TextUtils.isEmpty(orderId) && orderId.startsWith("GPA.");
    }

    public void recordPurchase(String sku, String orderId, String token) {
        // The keys are fixed, so each call overwrites the previous record and only the last
        // purchase is kept.
        CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("sku", sku).putString("order_id", orderId).putString("token", token).apply();
    }

    public void reportPurchase(String sku, String orderId, String token) {
        // The last argument is 1 for an id such as "GPA.1234-5678-9012-34567" and 0 for null or
        // any other form.
        ProStatistics.logPurchase("svip_order", sku, orderId, isValidOrderId(orderId) ? 1 : 0);
    }
}
