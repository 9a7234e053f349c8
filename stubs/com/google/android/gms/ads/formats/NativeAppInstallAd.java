package com.google.android.gms.ads.formats;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AdMob app-install native ad: headline, body, call to action, a placeholder
 * icon and image, and a star rating.
 */
public class NativeAppInstallAd extends NativeAd {

    private final Image icon = new Image();
    private final Double starRating;

    public NativeAppInstallAd(String headline, String body, String callToAction, Double starRating) {
        super(headline, body, callToAction);
        this.starRating = starRating;
    }

    public Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return starRating;
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image());
    }
}
