package com.jb.zcamera.screenlock.chargelocker.component.cache;

import com.jb.zcamera.screenlock.defaulttheme.MainView;

/**
 * Keeps the lock screen's last loaded ad, so it can show again when a new load fails.
 */
public class AdCacheManager {

    private static AdCacheManager sInstance;

    private MainView.AdInfo2 cachedAd;

    public static synchronized AdCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdCacheManager();
        }
        return sInstance;
    }

    public synchronized MainView.AdInfo2 getCachedAd() {
        return cachedAd;
    }

    public synchronized void setCachedAd(MainView.AdInfo2 ad) {
        this.cachedAd = ad;
    }
}
