package com.jb.zcamera.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.vip.VipStatus;
import com.jb.zcamera.vip.subscription.SubscriptionUtil;

import java.util.Locale;

/**
 * Answers what the user has paid for, from the purchases the app recorded (verified in-app
 * purchases, subscriptions, the server's VIP check), and where the user is.
 */
public class PaymentUtil {

    /** The store app that serves in-app billing. */
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /** VIP: a subscription, the VIP combo item or a VIP the server confirmed. */
    public static boolean isVip() {
        return SubscriptionUtil.isVip();
    }

    public static boolean isVipUser() {
        return isVip();
    }

    /** Anything bought: VIP, the filter pack or the no-ads item. */
    public static boolean isPaid() {
        return isVip() || VipStatus.isFilterPurchased() || VipStatus.isAdsRemoved();
    }

    public static boolean isProUser() {
        return isPaid();
    }

    /** In-app payment needs the store app that serves billing. */
    public static boolean isPaySupported() {
        try {
            CameraApp.getApplication().getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The SIM's country, or where there is none the locale's, is China. */
    public static boolean isCnUser() {
        String country = null;
        TelephonyManager tm = (TelephonyManager) CameraApp.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return "cn".equalsIgnoreCase(country);
    }

    public static boolean isChinaRegion() {
        return isCnUser();
    }

    /** The UI language is Chinese. */
    public static boolean isChineseLocale() {
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }
}
