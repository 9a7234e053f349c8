package com.jb.zcamera.vip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.jb.zcamera.gallery.util.AsyncTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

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

    /**
     * Waits in real time until the app's background tasks (billing setup, queries, result checks)
     * have finished and their answers have reached the main thread.
     */
    public static void settle() {
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
                (ThreadPoolExecutor) AsyncTask.EXECUTOR, (ThreadPoolExecutor) AsyncTask.TASK_EXECUTOR};
        long end = System.currentTimeMillis() + 30000;
        // One task's answer may start the next: done once nothing has run for three rounds.
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            for (ThreadPoolExecutor pool : pools) {
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            ShadowLooper.idleMainLooper();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /**
     * Waits (10 s at most) until no other thread runs the app's code and the main looper is idle,
     * so that no answer to this test's requests reaches the main thread during the next test.
     */
    public static void settleAppThreads() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    busy |= thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.jb.zcamera.")
                            && !frame.getClassName().startsWith("com.jb.zcamera.server.");
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Opens the buy screen the host launched; it has finished with its answer. */
    public static Activity openBuyScreen(Activity host) {
        settle();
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
        settle();
    }
}
