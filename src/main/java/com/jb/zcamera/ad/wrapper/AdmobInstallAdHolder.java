package com.jb.zcamera.ad.wrapper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

/**
 * A loaded AdMob app-install native ad and its state; destroyed, it lets go of the ad.
 */
public class AdmobInstallAdHolder extends AdWrapper {

    private NativeAppInstallAd ad;

    public AdmobInstallAdHolder(NativeAppInstallAd ad) {
        this.ad = ad;
    }

    public NativeAppInstallAd getAd() {
        return ad;
    }

    public void destroy() {
        if (ad != null) {
            ad.destroy();
        }
        ad = null;
    }
}
