/*
 * Tests the lock screen and its setup: battery and clock texts, the unlock gestures, rotating
 * backgrounds chosen through the gallery, the charge locker that starts the screen when power
 * connects, and the tip switches. Battery state arrives as sticky broadcasts sent before the
 * screen opens. Gestures are built as raw MotionEvent sequences with set timestamps, so their
 * distance and speed are exact. Each test drives real activities through Robolectric and idles the
 * main looper, where the screen's updates, timers and started activities run, before it checks the
 * result.
 */
package com.jb.zcamera.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.jb.zcamera.activity.SettingActivity;
import com.jb.zcamera.activity.SettingActivityTest;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.filterstore.utils.ServerTestBase;
import com.jb.zcamera.gallery.MediaStoreStandIn;
import com.jb.zcamera.gallery.common.CommonGalleryFragment;
import com.jb.zcamera.gallery.common.GalleryActivity;
import com.jb.zcamera.gallery.common.GalleryActivityTest;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.locker.ChargeLockerManager;
import com.jb.zcamera.screenlock.setting.LockerSettings;
import com.jb.zcamera.screenlock.setting.ScreenLockBgManager;
import com.jb.zcamera.screenlock.setting.ScreenLockSettingActivity;
import com.jb.zcamera.screenlock.setting.WallpaperManager;
import com.jb.zcamera.vip.Billing;
import com.jb.zcamera.vip.VipStatus;
import com.jb.zcamera.vip.subscription.SVipActivity;
import com.seals.camera360.selfie.beauty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest extends ServerTestBase {

    /**
     * The broadcast is sticky, so a screen opened later still receives it when it registers. With
     * the scale fixed at 100, the level reads directly as a percent, as the "Charging 80%" check
     * shows.
     */
    private static void battery(int level, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private static LockScreenActivity open() {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // Runs the tasks the screen posted while it was being set up, so the checks see its
        // settled views.
        shadowMainLooper().idle();
        return activity;
    }

    private static String text(LockScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Down time and meta state are both 0; only the event time varies, and that is what sets a
        // gesture's speed.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A vertical drag at x 100 starting from y 400, by dy pixels over millis ms. It is a down,
     * moves at the half and full points, and an up at the end point with no extra pause, so a
     * short millis reads as a fling. For dy of -100 times density and 1000 ms, the moves reach 400
     * minus 50 density at 500 ms and 400 minus 100 density at 1000 ms.
     */
    private static void swipe(View view, float dy, long millis) {
        long start = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 100, 400, start);
        touch(view, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, start + millis / 2);
        touch(view, MotionEvent.ACTION_MOVE, 100, 400 + dy, start + millis);
        touch(view, MotionEvent.ACTION_UP, 100, 400 + dy, start + millis);
    }

    @Test
    public void showsTimeDateChargingAndAdThenTipKeepAndSlideRightUnlocks() {
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        LockScreenActivity activity = open();
        String shown = text(activity, R.id.a2h);
        // The minute may turn while the screen opens.
        assertTrue(shown.equals(before) || shown.equals(new SimpleDateFormat("HH:mm").format(new Date())));
        // The date text ends with the day of the month, for example " 7" on the seventh.
        assertTrue(text(activity, R.id.a2i).endsWith(" " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        assertEquals("Charging 80%", text(activity, R.id.a2k));
        // A new sticky broadcast updates the already open screen once the looper runs.
        battery(81, BatteryManager.BATTERY_STATUS_CHARGING);
        shadowMainLooper().idle();
        assertEquals("Charging 81%", text(activity, R.id.a2k));
        // a2s shows while charging; the discharging test sees it GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a2s).getVisibility());

        // a2w turns the tip off without unlocking the screen.
        activity.findViewById(R.id.a2w).performClick();
        assertFalse(LockerSettings.isTipEnabled());
        assertFalse(activity.isFinishing());

        // The content's first child is the root that takes the horizontal drag.
        View slide = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup root = (ViewGroup) slide;
        long start = SystemClock.uptimeMillis();
        // A rightward drag of 240 pixels from x 20 over 600 ms. Finishing is only checked after a
        // second of looper time, so whatever the drag posted has run by then.
        touch(root, MotionEvent.ACTION_DOWN, 20, 300, start);
        touch(root, MotionEvent.ACTION_MOVE, 60, 300, start + 100);
        touch(root, MotionEvent.ACTION_MOVE, 260, 300, start + 300);
        touch(root, MotionEvent.ACTION_UP, 260, 300, start + 600);
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeUpUnlocksOnlyPastTheThresholdOrAsAFling() {
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        LockScreenActivity activity = open();
        // While discharging, the battery text is hidden but keeps its space, and a2s is removed
        // from layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.a2k).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.a2s).getVisibility());
        View swipeArea = activity.findViewById(R.id.a2m);
        // Distances are scaled by density so they stay the same in dp on any screen.
        float density = activity.getResources().getDisplayMetrics().density;
        // A tap with no movement, then a slow 100 dp swipe up: neither unlocks. 160 dp over the
        // same second does, so for a slow swipe the distance threshold is above 100 dp and at most
        // 160 dp.
        swipe(swipeArea, 0, 100);
        swipe(swipeArea, -100 * density, 1000);
        assertFalse(activity.isFinishing());
        swipe(swipeArea, -160 * density, 1000);
        assertTrue(activity.isFinishing());

        // A fresh screen is needed, since the first one is already finishing.
        LockScreenActivity flung = open();
        // Only 60 dp, but in 50 ms. That is well under the slow-swipe distance, so the speed alone
        // unlocks.
        swipe(flung.findViewById(R.id.a2m), -60 * density, 50);
        assertTrue(flung.isFinishing());
    }

    @Test
    public void chosenBackgroundsShowInTurnAndTheSettingRowPicksThemInTheGallery() throws Exception {
        // Two 4x4 PNG files, red then blue, are written to temp files; only their paths go into
        // the beans.
        java.util.ArrayList<BitmapBean> beans = new java.util.ArrayList<>();
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            File file = File.createTempFile("lockbg", ".png");
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BitmapBean bean = new BitmapBean();
            bean.mPath = file.getPath();
            beans.add(bean);
        }
        ScreenLockBgManager.getInstance().setBackgrounds(beans);
        // The screen shows the first background as a bitmap drawable right away.
        ImageSwitcher switcher = open().findViewById(R.id.a3h);
        Drawable first = ((ImageView) switcher.getCurrentView()).getDrawable();
        assertTrue(first instanceof BitmapDrawable);
        Bitmap firstBitmap = WallpaperManager.getInstance().getBitmap();
        int shown = switcher.getDisplayedChild();
        // Seven seconds of looper time lets the background timer fire: both the wallpaper bitmap
        // and the switcher's displayed child change.
        shadowMainLooper().idleFor(Duration.ofSeconds(7));
        assertTrue(WallpaperManager.getInstance().getBitmap() != firstBitmap);
        assertTrue(switcher.getDisplayedChild() != shown);

        // The background setting row hands the current backgrounds to the picker, so the pick
        // intent carries both URIs.
        ScreenLockSettingActivity settings = Robolectric.buildActivity(ScreenLockSettingActivity.class).setup().get();
        settings.findViewById(R.id.lock_setting_background).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(ScreenLockSettingActivity.ACTION_SELECT_BACKGROUND, pick.getAction());
        assertEquals(2, pick.getParcelableArrayListExtra(ScreenLockSettingActivity.EXTRA_URI_ARRAY).size());
    }

    @Test
    public void backgroundRowFromTheSettingsPicksPicturesInTheGalleryThatBecomeTheBackgrounds() throws Exception {
        MediaStoreStandIn.register();
        File photo = GalleryActivityTest.photo("lockbg.jpg");
        SettingActivity settings = SettingActivityTest.fromLauncher();
        // fy opens the lock screen settings, and its started intent is built into that activity.
        settings.findViewById(R.id.fy).performClick();
        ScreenLockSettingActivity lock = Robolectric.buildActivity(ScreenLockSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // As on a device, an intent that no activity's filter takes is not started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        lock.findViewById(R.id.lock_setting_background).performClick();
        Intent pick = shadowOf(lock).getNextStartedActivity();
        // The pick intent must resolve to GalleryActivity through the declared filters, not just
        // be recorded as started.
        assertEquals(GalleryActivity.class.getName(), lock.getPackageManager().resolveActivity(pick, 0).activityInfo.name);

        ActivityController<GalleryActivity> opened = Robolectric.buildActivity(GalleryActivity.class, pick);
        shadowOf(opened.get()).setIsTaskRoot(false); // opened over the settings, in their task
        GalleryActivity gallery = opened.setup().get();
        Billing.settle();
        Fragment all = GalleryActivityTest.page(gallery, CommonGalleryFragment.class);
        GridView grid = (GridView) ((ViewGroup) all.getView()).getChildAt(0);
        // Selecting the first photo and tapping ui finishes the gallery and stores the selection
        // as the backgrounds.
        grid.performItemClick(null, 0, 0);
        gallery.findViewById(R.id.ui).performClick();
        assertTrue(gallery.isFinishing());
        java.util.List<android.net.Uri> backgrounds = ScreenLockBgManager.getInstance().getBackgrounds();
        assertEquals(1, backgrounds.size());
        // The stored background is a URI; ImageUtils maps it back to a file path so it can be
        // compared with the photo.
        assertEquals(photo.getPath(), ImageUtils.getBitmapBean(gallery, backgrounds.get(0)).mPath);
    }

    @Test
    public void connectingPowerShowsTheLockScreenWhileTheChargeLockerIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The charge locker is a singleton that outlives tests, so it is first synced to this
        // test's state, which has no VIP.
        ChargeLockerManager.getInstance().refreshLocker();
        SettingActivity settings = SettingActivityTest.fromLauncher();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowMainLooper().idle();
        // With the locker on, ACTION_POWER_CONNECTED starts LockScreenActivity from the
        // application.
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A VIP has no charge locker.
        VipStatus.setVip(true);
        // Becoming a VIP removes the locker, so the next power connection starts nothing.
        ChargeLockerManager.getInstance().onVipPurchased();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowMainLooper().idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // VIP status is cleared and the locker synced again before the settings switch is tried.
        VipStatus.setVip(false);
        ChargeLockerManager.getInstance().refreshLocker();

        // g5 in the settings turns the locker off, so power connecting again starts nothing.
        settings.findViewById(R.id.g5).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowMainLooper().idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aVipRecoveredOnTheVipPageHasNoLockScreenWhenPowerConnects() throws Exception {
        Billing.connect();
        Application app = RuntimeEnvironment.getApplication();
        // The locker outlives a test: it follows this one's state (no VIP yet).
        ChargeLockerManager.getInstance().refreshLocker();
        // The account on the device and the VIP recorded on the server share one name, which is
        // what lets the VIP page's recover find it.
        shadowOf(AccountManager.get(app)).addAccount(new Account("someone@example.org", "com.google"));
        server.recordVip("someone@example.org", 1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Lets the home page finish its start-up work before power connects.
        shadowMainLooper().idle();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowMainLooper().idle();
        // Before recovery the locker is on, so the lock screen starts.
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The home page's VIP entry; the page's recover asks the server, which holds a VIP for the account.
        home.findViewById(R.id.w6).performClick();
        SVipActivity vip = Robolectric.buildActivity(SVipActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        vip.findViewById(R.id.ady).performClick();
        // Recovery asks the server off the main thread. The VIP page finishes once that succeeds,
        // and only then is VIP status read.
        waitFor(vip::isFinishing);
        assertTrue(VipStatus.isVip());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowMainLooper().idle();
        // The recovered VIP turns the locker off with no onVipPurchased call made by the test.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tipTurnOffAndBackBothUnlock() {
        LockScreenActivity activity = open();
        // a2x both unlocks the screen and turns the tip off.
        activity.findViewById(R.id.a2x).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(LockerSettings.isTipEnabled());

        // The tip is turned back on so the back key's effect can be seen on a fresh screen.
        LockerSettings.setTipEnabled(true);
        LockScreenActivity back = open();
        // Back also unlocks and turns the tip off.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertFalse(LockerSettings.isTipEnabled());
    }
}
