package com.jb.zcamera.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jb.zcamera.camera.CameraControllerTest;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.image.edit.FilterAdapter;

import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.data.FilterStore;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.ui.ShuffleView;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.utils.ShareRecorder;
import com.jb.zcamera.vip.Billing;
import com.seals.camera360.selfie.beauty.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LotteryWheelActivityTest extends ServerTestBase {

    /** The store's records live as long as the app: the filters won at random are not left to later tests. */
    @After
    public void forgetFiltersWon() {
        for (FilterItem filter : FilterStore.getInstance().getLocalFilters()) {
            FilterStore.getInstance().deleteFilter(filter.getLocalId());
        }
    }

    @Test
    public void spinShowsTheServersPrize() throws Exception {
        Billing.connect();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // A filter: downloaded and handed back with result 123.
        server.setNextPrize(1);
        LotteryWheelActivity activity = spin();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a33).getVisibility());
        activity.findViewById(R.id.a33).performClick();
        waitFor(activity::isFinishing);
        assertEquals(123, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra("extra_name"));

        // A gift card: saved to the pictures.
        server.setNextPrize(2);
        activity = spin();
        activity.findViewById(R.id.a31).performClick();
        final LotteryWheelActivity cardActivity = activity;
        waitFor(() -> cardActivity.getString(R.string.jf).equals(ShadowToast.getTextOfLatestToast()));

        // A VIP prize: the subscription's buy screen opens; left unpaid, no VIP.
        server.setNextPrize(3);
        activity = spin();
        activity.findViewById(R.id.a33).performClick();
        // Billing is set up on another thread: wait in real time for the buy screen's request.
        for (long end = System.currentTimeMillis() + 30000; shadowOf(activity).getLastIntentSenderRequest() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle(100);
        }
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Billing.answerBuyScreen(activity);
        assertFalse(PaymentUtil.isVip());

        // The ad slice: balloons float while the ad loads, then the ad shows in their place.
        server.setNextPrize(4);
        activity = spin();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof ShuffleView);
        android.app.Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertNotNull(ad.findViewById(R.id.ad_title));

        // Spinning again at once is refused until the server's interval has passed.
        ActivityController<LotteryWheelActivity> again = Robolectric.buildActivity(LotteryWheelActivity.class).setup();
        idle(100);
        assertEquals(again.get().getString(R.string.lb, 60), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = CameraControllerTest.PictureCamera.class)
    public void aFilterWonFromTheHomePageIsNamedAndSelectedInTheCamera() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle(100);
        main.findViewById(R.id.vx).performClick();
        ShadowActivity.IntentForResult wheel = shadowOf(main).getNextStartedActivityForResult();

        server.setNextPrize(1);
        final LotteryWheelActivity activity = spin(wheel.intent);
        String name = ((TextView) activity.findViewById(R.id.lottery_filter_name)).getText().toString();
        activity.findViewById(R.id.a33).performClick();
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(name, result.getStringExtra("extra_name"));

        // The camera lists the filter won and selects it.
        shadowOf(main).receiveResult(wheel.intent, 123, result);
        assertEquals(name, main.mCameraFragment.currentFilterName);
        FilterAdapter bar = (FilterAdapter) ((AdapterView<?>) main.findViewById(R.id.yi)).getAdapter();
        assertEquals(name, bar.getFilterItem(bar.getSelectedPosition()).getName());
    }

    /** Opens the wheel, which spins by itself, and waits until it stops on the prize. */
    private LotteryWheelActivity spin() throws Exception {
        return spin(null);
    }

    private LotteryWheelActivity spin(Intent intent) throws Exception {
        shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()))
                .addAccount(new Account("someone@example.org", "com.google"));
        android.content.SharedPreferences recorder = RuntimeEnvironment.getApplication()
                .getSharedPreferences("share_recorder", android.content.Context.MODE_PRIVATE);
        // Each frame of the spin would move the emulated clock on, so one idle could carry the
        // wheel through its whole spin, past its choice 2.4 s after the start, before the server's
        // reply, which comes in real time, is read. Paused, a frame comes only when the test moves
        // the clock, a nanosecond after the one before.
        Duration frame = ShadowChoreographer.getFrameDelay();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofNanos(1));
        ShareRecorder.saveSpinTime(0);
        int granted = recorder.getInt("prizes_granted", 0);
        final LotteryWheelActivity activity = Robolectric.buildActivity(LotteryWheelActivity.class, intent).setup().get();
        idle(100);
        // The server answers on another thread: wait in real time until the wheel has read its
        // reply (each prize counts as granted). Meanwhile the main thread runs, and the clock
        // moves a nanosecond at a time for the next frame: while a view waits to be drawn, the
        // main thread's other messages, the reply among them, wait too.
        for (long end = System.currentTimeMillis() + 30000; recorder.getInt("prizes_granted", 0) == granted; ) {
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofNanos(1));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Then the wheel turns to its stop (the frame asked for while paused comes with the
        // clock's next move).
        ShadowChoreographer.setPaused(false);
        ShadowChoreographer.setFrameDelay(frame);
        idle(8000);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
