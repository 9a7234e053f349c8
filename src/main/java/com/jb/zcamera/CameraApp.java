/*
 * Keeps the running application in a static field so other code can reach a context.
 * getApplication returns null until onCreate has run. onCreate starts the report and charge-lock
 * managers, watches for the charger being plugged in and applies a random theme. A static handler
 * on the main looper lets any thread post delayed work to the UI thread or cancel it.
 */
package com.jb.zcamera;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.locker.ChargeLockerManager;
import com.jb.zcamera.report.ReportManager;
import com.jb.zcamera.screenlock.LockScreenActivity;
import com.jb.zcamera.theme.RandomThemeManager;

/**
 * The application: gives every part of the app its context and a handler on the UI thread.
 */
public class CameraApp extends Application {

    private static CameraApp sApplication;

    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the managers start, so that their calls to getApplication already get this
        // instance.
        sApplication = this;
        ReportManager.getInstance().install(this);
        ChargeLockerManager.getInstance().start();
        // Android delivers power connected only to receivers registered at run time.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ChargeLockerManager locker = ChargeLockerManager.getInstance();
                // The lock screen opens only when the locker is running and the user's switch is
                // on.
                if (locker.isLockerStarted() && locker.getLockerSwitch()) {
                    // This context is not an activity, so the new task flag is required to start
                    // one.
                    startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        RandomThemeManager.getInstance().applyRandomTheme();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void postDelayedRunOnUiThread(Runnable runnable, long delayMillis) {
        sUiHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeRunnable(Runnable runnable) {
        // Cancels every pending post of this runnable.
        sUiHandler.removeCallbacks(runnable);
    }
}
