package com.jb.zcamera.screenlock.util;

import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.screenlock.defaulttheme.LockerManager;

/**
 * Screen sizes for the lock screen's views (and the screen width for the other screens), and the
 * ways its views end the lock: unlock and dismiss go to the lock screen that is showing, through
 * {@link LockerManager}.
 */
public class ScreenUtils {

    public static int sScreenWidth;
    public static int sScreenHeight;
    public static float sDensity = 1f;
    public static int sStatusBarHeight;
    public static int sNavBarHeight;

    public static void initDisplayInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sDensity = metrics.density;
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
    }

    public static void initBarInfo(Context context) {
        DeviceConfig.init(context);
        sStatusBarHeight = DeviceConfig.statusBarHeight;
        sNavBarHeight = DeviceConfig.navBarHeight();
    }

    /** The width of the app's screen in pixels, as it is now (it changes with the orientation). */
    public static int getScreenWidth() {
        return CameraApp.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(float dip) {
        return (int) (dip * sDensity + 0.5f);
    }

    /** A short vibration when a swipe passes the unlock threshold. */
    public static void performUnlockFeedback(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(30);
        }
    }

    /** Unlocks the lock screen that is showing. */
    public static void unlock(Context context, boolean animated) {
        LockerManager.getInstance(context).unlock();
    }

    /** Closes the lock screen, e.g. when an ad on it was opened. */
    public static void dismissLocker(Context context) {
        LockerManager.getInstance(context).unlock();
    }
}
