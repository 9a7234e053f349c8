package com.jb.zcamera.ad;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.jb.zcamera.CameraApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the extra native ads a pop-up ad shows under its first one, from the same ad source.
 */
public class AdPreloadScheduler {

    /**
     * Loads {@code count} native ads of the source {@code appKey} and, once every one has loaded
     * or failed, hands over the ones that loaded. Nothing is loaded while ads are off.
     */
    public static void schedule(String appKey, final int count, final NativeAdsCallback callback) {
        if (!AdSwitch.isEnabled() || count <= 0) {
            return;
        }
        final List<NativeAd> ads = new ArrayList<>();
        AdListener listener = new AdListener() {
            private int answered;

            @Override
            public void onError(Ad ad, AdError error) {
                if (++answered == count) {
                    callback.onAdsLoaded(ads);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ads.add((NativeAd) ad);
                if (++answered == count) {
                    callback.onAdsLoaded(ads);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        };
        for (int i = 0; i < count; i++) {
            NativeAd ad = new NativeAd(CameraApp.getApplication(), appKey);
            ad.setAdListener(listener);
            ad.loadAd();
        }
    }
}
