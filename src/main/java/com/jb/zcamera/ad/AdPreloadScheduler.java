package com.jb.zcamera.ad;

import com.facebook.ads.NativeAd;
import com.jb.zcamera.CameraApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the extra native ads a pop-up ad shows under its first one, from the same ad source.
 */
public class AdPreloadScheduler {

    /**
     * Loads {@code count} native ads of the source {@code appKey} and hands over the ones that
     * loaded. Nothing is loaded while ads are off.
     */
    public static void schedule(String appKey, int count, NativeAdsCallback callback) {
        if (!AdSwitch.isEnabled() || count <= 0) {
            return;
        }
        List<NativeAd> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            NativeAd ad = new NativeAd(CameraApp.getApplication(), appKey);
            ad.loadAd();
            if (ad.isAdLoaded()) {
                ads.add(ad);
            }
        }
        callback.onAdsLoaded(ads);
    }
}
