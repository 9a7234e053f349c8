package com.jb.zcamera.store.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.seals.camera360.selfie.beauty.R;

/**
 * Views of a native ad in the store's lists: its icon, title, text and action button.
 */
public class StoreHeaderViewFactory {

    /** The ad's view, registered for its clicks; null when there is no loaded ad. */
    public static View createAdHeaderView(Activity activity, NativeAd ad) {
        if (ad == null || !ad.isAdLoaded()) {
            return null;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.store_ad_item, null);
        ((TextView) view.findViewById(R.id.ad_title)).setText(ad.getAdTitle());
        ((TextView) view.findViewById(R.id.ad_content)).setText(ad.getAdBody());
        Button button = (Button) view.findViewById(R.id.ad_button);
        button.setText(ad.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), (ImageView) view.findViewById(R.id.ad_icon));
        ad.registerViewForInteraction(view);
        return view;
    }
}
