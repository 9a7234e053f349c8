package com.jb.zcamera.mainbanner;

import android.app.Activity;

import com.jb.zcamera.background.pro.ProStatistics;

/**
 * Tells whether a banner leads anywhere, and lets its screen act on it once it may.
 */
public class BannerChecker {

    /** Told when the banner's action can be followed. */
    public interface BannerCallback {
        void onReady();
    }

    /** A banner with an action {@link BannerNavigator} knows. */
    public static boolean isValid(MainBanner banner) {
        if (banner == null) {
            return false;
        }
        int type = banner.getActionType();
        return type == BannerNavigator.TYPE_FUNCTION || type == BannerNavigator.TYPE_STICKER
                || (type == BannerNavigator.TYPE_LINK && banner.getActionParam() != null
                && banner.getActionParam().length() > 0);
    }

    /**
     * Calls back at once for a valid banner; a banner without a known action is only counted
     * (entrance: where it was tapped) and nothing follows.
     */
    public static void check(Activity activity, int entrance, MainBanner banner, BannerCallback callback) {
        if (isValid(banner)) {
            callback.onReady();
        } else {
            ProStatistics.upload("banner_invalid", entrance);
        }
    }
}
