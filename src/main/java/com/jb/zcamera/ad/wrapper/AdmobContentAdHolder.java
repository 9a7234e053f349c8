package com.jb.zcamera.ad.wrapper;

import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * A loaded AdMob content native ad and its state; destroyed, it lets go of the ad.
 */
public class AdmobContentAdHolder extends AdWrapper {

    private NativeContentAd ad;

    public AdmobContentAdHolder(NativeContentAd ad) {
        this.ad = ad;
    }

    public NativeContentAd getAd() {
        return ad;
    }

    public void destroy() {
        if (ad != null) {
            ad.destroy();
        }
        ad = null;
    }
}
