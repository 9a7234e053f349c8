/*
 * Opens SVipActivity with entrance 10 while the billing service from Billing.connect is bound. It
 * checks the monthly price label, and that a buy the buy screen cancels leaves the user without
 * VIP and the page still open.
 */
package com.jb.zcamera.vip.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SVipActivityTest {

    @Test
    public void vipPageShowsTheStorePricesAndABuyLeftUnpaidMakesNoVip() {
        Billing.connect();
        // The home page's VIP entry opens this page for a user who is not a VIP yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SVipActivity.class).putExtra("entrance", 10);
        SVipActivity activity = Robolectric.buildActivity(SVipActivity.class, intent).setup().get();
        // Lets the SKU details query answer, so the price text is set before it is read.
        Billing.settle();
        assertEquals("$2.99/mo", ((TextView) activity.findViewById(R.id.a_v)).getText().toString());

        activity.findViewById(R.id.a_u).performClick();
        // The click starts a buy. answerBuyScreen plays the buy screen, which cancels, and returns
        // its result to the activity.
        Billing.answerBuyScreen(activity);
        // The page launched the buy screen with request code 10001.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertFalse(PaymentUtil.isVip());
        assertFalse(activity.isFinishing());
    }
}
