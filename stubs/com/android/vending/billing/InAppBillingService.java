/*
 * Answers the app's billing calls in-process through the binder that onBind returns.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play store's billing service that the app binds to. It answers unpaid: billing
 * is supported and every product has a price, but nothing is owned and every buy screen ends
 * without a purchase.
 */
public class InAppBillingService extends Service {

    private static final int RESULT_OK = 0;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus != null) {
                for (String sku : skus) {
                    try {
                        // In this stub every SKU gets the fixed price $2.99 USD and its own id as
                        // title, whereas the Play store returns each product's configured details.
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", "$2.99").put("price_amount_micros", 2990000L)
                                .put("price_currency_code", "USD").put("title", sku)
                                .put("description", sku).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            Bundle result = response();
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle result = response();
            Intent screen = new Intent(InAppBillingService.this, BuyActivity.class);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0,
                    screen, PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
                String newSku, String type, String developerPayload) {
            return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            Bundle result = response();
            // The stub always returns empty purchase lists, whatever the type or token, unlike the
            // Play store, which lists owned items.
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            result.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<String>());
            return result;
        }
    };

    private static Bundle response() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
