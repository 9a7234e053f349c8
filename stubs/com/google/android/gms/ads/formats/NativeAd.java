package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the AdMob native ad base type. Its images are plain placeholder colours; its
 * landing page is the address a tap on the call to action opens.
 */
public abstract class NativeAd {

    private final String headline;
    private final String body;
    private final String callToAction;

    protected NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /** Releases the ad; the stand-in holds nothing to release. */
    public void destroy() {
    }

    String getLandingUrl() {
        return "market://details?id=com.example.ad";
    }

    /** An ad image; the stand-in's is a placeholder colour. */
    public static class Image {
        private final Drawable drawable = new ColorDrawable(0xFFB0BEC5);

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
