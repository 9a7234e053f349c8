package com.jb.zcamera.ad;

import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.utils.PaymentUtil;

/**
 * The app's one ads-on check: ads show unless the user is a VIP or bought the no-ads item. The
 * screens ask it under several names; all give the same answer.
 */
public class AdSwitch {

    public static boolean isEnabled() {
        return !(PaymentUtil.isVip() || CameraFeatures.isAdsRemoved());
    }

    public static boolean isAdEnabled() {
        return isEnabled();
    }

    public static boolean isOn() {
        return isEnabled();
    }

    public static boolean shouldShowAd() {
        return isEnabled();
    }

    public static boolean isDownloadAdEnabled() {
        return isEnabled();
    }

    public static boolean isLockerOn() {
        return isEnabled();
    }
}
