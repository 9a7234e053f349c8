/*
 * Shows a Facebook native ad as a white vertical card with an icon, title, body and button. load
 * sets the ad container's height and binds the ad, registering the container so the SDK handles
 * its clicks. setNoAdClickedListener attaches a separate listener to clickArea. All view fields
 * are resolved once, at construction.
 */
package com.jb.zcamera.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.seals.camera360.selfie.beauty.R;

public class GalleryAdView extends LinearLayout {
	private RelativeLayout adContainer;
	private KPNetworkImageView iconView;
	private TextView titleView;
	private TextView bodyView;
	private Button callToActionButton;
	private LinearLayout clickArea;

	public GalleryAdView(Context context) {
		// Passes null attributes so that both constructors go through the same inflation.
		this(context, null);
	}

	public GalleryAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.dh, this, true);
		setBackgroundColor(Color.WHITE);
		setOrientation(LinearLayout.VERTICAL);
		iconView = (KPNetworkImageView) findViewById(R.id.ad_icon);
		titleView = (TextView) findViewById(R.id.ad_title);
		bodyView = (TextView) findViewById(R.id.ad_content);
		callToActionButton = (Button) findViewById(R.id.ad_button);
		adContainer = (RelativeLayout) findViewById(R.id.f3);
		clickArea = (LinearLayout) findViewById(R.id.tr);
	}

	/**
	 * A null ad changes nothing, including the height. height is in pixels, and the cast requires
	 * the container's parent to be a LinearLayout.
	 */
	public void load(NativeAd nativeAd, int height){
		if(nativeAd != null){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
			lp.height = height;
			adContainer.setLayoutParams(lp);

			NativeAd.Image icon = nativeAd.getAdIcon();
			iconView.setImageUrl(icon != null ? icon.getUrl() : null);
			titleView.setText(nativeAd.getAdTitle());
			bodyView.setText(nativeAd.getAdBody());
			callToActionButton.setText(nativeAd.getAdCallToAction());
			// The container, not this whole card, becomes the SDK's clickable area.
			nativeAd.registerViewForInteraction(adContainer);
		}
	}

	/**
	 * This listener belongs to clickArea, which is independent of the ad registration.
	 */
	public void setNoAdClickedListener(View.OnClickListener l){
		clickArea.setOnClickListener(l);
	}
}
