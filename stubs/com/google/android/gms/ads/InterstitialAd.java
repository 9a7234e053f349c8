package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob full-screen ad. No network: {@link #loadAd()} marks it loaded;
 * {@link #show()} marks it shown and shows nothing.
 */
public class InterstitialAd {

    private final String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void show() {
        loaded = false;
    }
}
