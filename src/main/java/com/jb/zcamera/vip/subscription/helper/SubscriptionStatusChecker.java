/*
 * Sets up a fresh billing helper with the app key, queries the store's inventory and saves which
 * known subscription products it lists as owned. Setup and query run as two nested asynchronous
 * listeners; a failure at either step calls onFailure, a full answer calls onSuccess, and each
 * path calls the callback once.
 */
package com.jb.zcamera.vip.subscription.helper;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.iab.IabHelper;
import com.jb.zcamera.iab.IabResult;
import com.jb.zcamera.iab.Inventory;
import com.jb.zcamera.iab.Purchase;
import com.jb.zcamera.vip.BillingSecurity;
import com.jb.zcamera.vip.subscription.SubscriptionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the store again which subscriptions the user owns and saves the answer; success means the
 * store answered, whatever it owns.
 */
public class SubscriptionStatusChecker {

    /**
     * The seven subscription products that SkuTypes recognizes; a product left out here is never
     * saved as owned.
     */
    private static final String[] SKUS = {"com.jb.zcamera.subst.monthlyvip", "com.jb.zcamera.subst.yearlyvip",
            "com.jb.zcamera.subst.onsalevip", "com.jb.zcamera.subst.monthvip2", "com.jb.zcamera.subst.yearlyvip2",
            "com.jb.zcamera.subst.onsalevip2", "com.jb.zcamera.subst.season"};

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    public static void check(final Callback callback) {
        final IabHelper helper = new IabHelper(CameraApp.getApplication(), BillingSecurity.APP_KEY);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    helper.dispose();
                    callback.onFailure();
                    return;
                }
                helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        // Disposed before the result is examined, so both failure and success
                        // paths release the helper.
                        helper.dispose();
                        if (result.isFailure()) {
                            callback.onFailure();
                            return;
                        }
                        // One entry per product in SKUS; entries for products not owned are
                        // dropped by savePurchases when they are null.
                        List<Purchase> owned = new ArrayList<Purchase>();
                        for (String sku : SKUS) {
                            owned.add(inventory.getPurchase(sku));
                        }
                        // Replaces the whole owned set, so a subscription missing from this answer
                        // stops counting, and an answer with none owned leaves the set empty.
                        SubscriptionUtil.savePurchases(owned.toArray(new Purchase[0]));
                        callback.onSuccess();
                    }
                });
            }
        });
    }
}
