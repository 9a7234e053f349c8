package com.jb.zcamera.ad;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A page of the photo pager that holds an AdMob ad.
 */
public class AdmobView extends FrameLayout implements PositionedAd {

    private int position;

    public AdmobView(Context context) {
        super(context);
    }

    @Override
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
