package com.whappy;

import android.app.Activity;

/**
 * Stand-in for the third-party launch-ad library: it has no ad to show, so the check shows none.
 */
public class LoadEnterAdUtil {

    public static void checkShowAble(Activity activity) {
    }
}
