/*
 * A per-activity purchase helper. purchase lazily creates one InappPurchaser, handleActivityResult
 * forwards billing results to it, and release drops it so the next purchase starts with a new one.
 * The listener list is static, so listeners registered anywhere hear purchases started from any
 * instance.
 */
package com.jb.zcamera.extra.util;

import android.app.Activity;
import android.content.Intent;

import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.purchase.PurchaseDialog;
import com.jb.zcamera.vip.InappPurchaser;
import com.jb.zcamera.vip.PurchaseItem;

import java.util.ArrayList;

/**
 * Buys one store item through in-app billing (product id = the item's package name). The item is
 * recorded as bought only when billing confirms it (signed purchase data, or already owned); then
 * the install listeners and the purchase dialog's result listeners are told.
 */
public class ExtraPayManager {

    /** Told how the purchase of a store item ended. */
    public interface InstallListener {
        void onPurchaseResult(boolean success, StoreItem item);
    }

    private static final ArrayList<InstallListener> sListeners = new ArrayList<InstallListener>();

    private final Activity activity;
    /**
     * Null until the first purchase, and null again after release.
     */
    private InappPurchaser purchaser;

    public ExtraPayManager(Activity activity) {
        this.activity = activity;
    }

    public void purchase(final StoreItem item) {
        if (purchaser == null) {
            purchaser = new InappPurchaser(activity);
        }
        final String sku = item.getPackageName();
        PurchaseItem purchaseItem = new PurchaseItem(sku);
        purchaseItem.setPurchaseListener(new PurchaseItem.PurchaseItemListener() {
            @Override
            public void onPurchased(String productId, String purchaseData, String signature) {
                // Records ownership as soon as billing reports signed purchase data. The later
                // owned result records it again, which is harmless because the purchased set
                // ignores a duplicate name.
                ExtraManager.getInstance().addPurchased(sku);
            }
        });
        purchaser.setPurchaseItem(purchaseItem);
        purchaser.purchase(new InappPurchaser.PurchaseCallback() {
            @Override
            public void onResult(boolean owned) {
                if (owned) {
                    ExtraManager.getInstance().addPurchased(sku);
                    item.setBought(true);
                }
                // Listeners also hear failures, with success false and the item left unmarked.
                notifyListeners(owned, item);
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the first purchase or after release are dropped.
        if (purchaser != null) {
            purchaser.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        if (purchaser != null) {
            purchaser.release();
            purchaser = null;
        }
    }

    public static synchronized void addInstallListener(InstallListener listener) {
        // Null, and a listener already present, are ignored, so each registered listener is told
        // once per result.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeInstallListener(InstallListener listener) {
        sListeners.remove(listener);
    }

    private static void notifyListeners(boolean success, StoreItem item) {
        ArrayList<InstallListener> listeners;
        synchronized (ExtraPayManager.class) {
            // The copy is taken under the class lock and notified outside it, so a listener may
            // add or remove listeners during its callback without disturbing the loop.
            listeners = new ArrayList<InstallListener>(sListeners);
        }
        for (InstallListener listener : listeners) {
            listener.onPurchaseResult(success, item);
        }
        // The purchase dialog is told after all install listeners.
        PurchaseDialog.notifyResult(success, item);
    }
}
