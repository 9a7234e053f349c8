package com.jb.zcamera.screenlock.chargelocker.mainview.adstyle.view;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

/**
 * A Facebook native ad card on the lock screen: its icon, title, text and action button; the
 * button opens the ad.
 */
public abstract class FacebookAdBaseView extends LinearLayout {

    protected ImageView iconView;
    protected TextView titleView;
    protected TextView bodyView;
    protected Button actionButton;

    public FacebookAdBaseView(Context context) {
        super(context);
    }

    /** Shows {@code nativeAd} and makes the action button open it. */
    public void setFbInfo(NativeAd nativeAd) {
        titleView.setText(nativeAd.getAdTitle());
        bodyView.setText(nativeAd.getAdBody());
        actionButton.setText(nativeAd.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), iconView);
        nativeAd.registerViewForInteraction(actionButton);
    }

    /** Opens the ad, as a tap on its button does. */
    public void myClick() {
        actionButton.performClick();
    }
}
