package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network full-screen ad. The stand-in ad service serves none,
 * so one is never loaded and showing it shows nothing.
 */
public class InterstitialAd {

    private boolean loaded;

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        loaded = false;
    }
}
