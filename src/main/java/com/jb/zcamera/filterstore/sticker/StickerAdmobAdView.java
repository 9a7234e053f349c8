/*
 * Renders a single AdMob native ad inside a white FrameLayout. The constructor picks a layout by
 * ad subtype: install ads get headline, body, call-to-action button, icon and star rating, and
 * content ads get headline, body, button and their first image. After the layout has been added,
 * the constructor looks up a container by id. A later call to load(height) resizes only that
 * container.
 */
package com.jb.zcamera.filterstore.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class StickerAdmobAdView extends FrameLayout {
	private RelativeLayout adContainer;
	
	public StickerAdmobAdView(Context context, NativeAd nativeAd) {
		super(context);
		// The ad is bound during construction, so the view is complete as soon as it exists.
		setupAd(nativeAd);
	}
	
	private void setupAd(NativeAd nativeAd) {
		setBackgroundColor(Color.WHITE);
		// Only these two subclasses are handled; any other NativeAd adds no child views.
		if (nativeAd instanceof NativeAppInstallAd) {
			buildInstallAdView((NativeAppInstallAd)nativeAd, getContext());
		}else if (nativeAd instanceof NativeContentAd) {
			buildContentAdView((NativeContentAd)nativeAd, getContext());
		}
		// findViewById searches this view's children, so the lookup has to come after the layout
		// is added. The id must exist in whichever layout was inflated for load to work.
		adContainer = (RelativeLayout)findViewById(R.id.f3);
	}
	
	private void buildInstallAdView(NativeAppInstallAd appInstallAd, Context context) {
		// The inflated layout is centered inside this frame at its natural size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.i2, null);
		// The ad view is a descendant of the inflated root, and the root is what gets added to the
		// frame.
		NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView)rootView.findViewById(R.id.ad_view);
		nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.en));
        nativeAppInstallAdView.setBodyView(nativeAppInstallAdView.findViewById(R.id.ep));
        nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.eu));
        nativeAppInstallAdView.setIconView(nativeAppInstallAdView.findViewById(R.id.em));
        nativeAppInstallAdView.setStarRatingView(nativeAppInstallAdView.findViewById(R.id.eo));
        
        ((TextView)nativeAppInstallAdView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView)nativeAppInstallAdView.getBodyView()).setText(appInstallAd.getBody());
        ((Button)nativeAppInstallAdView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        // Icon and star rating are optional and their views keep their defaults when absent. The
        // rating is a Double narrowed to float for RatingBar, for example 4.5 becomes 4.5f.
        if (appInstallAd.getIcon() != null) {
        	((ImageView)nativeAppInstallAdView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        }
        if (appInstallAd.getStarRating() != null) {
        	((RatingBar)nativeAppInstallAdView.getStarRatingView()).setRating((float)(appInstallAd.getStarRating().doubleValue()));
        }
        
        // setNativeAd runs after every asset view has been registered and filled.
        nativeAppInstallAdView.setNativeAd(appInstallAd);
        addView(rootView, params);		
	}
	
	private void buildContentAdView(NativeContentAd contentAd, Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.i3, null);
		NativeContentAdView nativeContentAdView = (NativeContentAdView)rootView.findViewById(R.id.ad_view);
		nativeContentAdView.setHeadlineView(nativeContentAdView.findViewById(R.id.ev));
        // Content ads register a large image view in place of an icon.
        nativeContentAdView.setImageView(nativeContentAdView.findViewById(R.id.ew));
        nativeContentAdView.setBodyView(nativeContentAdView.findViewById(R.id.ey));
        nativeContentAdView.setCallToActionView(nativeContentAdView.findViewById(R.id.ex));
        
        ((TextView)nativeContentAdView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView)nativeContentAdView.getBodyView()).setText(contentAd.getBody());
        ((Button)nativeContentAdView.getCallToActionView()).setText(contentAd.getCallToAction());
        // Only the first image is shown; a null or empty list leaves the image view unset.
        List<NativeAd.Image> images = contentAd.getImages();
        if (images != null && images.size() > 0) {
        	Drawable imagesourse = images.get(0).getDrawable();
        	((ImageView)nativeContentAdView.getImageView()).setImageDrawable(imagesourse);
        }
		nativeContentAdView.setNativeAd(contentAd);
        addView(rootView, params);
		
	}
	
	
	/**
	 * Sets the container height in pixels and fetches nothing. The container's params are cast to
	 * FrameLayout.LayoutParams, so its parent must be a FrameLayout or the cast throws
	 * ClassCastException.
	 */
	public void load(int height) {
		FrameLayout.LayoutParams layoutParams = (LayoutParams) adContainer.getLayoutParams();
		layoutParams.height = height;
		adContainer.setLayoutParams(layoutParams);
	}
}
