package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob full-screen ad. The stand-in ad service serves none, so one is never
 * loaded and showing it shows nothing.
 */
public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void show() {
    }
}
