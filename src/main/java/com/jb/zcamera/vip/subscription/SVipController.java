/*
 * Runs subscription billing for one activity. startSetup creates the billing helper, registers a
 * receiver for purchase updates and queries inventory for seven subscription SKUs. The inventory
 * listener picks one details/purchase pair for each tier (monthly, yearly, on-sale, season), then
 * rebuilds the SubscriptionInfo objects and pushes them to the SubsChangeListener. A purchase
 * starts in handlePurchaseOutcome, and its result returns through handleActivityResult to the
 * purchase listener. SVipCallback receives loading, availability, purchase and error events.
 * startSetup must come first, because launchPurchaseFlow and dispose use iabHelper directly.
 */
package com.jb.zcamera.vip.subscription;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.locker.ChargeLockerManager;
import com.jb.zcamera.iab.IabBroadcastReceiver;
import com.jb.zcamera.iab.IabHelper;
import com.jb.zcamera.iab.IabResult;
import com.jb.zcamera.iab.Inventory;
import com.jb.zcamera.iab.Purchase;
import com.jb.zcamera.iab.SkuDetails;
import com.jb.zcamera.log.DebugLog;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.List;

public class SVipController implements IabBroadcastReceiver.BroadcastListener {
    static final String TAG = "SVipController";
    private Activity activity;
    private SVipCallback callback;

    /**
     * Rebuilt together by updateSubscriptions from the matching details and purchase fields.
     */
    private SubscriptionInfo monthlySubscription;
    private SubscriptionInfo yearlySubscription;
    private SubscriptionInfo onSaleSubscription;
    private SubscriptionInfo seasonSubscription;
    private SubsChangeListener subsListener;

    // The helper object
    private IabHelper iabHelper;

    // Provides purchase notification while this app is running
    private IabBroadcastReceiver broadcastReceiver;

    /**
     * Written only by setUiEnabled, which stores the latest availability.
     */
    private boolean enabled;

    /**
     * When non-empty at a successful purchase, it is stored through
     * SubscriptionUtil.savePurchasedSku.
     */
    private String pendingSku;

    /**
     * Filled from the inventory query; a null here makes the whole UI unavailable.
     */
    private SkuDetails monthlyDetails;
    private SkuDetails yearlyDetails;
    private SkuDetails onSaleDetails;
    private SkuDetails seasonDetails;
    /**
     * Null means the tier is not owned. After a successful purchase, at most one of these four is
     * non-null.
     */
    private Purchase monthlyPurchase;
    private Purchase yearlyPurchase;
    private Purchase onSalePurchase;
    private Purchase seasonPurchase;

    private String[] skuList = null;

    /**
     * Passed through to setUiEnabled, where the value 15 suppresses the unavailability toast.
     */
    private int entrance;

    /**
     * Only stores references; no billing work happens until startSetup.
     */
    public SVipController(Activity activity, SVipCallback callback, int entrance) {
        this.activity = activity;
        this.callback = callback;
        this.entrance = entrance;
    }

    /**
     * A null callback simply drops the loading state.
     */
    private void toggleLoading(boolean loading) {
        if (callback != null) {
            callback.setLoading(loading);
        }
    }

    public void startSetup() {
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        // Every other use of iabHelper depends on this assignment, and dispose sets it back to
        // null.
        iabHelper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // debug logging stays off
        iabHelper.enableDebugLogging(false);

        // Start setup; the listener is called once setup completes.
        Log.d(TAG, "Starting setup.");
        // The loading state stays on until the inventory result or a setup failure turns it off.
        toggleLoading(true);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup, or a device without subscription support, disables the UI and
                // returns before the receiver is registered or inventory is queried.
                if (!result.isSuccess() || iabHelper.subscriptionsSupported() == false) {
                    // Setup failed or subscriptions are not supported.
                    logError("Problem setting up in-app billing: " + result);
                    toggleLoading(false);
                    setUiEnabled(false);
                    return;
                }
                if (iabHelper == null)
                    return;
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                synchronized (SVipController.this) {
                    // Listen for purchase updates from Google Play.
                    broadcastReceiver = new IabBroadcastReceiver(SVipController.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    activity.registerReceiver(broadcastReceiver, broadcastFilter);
                }
                Log.d(TAG, "Setup successful. Querying inventory.");

                // The initial capacity of 3 is only a hint; the list grows to hold all seven SKUs.
                List<String> list = new ArrayList<String>(3);
                list.add("com.jb.zcamera.subst.monthlyvip");
                list.add("com.jb.zcamera.subst.yearlyvip");
                list.add("com.jb.zcamera.subst.onsalevip");
                list.add("com.jb.zcamera.subst.monthvip2");
                list.add("com.jb.zcamera.subst.yearlyvip2");
                list.add("com.jb.zcamera.subst.onsalevip2");
                list.add("com.jb.zcamera.subst.season");
                // The first argument asks for SKU details too, which the listener later reads with
                // getSkuDetails.
                iabHelper.queryInventoryAsync(true, list, inventoryListener);
            }
        });
    }

    // A purchase is accepted only if it carries the expected developer payload.
    private boolean verifyPurchase(Purchase purchase) {
        // Compares against the same literal that launchPurchaseFlow sends as payload. Calling
        // equals on the literal makes a null payload return false rather than throw.
        return "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ".equals(purchase.getDeveloperPayload());
    }

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Handles both the first query from startSetup and re-queries from onBroadcastReceived.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) {
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                logError("Failed to query inventory: " + result);
                toggleLoading(false);
                setUiEnabled(false);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Each lookup can be null; the code below treats null as not owned.
            Purchase monthlyPlusItem = inventory.getPurchase("com.jb.zcamera.subst.monthlyvip");
            Purchase yearPlusItem = inventory.getPurchase("com.jb.zcamera.subst.yearlyvip");
            Purchase onetimePlusItem = inventory.getPurchase("com.jb.zcamera.subst.onsalevip");
            Purchase monthlyPlusTestItem = inventory.getPurchase("com.jb.zcamera.subst.monthvip2");
            Purchase yearPlusTestItem = inventory.getPurchase("com.jb.zcamera.subst.yearlyvip2");
            Purchase onetimePlusTestItem = inventory.getPurchase("com.jb.zcamera.subst.onsalevip2");
            Purchase seasonPlusTestItem = inventory.getPurchase("com.jb.zcamera.subst.season");
            // Monthly prefers the "2" SKU when it is owned, while yearly and on-sale prefer the
            // plain SKU. Example: if only yearlyvip2 is owned, yearPlusItem is null, so yearly
            // details and purchase both come from yearlyvip2. If nothing is owned, details come
            // from monthlyvip, yearlyvip2 and onsalevip2, with null purchases.
            if (monthlyPlusTestItem != null) {
                monthlyDetails = inventory.getSkuDetails("com.jb.zcamera.subst.monthvip2");
                monthlyPurchase = monthlyPlusTestItem;
            } else {
                monthlyDetails = inventory.getSkuDetails("com.jb.zcamera.subst.monthlyvip");
                monthlyPurchase = monthlyPlusItem;
            }
            if (yearPlusItem != null) {
                yearlyDetails = inventory.getSkuDetails("com.jb.zcamera.subst.yearlyvip");
                yearlyPurchase = yearPlusItem;
            } else {
                yearlyDetails = inventory.getSkuDetails("com.jb.zcamera.subst.yearlyvip2");
                yearlyPurchase = yearPlusTestItem;
            }

            if (onetimePlusItem != null) {
                onSaleDetails =  inventory.getSkuDetails("com.jb.zcamera.subst.onsalevip") ;
                onSalePurchase = onetimePlusItem;
            } else {
                onSaleDetails = inventory.getSkuDetails("com.jb.zcamera.subst.onsalevip2");
                onSalePurchase = onetimePlusTestItem;
            }

            // Season has a single SKU, so it needs no fallback.
            seasonDetails = inventory.getSkuDetails("com.jb.zcamera.subst.season");
            seasonPurchase = seasonPlusTestItem;

            // Saves all seven raw lookups, not the four chosen pairs.
            SubscriptionUtil.savePurchases(monthlyPlusItem, yearPlusItem, onetimePlusItem, monthlyPlusTestItem, yearPlusTestItem, onetimePlusTestItem, seasonPlusTestItem);

            // Purchases are already saved at this point, but one missing tier's details is enough
            // to disable the UI.
            if (null == monthlyDetails || null == yearlyDetails || null == onSaleDetails || null == seasonDetails) {
                toggleLoading(false);
                setUiEnabled(false);
                return;
            }

            toggleLoading(false);
            setUiEnabled(true);

            // Runs only after the UI is enabled, so the listener receives complete details.
            updateSubscriptions();

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Reached via handleActivityResult once the flow started in launchPurchaseFlow ends.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (iabHelper == null) {
                return;
            }

            if (result.isFailure()) {
                logError("Error purchasing: " + result);
                toggleLoading(false);
                // A null sku marks a billing failure. The check below passes the real SKU when the
                // payload does not match.
                notifyError(null);
                return;
            }

            if (!verifyPurchase(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                toggleLoading(false);
                notifyError(purchase.getSku());
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (!TextUtils.isEmpty(pendingSku)) {
                SubscriptionUtil.savePurchasedSku(pendingSku);
            }

            // The bought tier keeps the purchase and the other three are cleared. A SKU that
            // matches none of the four checks leaves all fields unchanged.
            if (SkuTypes.isMonthly(purchase.getSku())) {
                monthlyPurchase = purchase;
                yearlyPurchase = null;
                onSalePurchase = null;
                seasonPurchase = null;
            } else if (SkuTypes.isRegularYearly(purchase.getSku())) {
                monthlyPurchase = null;
                yearlyPurchase = purchase;
                onSalePurchase = null;
                seasonPurchase = null;
            } else if (SkuTypes.isOnSaleYearly(purchase.getSku())) {
                monthlyPurchase = null;
                yearlyPurchase = null;
                onSalePurchase = purchase;
                seasonPurchase = null;
            } else if (SkuTypes.isSeason(purchase.getSku())) {
                monthlyPurchase = null;
                yearlyPurchase = null;
                onSalePurchase = null;
                seasonPurchase = purchase;
            }

            // The purchase is recorded before the tier state is saved and reported after it.
            SubscriptionTracker.getInstance().recordPurchase(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken());
            // This four-argument save stores the current tier state, unlike the seven-argument
            // save in the inventory listener.
            SubscriptionUtil.savePurchases(monthlyPurchase, yearlyPurchase, onSalePurchase, seasonPurchase);
            SubscriptionTracker.getInstance().reportPurchase(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken());

            ChargeLockerManager.getInstance().onVipPurchased();
            AdManager.getInstance().onVipPurchased(CameraApp.getApplication());

            updateSubscriptions();

            toggleLoading(false);
            // The success flag comes from validating the order id, not from the billing result.
            notifyPurchaseOutcome(purchase.getSku(), SubscriptionTracker.isValidOrderId(purchase.getOrderId()));
        }
    };

    /**
     * When svip is false, the flow is never launched; the user sees a toast and the callback
     * receives onError with the SKU.
     */
    public void handlePurchaseOutcome(String sku, boolean svip) {
        if (svip) {
            launchPurchaseFlow(sku);
        } else {
            Toast.makeText(activity, R.string.rr, Toast.LENGTH_LONG).show();

            notifyError(sku);
        }
    }

    private void launchPurchaseFlow(String sku) {
        // Blocks switching between regular yearly and on-sale yearly in either direction. Example:
        // owning on-sale and choosing a regular yearly SKU gives onError(sku) and no flow.
        if ((onSalePurchase != null && SkuTypes.isRegularYearly(sku)) || (yearlyPurchase != null && SkuTypes.isOnSaleYearly(sku))) {
            notifyError(sku);
            return;
        }

        // Collects each owned tier whose SKU differs from the target and passes it to the helper
        // with the new SKU. Example: owning monthly and buying season gives oldSkus = [monthly
        // SKU].
        final List<String> oldSkus = new ArrayList<String>();
        if (onSalePurchase != null && !sku.equals(onSalePurchase.getSku())) {
            oldSkus.add(onSalePurchase.getSku());
        }
        if (yearlyPurchase != null && !sku.equals(yearlyPurchase.getSku())) {
            oldSkus.add(yearlyPurchase.getSku());
        }
        if (monthlyPurchase != null && !sku.equals(monthlyPurchase.getSku())) {
            oldSkus.add(monthlyPurchase.getSku());
        }
        if (seasonPurchase != null && !sku.equals(seasonPurchase.getSku())) {
            oldSkus.add(seasonPurchase.getSku());
        }

        try {
            // Request code 10001 travels back through handleActivityResult. If this call throws,
            // the error is only logged and no callback is notified.
            iabHelper.launchPurchaseFlow(activity, sku, "subs", oldSkus,
                    10001, purchaseListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
        } catch (Throwable e) {
            DebugLog.error(TAG, "", e);
        }
    }

    private void notifyPurchaseOutcome(String sku, boolean svip) {
        if (callback != null) {
            callback.onPurchaseResult(sku, svip);
        }
    }

    private void notifyError(String sku) {
        if (callback != null) {
            callback.onError(sku);
        }
    }

    void logError(String msg) {
        Log.e(TAG, "**** Error: " + msg);
    }

    /**
     * Returns false when setup never ran or dispose has run; otherwise the helper decides whether
     * the result belongs to it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabHelper == null) {
            return false;
        }

        // Pass on the activity result to the helper for handling
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nulling iabHelper afterwards makes pending inventory and purchase listeners return early.
     */
    public void dispose() {
        try {
            synchronized (this) {
                // The lock is shared with the setup listener's registration block, and the null
                // check makes a second dispose skip the unregister.
                if (broadcastReceiver != null) {
                    activity.unregisterReceiver(broadcastReceiver);
                    broadcastReceiver = null;
                }
            }
        } catch (Throwable e) {
            DebugLog.error(TAG, "", e);
        }

        iabHelper.dispose();
        iabHelper = null;
    }

    /**
     * Builds new objects on every call, so the listener always receives four fresh snapshots.
     */
    private void updateSubscriptions() {
        monthlySubscription = new SubscriptionInfo(monthlyDetails, monthlyPurchase);
        yearlySubscription = new SubscriptionInfo(yearlyDetails, yearlyPurchase);
        onSaleSubscription = new SubscriptionInfo(onSaleDetails, onSalePurchase);
        seasonSubscription = new SubscriptionInfo(seasonDetails, seasonPurchase);

        if (subsListener != null) {
            subsListener.onSubsChanged(monthlySubscription, yearlySubscription, onSaleSubscription, seasonSubscription);
        }
    }

    /**
     * The callback hears both enable and disable; only disable shows the toast, and only when
     * entrance is not 15.
     */
    private void setUiEnabled(boolean enabled) {
        this.enabled = enabled;

        if (!this.enabled && entrance != 15) {
            Toast.makeText(activity, R.string.mk, Toast.LENGTH_SHORT).show();
        }

        if (callback != null) {
            callback.onAvailabilityChanged(this.enabled);
        }
    }

    /**
     * Re-queries with the shorter overload and reuses inventoryListener, which then applies the
     * same tier selection.
     */
    @Override
    public void onBroadcastReceived() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");

        if (iabHelper != null) {
            iabHelper.queryInventoryAsync(inventoryListener);
        }
    }

    /**
     * Pushes state immediately; before inventory arrives, all four SubscriptionInfo objects wrap
     * null details and purchases.
     */
    public void setSubsListener(SubsChangeListener listener) {
        this.subsListener = listener;

        updateSubscriptions();
    }

    /**
     * Turns setLoading into a spinner dialog. Cancelling the spinner calls finishActivity, which
     * subclasses may override.
     */
    public abstract static class LoadingCallback implements SVipCallback {
        private ProgressDialog progressDialog;

        private Activity activity;

        public LoadingCallback(Activity activity) {
            this.activity = activity;
        }

        private void showDialog() {
            try {
                // The dialog is built once and then re-shown on later loading calls.
                if (progressDialog == null) {
                    View view = activity.getLayoutInflater().inflate(R.layout.h3, null, false);

                    // Built with the horizontal style but switched to a spinner on the next line.
                    progressDialog = new ProgressDialog(activity, ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // The back key can cancel it, which triggers finishActivity, but a touch
                    // outside cannot.
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finishActivity();
                        }
                    });
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.gravity = Gravity.CENTER;
                    // The custom content is set only after show, using params that are centered
                    // and fill the width.
                    progressDialog.show();
                    progressDialog.setContentView(view, params);
                } else {
                    progressDialog.show();
                }
            } catch (Throwable e) {
                DebugLog.error(TAG, "", e);
            }
        }

        private void dismissDialog() {
            // Skips dismissal while the activity is finishing, and any exception from dismiss is
            // ignored.
            if (progressDialog != null && !activity.isFinishing()) {
                try {
                    progressDialog.dismiss();
                } catch (Throwable e) {

                }
            }
        }

        @Override
        public void setLoading(boolean active) {
            if (active) {
                showDialog();
            } else {
                dismissDialog();
            }
        }

        public void finishActivity() {
            activity.finish();
        }

    }

    /**
     * onError may receive a null sku for billing-level failures.
     */
    public interface SVipCallback {
        public void onError(String sku);

        public void onPurchaseResult(String sku, boolean success);

        public void setLoading(boolean loading);

        void onAvailabilityChanged(boolean enabled);
    }

    /**
     * Always receives all four tiers together, each possibly wrapping null details or purchase.
     */
    public interface SubsChangeListener {
        public void onSubsChanged(SubscriptionInfo monthly, SubscriptionInfo yearly, SubscriptionInfo onSale, SubscriptionInfo season);
    }
}
