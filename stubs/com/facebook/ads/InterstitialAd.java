package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network full-screen ad. No network: {@link #loadAd()} marks
 * it loaded; {@link #show()} marks it shown and shows nothing.
 */
public class InterstitialAd {

    private final String placementId;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded && !shown;
    }

    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        shown = true;
        return true;
    }

    public void destroy() {
        loaded = false;
    }
}
