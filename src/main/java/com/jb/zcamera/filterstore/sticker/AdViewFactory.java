/*
 * Builds a row view for one loaded native ad, chosen by the ad object's runtime type: a
 * com.facebook.ads NativeAd, an AdMob NativeContentAd or NativeAppInstallAd, or an AdInfoBean.
 * Every branch inflates the same row layout and fills its icon, title and body views. The two
 * AdMob branches wrap the row in the SDK's ad view and register the asset views on it. The
 * NativeAd branch registers the row for interaction, and the AdInfoBean branch installs its own
 * click listener. The caller gets back the view to insert, or null.
 */
package com.jb.zcamera.filterstore.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.AdConstants;
import com.jb.zcamera.ui.ShapeUrlImageView;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.seals.camera360.selfie.beauty.R;

public class AdViewFactory {
	/**
	 * Returns null when adObj matches none of the four types, and also when adObj is null, because
	 * instanceof is false for null; callers must handle a null view.
	 */
	public static View createAdView(Context context, Object adObj) {
		View adView = null;
		if (adObj instanceof NativeAd) {
			final NativeAd ad = (NativeAd) adObj;
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with no parent, so the layout root's XML size attributes take effect only
			// once the caller adds the view to a container.
			LinearLayout adContainer = (LinearLayout) inflater.inflate(R.layout.i7, null, false);
			adView = adContainer;
			ShapeUrlImageView adIcon = (ShapeUrlImageView) adContainer.findViewById(R.id.a9c);
			adIcon.setShapeResouce(R.drawable.sticker_recommend_ad_icon_bg);
			TextView title = (TextView) adContainer.findViewById(R.id.a9d);
			TextView content = (TextView) adContainer.findViewById(R.id.a9e);

			NativeAd.Image iconImage = ad.getAdIcon();
			// The ad may have no icon, in which case a null URL is passed straight to setImageUrl.
			String iconImageUrl = iconImage != null ? iconImage.getUrl() : null;
			adIcon.setImageUrl(iconImageUrl);
			title.setText(ad.getAdTitle());
			content.setText(ad.getAdBody());
			// Registering the whole container makes the entire row the clickable area that the
			// com.facebook.ads SDK tracks for this ad.
			ad.registerViewForInteraction(adContainer);
		} else if (adObj instanceof NativeContentAd) {
			final NativeContentAd ad = (NativeContentAd) adObj;
			// AdMob asset views must sit inside a NativeContentAdView, so the row is added as its
			// child with width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT).
			NativeContentAdView adView1 = new NativeContentAdView(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout adContainer = (LinearLayout) inflater.inflate(R.layout.i7, null, false);
			adView1.addView(adContainer, -1, -2);
			ShapeUrlImageView adIcon = (ShapeUrlImageView) adContainer.findViewById(R.id.a9c);
			adIcon.setShapeResouce(R.drawable.sticker_recommend_ad_icon_bg);
			TextView title = (TextView) adContainer.findViewById(R.id.a9d);
			TextView content = (TextView) adContainer.findViewById(R.id.a9e);
			ImageView actionView = (ImageView) adContainer.findViewById(R.id.a9f);

			// Asset views are registered before setNativeAd so the SDK knows which child shows
			// which ad field when the ad is bound.
			adView1.setHeadlineView(title);
			adView1.setBodyView(content);
			// Content ads expose a logo rather than an icon, so the icon slot is registered as the
			// logo view.
			adView1.setLogoView(adIcon);
			adView1.setCallToActionView(actionView);
			
			title.setText(ad.getHeadline());
			content.setText(ad.getBody());
			
			// The logo is optional; when it is null the icon view keeps only its shape background.
			com.google.android.gms.ads.formats.NativeAd.Image iconImage = ad.getLogo();
			if (iconImage != null) {
				Drawable icondrawable = iconImage.getDrawable();
				adIcon.setImageDrawable(icondrawable);
			}
			
			// Binding the ad is the last step, after every asset view has been registered and
			// filled.
			adView1.setNativeAd(ad);
			adView = adView1;
		} else if (adObj instanceof NativeAppInstallAd) {
			final NativeAppInstallAd ad = (NativeAppInstallAd) adObj;
			NativeAppInstallAdView adView1 = new NativeAppInstallAdView(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout adContainer = (LinearLayout) inflater.inflate(R.layout.i7, null, false);
			adView1.addView(adContainer, -1, -2);
			ShapeUrlImageView adIcon = (ShapeUrlImageView) adContainer.findViewById(R.id.a9c);
			adIcon.setShapeResouce(R.drawable.sticker_recommend_ad_icon_bg);
			TextView title = (TextView) adContainer.findViewById(R.id.a9d);
			TextView content = (TextView) adContainer.findViewById(R.id.a9e);
			ImageView actionView = (ImageView) adContainer.findViewById(R.id.a9f);

			adView1.setHeadlineView(title);
			adView1.setBodyView(content);
			// Install ads expose an icon, so the same slot is registered through setIconView here
			// instead of setLogoView.
			adView1.setIconView(adIcon);
			adView1.setCallToActionView(actionView);
			
			title.setText(ad.getHeadline());
			content.setText(ad.getBody());
			
			com.google.android.gms.ads.formats.NativeAd.Image iconImage = ad.getIcon();
			if (iconImage != null) {
				Drawable icondrawable = iconImage.getDrawable();
				adIcon.setImageDrawable(icondrawable);
			}
			
			adView1.setNativeAd(ad);
			adView = adView1;
		} else if (adObj instanceof AdInfoBean) {
			// AdInfoBean has no SDK view to bind to, so the row itself is returned and clicks are
			// forwarded by hand below.
			final AdInfoBean adInfoBean = (AdInfoBean) adObj;
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout adContainer = (LinearLayout) inflater.inflate(R.layout.i7, null, false);
			adView = adContainer;
			ShapeUrlImageView adIcon = (ShapeUrlImageView) adContainer.findViewById(R.id.a9c);
			adIcon.setShapeResouce(R.drawable.sticker_recommend_ad_icon_bg);
			TextView title = (TextView) adContainer.findViewById(R.id.a9d);
			TextView content = (TextView) adContainer.findViewById(R.id.a9e);

			adIcon.setImageUrl(adInfoBean.getIcon());
			title.setText(adInfoBean.getName());
			content.setText(adInfoBean.getRemdMsg());
			
			// A tap anywhere on the row passes the bean to AdSdkApi.clickAdvertWithToast with the
			// application context and the sticker-tab constant.
			adContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdSdkApi.clickAdvertWithToast(
							CameraApp.getApplication(), adInfoBean, AdConstants.STICKER_AD_TAB, null, false);
				}
			});
			
		}
		return adView;
	}
}
