/*
 * Wraps an AdMob native ad in a white FrameLayout. The constructor checks the ad's runtime type
 * and inflates either an app-install or a content-ad layout. It registers each asset view with the
 * SDK's ad view, fills the assets from the ad, and adds the result centred. adContainer and
 * clickArea are then looked up inside the added layout, so load and setNoAdClickedListener depend
 * on the chosen layout containing them. An ad of neither type adds nothing.
 */
package com.jb.zcamera.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.seals.camera360.selfie.beauty.R;

import java.util.List;

public class GalleryAdmobAdView extends FrameLayout {
	private RelativeLayout adContainer;
	private LinearLayout clickArea;


	/**
	 * The ad is bound once, here; the class has no method to rebind it.
	 */
	public GalleryAdmobAdView(Context context, NativeAd nativeAd) {
		super(context);

		populateAd(nativeAd);
	}

	private void populateAd(NativeAd nativeAd) {
		setBackgroundColor(Color.WHITE);

		if (nativeAd instanceof NativeAppInstallAd) {
			addInstallAdView((NativeAppInstallAd) nativeAd, getContext());
		} else if (nativeAd instanceof NativeContentAd) {
			addContentAdView((NativeContentAd) nativeAd, getContext());
		}

		// These lookups run after addView, so they search the layout that was just inflated for
		// this ad's type.
		adContainer = (RelativeLayout) findViewById(R.id.f3);
		clickArea = (LinearLayout) findViewById(R.id.tr);
	}

	private void addInstallAdView(NativeAppInstallAd nativeAd, Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// Inflated without a parent, so the centred WRAP_CONTENT params built above take effect
		// when it is added.
		View contentView = LayoutInflater.from(context).inflate(R.layout.di, null);
		NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) contentView.findViewById(R.id.ad_view);

		// The asset views are registered before setNativeAd is called, so the SDK knows which
		// views show the headline, body, button, icon and rating when the ad is attached.
		nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.en));
		nativeAppInstallAdView.setBodyView(nativeAppInstallAdView.findViewById(R.id.ep));
		nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.eu));
		nativeAppInstallAdView.setIconView(nativeAppInstallAdView.findViewById(R.id.em));
		nativeAppInstallAdView.setStarRatingView(nativeAppInstallAdView.findViewById(R.id.eo));

		((TextView) nativeAppInstallAdView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) nativeAppInstallAdView.getBodyView()).setText(nativeAd.getBody());
		((Button) nativeAppInstallAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
		((ImageView) nativeAppInstallAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
		// The star rating is optional; when it is absent, the RatingBar keeps its inflated state.
		if (nativeAd.getStarRating() != null) {
			((RatingBar) nativeAppInstallAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
		}

		// Attaching the ad lets the SDK track impressions and clicks on the registered views.
		nativeAppInstallAdView.setNativeAd(nativeAd);
		addView(contentView, params);
	}

	private void addContentAdView(NativeContentAd nativeAd, Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		View contentView = LayoutInflater.from(context).inflate(R.layout.dj, null);
		NativeContentAdView nativeContentAdView = (NativeContentAdView) contentView.findViewById(R.id.ad_view);
		nativeContentAdView.setHeadlineView(nativeContentAdView.findViewById(R.id.ev));
		nativeContentAdView.setImageView(nativeContentAdView.findViewById(R.id.ew));
		nativeContentAdView.setBodyView(nativeContentAdView.findViewById(R.id.ey));
		nativeContentAdView.setCallToActionView(nativeContentAdView.findViewById(R.id.ex));

		((TextView) nativeContentAdView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) nativeContentAdView.getBodyView()).setText(nativeAd.getBody());
		((Button) nativeContentAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

		// Only the first image is shown; a null or empty list leaves the ImageView as it was
		// inflated.
		List<NativeAd.Image> images = nativeAd.getImages();
		if (images != null && images.size() > 0) {
			Drawable drawable = images.get(0).getDrawable();
			((ImageView) nativeContentAdView.getImageView()).setImageDrawable(drawable);
		}

		nativeContentAdView.setNativeAd(nativeAd);
		addView(contentView, params);
	}

	public void load(int height) {
		// Inside this FrameLayout subclass, the bare LayoutParams means FrameLayout.LayoutParams,
		// so adContainer's parent must be a FrameLayout. height is in pixels.
		FrameLayout.LayoutParams lp = (LayoutParams) adContainer.getLayoutParams();
		lp.height = height;
		adContainer.setLayoutParams(lp);
	}

	public void setNoAdClickedListener(View.OnClickListener l) {
		// Attaches to clickArea from whichever layout was inflated for the ad type.
		clickArea.setOnClickListener(l);
	}
}
