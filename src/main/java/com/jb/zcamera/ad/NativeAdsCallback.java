package com.jb.zcamera.ad;

import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * Gets the extra native ads {@link AdPreloadScheduler} loaded.
 */
public interface NativeAdsCallback {

    void onAdsLoaded(List<NativeAd> ads);
}
