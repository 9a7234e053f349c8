/*
 * Holds one AdMob interstitial together with AdWrapper's load time and shown and clicked flags.
 */
package com.jb.zcamera.ad.wrapper;

import com.google.android.gms.ads.InterstitialAd;

/**
 * A loaded AdMob full-screen ad and its state.
 */
public class AdmobInterstitialWrapper extends AdWrapper {

    private final InterstitialAd ad;

    public AdmobInterstitialWrapper(InterstitialAd ad) {
        this.ad = ad;
    }

    public InterstitialAd getInterstitialAd() {
        return ad;
    }

    /**
     * Returns the same ad as getInterstitialAd.
     */
    public InterstitialAd getAd() {
        return ad;
    }
}
