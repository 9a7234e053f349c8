package com.jb.zcamera.ad;

import com.jb.zcamera.utils.PaymentUtil;

/**
 * Whether the app shows ads; a VIP sees none.
 */
public class AdSwitch {

    /** The charge locker (a lock screen with ads while charging) runs only for a non-VIP user. */
    public static boolean isLockerOn() {
        return !PaymentUtil.isVip();
    }
}
