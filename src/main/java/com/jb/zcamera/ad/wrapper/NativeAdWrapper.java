/*
 * Pairs one Facebook native ad with AdWrapper's load time and shown and clicked flags, and can
 * destroy it.
 */
package com.jb.zcamera.ad.wrapper;

import com.facebook.ads.NativeAd;

/**
 * A loaded Facebook native ad and its state.
 */
public class NativeAdWrapper extends AdWrapper {

    private final NativeAd nativeAd;

    public NativeAdWrapper(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Same ad as getNativeAd, under the name the other wrappers use.
     */
    public NativeAd getAd() {
        return nativeAd;
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
