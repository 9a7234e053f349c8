/*
 * Checks InappPurchaser against the in-process billing service that Billing.connect binds. The
 * price comes from that service's SKU details, a buy screen that closes cancelled reports not
 * owned, and a result carrying purchase data with an unverifiable signature is refused.
 * Billing.settle follows each asynchronous step, so setup, queries and result checks reach the
 * main thread before the assertions.
 */
package com.jb.zcamera.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jb.zcamera.utils.PaymentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InappPurchaserTest {

    @Test
    public void buyEndsUnpaidAndForgedPurchaseIsRefused() throws Exception {
        Billing.connect();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InappPurchaser purchaser = new InappPurchaser(host);
        // Lets the purchaser's billing setup finish before an item is set or bought.
        Billing.settle();
        final List<Boolean> results = new ArrayList<Boolean>();
        final List<String> granted = new ArrayList<String>();
        PurchaseItem item = new PurchaseItem("com.jb.zcamera.combo.normal");
        item.setPurchaseListener(new PurchaseItem.PurchaseItemListener() {
            @Override
            public void onPurchased(String sku, String purchaseData, String signature) {
                granted.add(sku);
            }
        });
        purchaser.setPurchaseItem(item);

        // Nothing owned: the buy screen opens, the user leaves it, no purchase.
        purchaser.purchase(new InappPurchaser.PurchaseCallback() {
            @Override
            public void onResult(boolean ownned) {
                results.add(ownned);
            }
        });
        Billing.settle();
        // The service prices every SKU at $2.99, so the details query has filled in the item's
        // price.
        assertEquals("$2.99", item.getPrice());
        Activity buy = Billing.openBuyScreen(host);
        // The purchaser launched the buy screen with request code 1009; the test hands the
        // screen's result back under that code by hand.
        assertEquals(1009, shadowOf(host).getLastIntentSenderRequest().requestCode);
        purchaser.onActivityResult(1009, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        assertEquals(1, results.size());
        assertFalse(results.get(0));

        // A result claiming success with data not signed by the store grants nothing.
        purchaser.purchase(new InappPurchaser.PurchaseCallback() {
            @Override
            public void onResult(boolean ownned) {
                results.add(ownned);
            }
        });
        Billing.settle();
        // A forged result has an OK code, but its signature does not verify. The callback must
        // still report false, and onPurchased must not fire.
        purchaser.onActivityResult(1009, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.jb.zcamera.combo.normal\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk"));
        Billing.settle();
        assertEquals(2, results.size());
        assertFalse(results.get(1));
        assertEquals(0, granted.size());
        assertFalse(PaymentUtil.isPaid());

        // Ends the purchaser's use of the billing service after the test.
        purchaser.release();
    }
}
