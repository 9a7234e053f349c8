package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdMob banner view: an empty frame.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return null;
    }

    public void destroy() {
        removeAllViews();
    }
}
