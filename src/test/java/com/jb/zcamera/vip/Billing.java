package com.jb.zcamera.vip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test wiring: binds the app to the billing stand-in as Play would, runs background tasks
 * in line, and plays the buy screen the app opened.
 */
public final class Billing {

    private Billing() {
    }

    public static void connect() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, InAppBillingService.class),
                Robolectric.setupService(InAppBillingService.class).onBind(bind));
    }

    /** Opens the buy screen the host launched; it has finished with its answer. */
    public static Activity openBuyScreen(Activity host) {
        shadowOf(host).getLastIntentSenderRequest().send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(BuyActivity.class, screen).setup().get();
    }

    /** Opens the buy screen the host launched and hands its answer back to the host. */
    public static void answerBuyScreen(Activity host) {
        ShadowActivity shadow = shadowOf(host);
        Activity buy = openBuyScreen(host);
        shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode,
                shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
