/*
 * Shows a Facebook native ad as a vertical strip with an icon, title, body and button on the
 * image-edit background colour. load fills the views and registers the whole view with the SDK for
 * interaction.
 */
package com.jb.zcamera.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.seals.camera360.selfie.beauty.R;

public class ImageEditAdView extends LinearLayout {
	private KPNetworkImageView iconView;
	private TextView titleView;
	private TextView bodyView;
	private Button callToActionButton;

	public ImageEditAdView(Context context) {
		// Delegates with null attributes so that inflation happens in one place.
		this(context, null);
	}

	public ImageEditAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.e7, this, true);
		setBackgroundColor(getResources().getColor(R.color.image_edit_ad_bg));
		setOrientation(LinearLayout.VERTICAL);
		iconView = (KPNetworkImageView) findViewById(R.id.ad_icon);
		titleView = (TextView) findViewById(R.id.ad_title);
		bodyView = (TextView) findViewById(R.id.ad_content);
		callToActionButton = (Button) findViewById(R.id.ad_button);
	}

	/**
	 * A null ad leaves the views as inflated. Otherwise, registering this whole view lets the SDK
	 * treat taps on it as ad clicks.
	 */
	public void load(final NativeAd nativeAd){
		if(nativeAd != null){
			NativeAd.Image icon = nativeAd.getAdIcon();
			iconView.setImageUrl(icon != null ? icon.getUrl() : null);
			titleView.setText(nativeAd.getAdTitle());
			bodyView.setText(nativeAd.getAdBody());
			callToActionButton.setText(nativeAd.getAdCallToAction());
			nativeAd.registerViewForInteraction(this);
		}
	}
}
