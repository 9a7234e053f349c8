package com.jb.zcamera.ad.wrapper;

import com.google.android.gms.ads.AdView;

/**
 * A loaded AdMob banner and its state.
 */
public class AdmobAdWrapper extends AdWrapper {

    private final AdView adView;

    public AdmobAdWrapper(AdView adView) {
        this.adView = adView;
    }

    public AdView getAdView() {
        return adView;
    }
}
