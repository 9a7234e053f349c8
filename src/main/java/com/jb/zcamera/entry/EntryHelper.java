package com.jb.zcamera.entry;

import android.app.Activity;
import android.content.Intent;

/**
 * Where BACK leads from a screen opened by a notification: the device's home screen.
 */
public class EntryHelper {

    public static void backToHome(Activity activity) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
    }
}
