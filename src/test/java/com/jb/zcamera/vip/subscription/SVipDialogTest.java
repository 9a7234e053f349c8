/*
 * Shows SVipDialog from a plain activity with the billing service bound, then finds the dialog on
 * screen and reads its monthly price. A cancelled monthly buy leaves the user without VIP and
 * keeps ads on. A subscription recorded directly through SubscriptionUtil.savePurchases is then
 * enough for VIP status and switches ads off. Finally the test dismisses the dialog.
 */
package com.jb.zcamera.vip.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.iab.Purchase;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SVipDialogTest {

    @Test
    public void showsPlansBuyEndsUnpaidAndRecordedSubscriptionMakesVip() throws Exception {
        Billing.connect();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SVipDialog dialog = new SVipDialog(host);
        dialog.showSubscription(5);
        Billing.settle();

        // Searches the shown dialogs for the one containing the plan view a_h; if several match,
        // the last one wins.
        android.app.Dialog shown = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.a_h) != null) {
                shown = d;
            }
        }
        assertTrue(shown.isShowing());
        TextView monthly = shown.findViewById(R.id.a_v);
        assertEquals("$2.99/mo", monthly.getText().toString());

        // Monthly plan: the buy screen opens and the user leaves it; no subscription.
        shown.findViewById(R.id.a_u).performClick();
        Activity buy = Billing.openBuyScreen(host);
        assertEquals(10001, shadowOf(host).getLastIntentSenderRequest().requestCode);
        // handleActivityResult returns true here for request code 10001, the code the dialog
        // launched the buy screen with.
        assertTrue(dialog.handleActivityResult(10001, shadowOf(buy).getResultCode(),
                shadowOf(buy).getResultIntent()));
        assertFalse(PaymentUtil.isVip());
        // Without a subscription the user is not a VIP, so ads stay enabled.
        assertTrue(AdSwitch.isEnabled());

        // A subscription the test records makes the user a VIP: ads go off.
        SubscriptionUtil.savePurchases(new Purchase("subs",
                "{\"productId\":\"com.jb.zcamera.subst.monthlyvip\",\"orderId\":\"GPA.1\"}", "sig"));
        // The saved purchase carries the monthly VIP product id, and that alone makes both checks
        // true; the placeholder signature "sig" is not verified on this path.
        assertTrue(PaymentUtil.isVip());
        assertTrue(SubscriptionUtil.isSVip());
        assertFalse(AdSwitch.isEnabled());

        // Dismissing through SVipDialog also closes the Android dialog found above.
        dialog.dismiss();
        assertFalse(shown.isShowing());
    }
}
