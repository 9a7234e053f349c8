/*
 * Runs PurchaseHelper's purchase flow against the test helper Billing, with a Google-type account
 * added to the shadow AccountManager. A purchase whose buy screen returns unpaid must tell the
 * registered PurchaseListener it failed, show R.string.rq as a toast and leave the filter locked
 * in ExtraManager. The test then calls the helper's private purchaseListener with a purchase
 * record, and only after that is the filter reported as purchased. Billing.settle is called after
 * each billing step, before anything is checked.
 */
package com.jb.zcamera.filterstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.vip.Billing;
import com.jb.zcamera.vip.PurchaseItem;
import com.seals.camera360.selfie.beauty.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {

    @Test
    public void buyingAFilterEndsUnpaidAndOnlyARecordedPurchaseUnlocksIt() throws Exception {
        // Billing is connected before the helper is created, and settled after, so the helper
        // starts against a connected billing.
        Billing.connect();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The account type com.google is what gets registered; the address itself plays no part in
        // the checks.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("someone@example.org", "com.google"));
        ContentInfo filter = ContentInfo.fromJson(new JSONObject()
                .put("name", "Glow").put("packagename", "com.example.filter.glow")
                .put("productid", "com.example.filter.glow"));
        // Collects every onPurchaseResult call, so the test can assert that exactly one arrived
        // and what it said.
        final List<Boolean> results = new ArrayList<Boolean>();
        PurchaseHelper.PurchaseListener listener = new PurchaseHelper.PurchaseListener() {
            @Override
            public void onPurchaseResult(boolean succeed, ContentInfo ci) {
                results.add(succeed);
            }
        };
        // addListener is static, so this listener hears results from any helper until it is
        // removed.
        PurchaseHelper.addListener(listener);
        PurchaseHelper helper = new PurchaseHelper(activity);
        Billing.settle();

        helper.purchase(filter);
        Billing.settle();
        Activity buy = Billing.openBuyScreen(activity);
        // The buy screen's result code and intent are handed to the helper under request code
        // 1009.
        helper.onActivityResult(1009, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        Billing.settle();
        // Exactly one result, and a failed one, after the unpaid buy screen.
        assertEquals(1, results.size());
        assertFalse(results.get(0));
        assertEquals(activity.getString(R.string.rq), ShadowToast.getTextOfLatestToast());
        assertFalse(ExtraManager.getInstance().isPurchased("com.example.filter.glow"));

        // The grant the store's verified purchase runs, called by the test, unlocks the filter.
        Field field = PurchaseHelper.class.getDeclaredField("purchaseListener");
        ((PurchaseItem.PurchaseItemListener) field.get(helper)).onPurchased("com.example.filter.glow",
                "{\"orderId\":\"GPA.7\",\"productId\":\"com.example.filter.glow\"}", "sig");
        assertTrue(ExtraManager.getInstance().isPurchased("com.example.filter.glow"));
        // The static listener is removed and the helper released, so no callback outlives this
        // test.
        PurchaseHelper.removeListener(listener);
        helper.release();
    }
}
