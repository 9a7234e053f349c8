/*
 * Pairs one Facebook interstitial with AdWrapper's load time and shown and clicked flags, and can
 * destroy the ad.
 */
package com.jb.zcamera.ad.wrapper;

import com.facebook.ads.InterstitialAd;

/**
 * A loaded Facebook full-screen ad and its state.
 */
public class FbInterstitialWrapper extends AdWrapper {

    private final InterstitialAd ad;

    public FbInterstitialWrapper(InterstitialAd ad) {
        this.ad = ad;
    }

    public InterstitialAd getAd() {
        return ad;
    }

    /**
     * A null ad makes this do nothing.
     */
    public void destroy() {
        if (ad != null) {
            ad.destroy();
        }
    }
}
