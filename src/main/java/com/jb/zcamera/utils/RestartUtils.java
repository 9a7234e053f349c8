package com.jb.zcamera.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app anew from its first screen, so every screen is built again (after a theme change).
 */
public class RestartUtils {

    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
