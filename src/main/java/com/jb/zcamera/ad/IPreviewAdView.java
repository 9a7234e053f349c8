package com.jb.zcamera.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page of the photo pager that shows an ad. It knows its place in the pager.
 */
public abstract class IPreviewAdView extends FrameLayout implements PositionedAd {

    public IPreviewAdView(Context context) {
        super(context);
    }

    public IPreviewAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPreviewAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Binds the held ad to the page. */
    public abstract void show(int orientation);

    public abstract int getPosition();

    public abstract void setPosition(int position);
}
