package com.jb.zcamera.adloader;

import android.app.Activity;

import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.utils.MarketLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen ad shown when the app opens (the enter ad). An ad offered by the ad service is
 * kept until shown; screens register to hear when one arrives. No ad is shown while ads are off
 * or to a VIP.
 */
public class AdLoader {

    public static final int AD_TYPE_ENTER = 1;

    /** Told when an ad of a type arrives, or how its loading goes. */
    public interface AdLoadCallback {
        void onLoaded(AdInfo2 adInfo, int adType);

        void onLoadState(int adType);
    }

    private static AdLoader instance;

    private final List<AdLoadCallback> callbacks = new ArrayList<AdLoadCallback>();
    private AdInfo2 enterAd;

    public static synchronized AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public synchronized void registerCallback(AdLoadCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void unregisterCallback(AdLoadCallback callback) {
        callbacks.remove(callback);
    }

    /** The ad service delivered an ad of a type. */
    public void onAdLoaded(AdInfo2 ad, int adType) {
        List<AdLoadCallback> copy;
        synchronized (this) {
            if (adType == AD_TYPE_ENTER) {
                enterAd = ad;
            }
            copy = new ArrayList<AdLoadCallback>(callbacks);
        }
        for (AdLoadCallback c : copy) {
            c.onLoaded(ad, adType);
        }
    }

    /** An enter ad is waiting to be shown. */
    public synchronized boolean isReady() {
        return enterAd != null;
    }

    /** Shows the waiting enter ad (its link opens); true if one was shown. */
    public boolean showAd(Activity activity) {
        AdInfo2 ad;
        synchronized (this) {
            ad = enterAd;
            enterAd = null;
        }
        if (ad == null || !AdSwitch.isOn() || PaymentUtil.isVip()) {
            return false;
        }
        return MarketLauncher.openLink(activity, ad.getClickUrl());
    }
}
