package com.jb.zcamera;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.locker.ChargeLockerManager;
import com.jb.zcamera.report.ReportManager;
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
        sApplication = this;
        ReportManager.getInstance().install(this);
        ChargeLockerManager.getInstance().start();
        RandomThemeManager.getInstance().applyRandomTheme();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void postDelayedRunOnUiThread(Runnable runnable, long delayMillis) {
        sUiHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeRunnable(Runnable runnable) {
        sUiHandler.removeCallbacks(runnable);
    }
}
