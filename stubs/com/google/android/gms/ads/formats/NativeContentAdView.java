package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob content ad frame: adds the image and logo views.
 */
public class NativeContentAdView extends NativeAdView {

    private View imageView;
    private View logoView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public View getImageView() {
        return imageView;
    }

    /**
     * No getLogoView here, unlike the SDK's view, which has one.
     */
    public void setLogoView(View view) {
        logoView = view;
    }
}
