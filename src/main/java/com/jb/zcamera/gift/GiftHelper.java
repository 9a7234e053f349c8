package com.jb.zcamera.gift;

import android.app.Activity;
import android.content.Intent;

/**
 * Handles the app being opened for the gift lottery (extra {@value #EXTRA_GIFT}): the lottery
 * wheel opens.
 */
public class GiftHelper {

    public static final String EXTRA_GIFT = "extra_gift_enter";

    /** True when the intent asked for the lottery. */
    public static boolean handleIntent(Activity activity, Intent intent) {
        if (intent == null || !intent.getBooleanExtra(EXTRA_GIFT, false)) {
            return false;
        }
        Intent wheel = new Intent();
        wheel.setClassName(activity, "com.jb.zcamera.gift.LotteryWheelActivity");
        activity.startActivity(wheel);
        return true;
    }
}
