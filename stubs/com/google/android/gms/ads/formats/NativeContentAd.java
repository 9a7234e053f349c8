package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AdMob content native ad: headline, body, call to action, a placeholder image
 * and logo.
 */
public class NativeContentAd extends NativeAd {

    private final Image logo = new Image();

    public NativeContentAd(String headline, String body, String callToAction) {
        super(headline, body, callToAction);
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image());
    }

    public Image getLogo() {
        return logo;
    }
}
