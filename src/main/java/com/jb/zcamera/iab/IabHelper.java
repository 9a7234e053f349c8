/*
 * Runs subscription billing against the store's billing service through a fixed order of calls.
 * startSetup binds and records whether billing and subscriptions are supported,
 * queryInventoryAsync and launchPurchaseFlow then use the bound service, and dispose unbinds it.
 * The fields service, setupDone, subscriptionsSupported and context are shared state: the
 * connection callback writes them, and every later call reads them first. A purchase passes from
 * launchPurchaseFlow, which stores the request code, item type and listener, to
 * handleActivityResult, which uses them once. Purchases from the inventory query and from the buy
 * screen are accepted only if verify passes their signature against the constructor's key.
 */
package com.jb.zcamera.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.vip.BillingSecurity;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscriptions over the store's billing service: binds to it, queries what the user owns and
 * the plans' prices, and runs the buy screen. A purchase counts only if its data is signed with
 * the key given here.
 */
public class IabHelper {
    /**
     * Messages go to the log under this tag only while enableDebugLogging(true) is in effect.
     */
    static final String TAG = "IabHelper";

    /**
     * Codes the billing service returns in its RESPONSE_CODE fields, and IabResult.isSuccess tests
     * for 0.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Codes that this helper makes up for failures on the app's side are negative, which keeps
     * them apart from the service codes above.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Version used for the support checks, the inventory and listing queries and plain buy
     * intents.
     */
    private static final int API_VERSION = 3;
    /** Replacing old subscriptions needs API version 5. */
    private static final int API_VERSION_REPLACE = 5;

    /**
     * The application context, so the helper holds no activity; dispose sets it to null, and the
     * connection callback and onPostExecute test for that to drop late results.
     */
    private Context context;
    private final String signatureBase64;
    private boolean debugLog;
    /**
     * True only after the service reports in-app billing as supported, and queryInventory and
     * launchPurchaseFlow refuse to run without it.
     */
    private boolean setupDone;
    /**
     * True only when both the in-app check and the subscription check return OK;
     * launchPurchaseFlow refuses "subs" items without it.
     */
    private boolean subscriptionsSupported;
    /**
     * Null before the connection comes up, after a disconnect and after dispose; each use is
     * checked against null.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;

    /**
     * State of the single pending purchase. launchPurchaseFlow sets it just before the buy screen
     * opens and handleActivityResult reads it, so a second launch overwrites the first.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        // The key is kept as base64 text and decoded again on each verify call.
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /** Binds to the billing service; the listener hears whether billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The callbacks run later, after bindService has returned; the listener hears the outcome
        // only from here or from the bind failure below.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Dropping the reference makes later queries and purchases report that billing is
                // unavailable, while setupDone keeps its value.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // dispose ran before the connection came up, so the listener is not told.
                if (context == null) {
                    return;
                }
                IabResult result;
                try {
                    if (service == null) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                                "Billing service unavailable on device.");
                    } else {
                        String packageName = context.getPackageName();
                        // The in-app result alone decides setupDone, and && runs the subscription
                        // check only when that result was OK. For example, if in-app returns 0 and
                        // subs returns 3, setup succeeds but subscriptionsSupported is false.
                        int response = service.isBillingSupported(API_VERSION, packageName, "inapp");
                        subscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK
                                && service.isBillingSupported(API_VERSION, packageName, "subs")
                                == BILLING_RESPONSE_RESULT_OK;
                        setupDone = response == BILLING_RESPONSE_RESULT_OK;
                        result = new IabResult(response, setupDone ? "Setup successful."
                                : "Error checking for billing v3 support.");
                    }
                } catch (Exception e) {
                    // Any exception from the service calls, not only a RemoteException, is
                    // reported with this code.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up.");
                }
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }
        };
        // The intent names both the action and the store's package, since newer Android versions
        // refuse to bind with an implicit service intent.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When the bind fails at once, no connection callback will follow. The listener is told
        // here, and the connection is cleared so that dispose does not try to unbind it.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Finds the owned subscriptions (only those signed with the app's key) and, if asked, the
     * listings of the given products; the listener is called on the UI thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // doInBackground returns a single value, so the result and the inventory travel together
        // as r[0] and r[1]. The inventory is passed on even when the result is a failure.
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                Inventory inventory = new Inventory();
                IabResult result = queryInventory(inventory, querySkuDetails, moreSkus);
                return new Object[]{result, inventory};
            }

            @Override
            protected void onPostExecute(Object[] r) {
                // A null context means dispose ran during the query, so the result is dropped.
                if (context != null && listener != null) {
                    listener.onQueryInventoryFinished((IabResult) r[0], (Inventory) r[1]);
                }
            }
        }.execute();
    }

    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreSkus) {
        // These checks run on the background thread, and if any of them fails, the service is
        // never called.
        if (!setupDone || service == null || context == null) {
            return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing not set up.");
        }
        try {
            String packageName = context.getPackageName();
            String token = null;
            // Owned subscriptions arrive in pages. The continuation token from each response is
            // passed back to fetch the next page until a response carries none.
            do {
                Bundle owned = service.getPurchases(API_VERSION, packageName, "subs", token);
                // A bundle without RESPONSE_CODE counts as OK.
                int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE");
                // Data and signatures are matched by index, and a missing signature entry is
                // passed to verify as null. Purchases that fail verification are only logged and
                // stay out of the inventory.
                for (int i = 0; dataList != null && i < dataList.size(); i++) {
                    String data = dataList.get(i);
                    String signature = signatures != null && i < signatures.size() ? signatures.get(i) : null;
                    if (verify(data, signature)) {
                        // Inventory keys purchases by product id, so a later entry with the same
                        // sku replaces an earlier one.
                        inventory.addPurchase(new Purchase("subs", data, signature));
                    } else {
                        logDebug("Purchase signature verification failed: " + data);
                    }
                }
                token = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (token != null);

            // Listings are fetched only when asked for and when there is at least one id; the ids
            // are copied into an ArrayList because the bundle call needs one.
            if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle details = service.getSkuDetails(API_VERSION, packageName, "subs", query);
                int response = details.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying prices).");
                }
                ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                for (int i = 0; list != null && i < list.size(); i++) {
                    inventory.addSkuDetails(new SkuDetails(list.get(i)));
                }
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response.");
        } catch (Exception e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        }
    }

    /**
     * Opens the store's buy screen for the product, replacing oldSkus if there are any. The host
     * activity must pass its results to {@link #handleActivityResult}.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
            int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Each early failure calls the listener at once with a null purchase and leaves the
        // pending state unchanged.
        if (!setupDone || service == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing not set up."), null);
            return;
        }
        if ("subs".equals(itemType) && !subscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }
        try {
            Bundle buy;
            // With no old skus, a plain buy intent is requested at version 3. Otherwise the
            // replace call runs at version 5, so the new plan takes the place of the listed ones.
            if (oldSkus == null || oldSkus.isEmpty()) {
                buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            } else {
                buy = service.getBuyIntentToReplaceSkus(API_VERSION_REPLACE, context.getPackageName(),
                        oldSkus, sku, itemType, extraData);
            }
            // A missing RESPONSE_CODE counts as OK here as well.
            int response = buy.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // The pending state is stored before the screen starts, so that handleActivityResult
            // can match the request code and reach this listener.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            // The empty fill-in intent and the zero flags leave the pending intent as the service
            // built it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                    0, 0, 0);
        } catch (Exception e) {
            // Failures from the service call or from starting the screen are reported as a remote
            // exception, and no pending state is relied on.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Failed to send intent."), null);
        }
    }

    /**
     * Takes the buy screen's result. Returns false if the request code is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or results that arrive when no purchase is pending,
        // return false so the activity can handle them itself.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before any callback, so each purchase is answered once and a
        // repeated result returns false.
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // There are three outcomes. RESULT_OK with code OK is a purchase, which is then parsed and
        // verified. RESULT_OK with any other code passes that code on. Any other activity result
        // is treated as a cancellation.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase;
            try {
                // Parsing comes before verification so that a failed check can still hand the
                // parsed purchase, with its sku, to the listener. Unparsable or missing data is
                // reported as a bad response.
                purchase = new Purchase(purchasingItemType, purchaseData, signature);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return true;
            }
            if (!verify(purchaseData, signature)) {
                // On this path the listener gets a non-null purchase together with a failing
                // result, so callers must check isSuccess rather than rely on the purchase being
                // null.
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    /** Unbinds from the billing service; the helper is unusable afterwards. */
    public void dispose() {
        // setupDone is cleared first, so any call after disposal fails as "not set up".
        setupDone = false;
        if (serviceConnection != null && context != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                logDebug("Service was not bound.");
            }
        }
        serviceConnection = null;
        service = null;
        // The connection callback and onPostExecute test this null to drop results that arrive
        // late.
        context = null;
        purchaseListener = null;
    }

    private boolean verify(String data, String signature) {
        // The constructor's key is decoded by BillingSecurity on every call, and a true result is
        // the only way a purchase gets accepted.
        return BillingSecurity.verifySignature(BillingSecurity.decodePublicKey(signatureBase64), data, signature);
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
