package com.jb.zcamera.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.NativeAd;
import com.jb.zcamera.filterstore.sticker.StickerAdmobAdView;

/**
 * Builds the views that show an AdMob native ad (app-install or content): the sticker page's
 * card and the photo pager's page.
 */
public class AdmobViewFactory {

    private static AdmobViewFactory instance;

    private AdmobViewFactory() {
    }

    public static synchronized AdmobViewFactory getInstance() {
        if (instance == null) {
            instance = new AdmobViewFactory();
        }
        return instance;
    }

    public StickerAdmobAdView createStickerAdView(NativeAd nativeAd, Context context) {
        return new StickerAdmobAdView(context, nativeAd);
    }

    /** A pager page with the gallery's AdMob card centred in it. */
    public AdmobView createAdView(NativeAd nativeAd, Context context, boolean isSimpleLayout) {
        AdmobView page = new AdmobView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        page.addView(new GalleryAdmobAdView(context, nativeAd), params);
        return page;
    }
}
