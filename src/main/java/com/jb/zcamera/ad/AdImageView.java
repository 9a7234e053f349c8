/*
 * Builds a full-screen preview of a Facebook native ad. A constructor picks the portrait or
 * landscape layout and caches its child views. show takes the current ad from AdStore, and bindAd
 * fills the icon, title, body, cover and call-to-action, sizes the cover to the cover image's
 * aspect ratio and registers the container for ad clicks. The bound ad is kept in a field so that
 * onDetachedFromWindow can unregister it when the view leaves the window.
 */
package com.jb.zcamera.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jb.zcamera.ad.wrapper.NativeAdWrapper;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.log.DebugLog;
import com.seals.camera360.selfie.beauty.R;

public class AdImageView extends IPreviewAdView {
	private KPNetworkImageView coverImageView;
	private ImageView adChoicesIcon;
	private KPNetworkImageView iconView;
	private TextView titleView;
	private TextView bodyView;
	private Button callToActionButton;
	private NativeAd nativeAd;
	private View adContainer;
	/**
	 * Fixed at construction; it decides both which layout is inflated and which LayoutParams
	 * subclass bindAd casts the cover's params to.
	 */
	private boolean landscape = false;

	public AdImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(false);
	}

	/**
	 * Inflation from XML always uses the portrait layout.
	 */
	public AdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(false);
	}

	public AdImageView(Context context, boolean isLandscape) {
		super(context);
		setupViews(isLandscape);
	}

	/**
	 * Must run before show, because bindAd dereferences every view field looked up here.
	 */
	private void setupViews(boolean landscape){
		this.landscape = landscape;
		if(landscape){
			LayoutInflater.from(getContext()).inflate(R.layout.ad_image_layout_landscape_n, this, true);
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.ad_image_layout_n, this, true);
		}
		this.setBackgroundColor(Color.BLACK);
		adContainer = findViewById(R.id.f3);
		iconView = (KPNetworkImageView) findViewById(R.id.icon);
		titleView = (TextView) findViewById(R.id.title);
		bodyView = (TextView) findViewById(R.id.f7);
		adChoicesIcon = (ImageView) findViewById(R.id.f6);
		coverImageView = (KPNetworkImageView) findViewById(R.id.image);
		callToActionButton = (Button) findViewById(R.id.button);
	}

	@Override
	public void show(int orientation) {
		NativeAdWrapper wrapper = AdStore.getNativeAd();
		if(wrapper != null) {
			bindAd(wrapper);
		}
	}

	private void bindAd(NativeAdWrapper wrapper) {
		NativeAd nativeAdLocal = wrapper.getNativeAd();
		if(nativeAdLocal != null){
			// Kept only so that onDetachedFromWindow can unregister it.
			this.nativeAd = nativeAdLocal;
			NativeAd.Image adIcon = nativeAdLocal.getAdIcon();
			iconView.setImageUrl(adIcon != null ? adIcon.getUrl() : null);
			titleView.setText(nativeAdLocal.getAdTitle());
			bodyView.setText(nativeAdLocal.getAdBody());

			NativeAd.Image coverImage = nativeAdLocal.getAdCoverImage();

			coverImageView.setDefaultImageResId(R.drawable.ad_default_image);
			coverImageView.setImageUrl(coverImage != null ? coverImage.getUrl() : null);
			if(landscape) {
				// 横屏时封面图占可用宽度的三分之二
				float width = (ImageUtils.screenWidth - ImageUtils.dpToPx(getResources(), 48)) * 1.0f / 3.0f * 2.0f;
				// The cast relies on the landscape layout placing the cover in a LinearLayout,
				// while the portrait branch expects a RelativeLayout.
				final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)coverImageView.getLayoutParams();
				// Keeps the cover's aspect ratio: a 1200x628 cover at width 624 gives 624 / 1200 *
				// 628 = 326.56, truncated to 326 by the int cast below.
				float height = 1.0f * width / (coverImage != null ? coverImage.getWidth() : 0) * (coverImage != null ? coverImage.getHeight() : 0);

				layoutParams.height = (int) height;
				layoutParams.width = (int) width;
				coverImageView.setLayoutParams(layoutParams);
			} else {
				final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)coverImageView.getLayoutParams();
				int height = (coverImage != null ? coverImage.getHeight() : 0);
				int imageWidth = (coverImage != null ? coverImage.getWidth() : 0);
				// The compound assignment computes in float and narrows back to int: a 1080 px
				// screen with a 1200x628 cover gives 628 * 0.9 = 565.2, stored as 565.
				height *= 1.0f * ImageUtils.screenWidth / imageWidth;
				layoutParams.height = height;
				layoutParams.width = ImageUtils.screenWidth;
				coverImageView.setLayoutParams(layoutParams);
			}
			callToActionButton.setText(nativeAdLocal.getAdCallToAction());

			// Hands the whole container to the SDK, which then handles clicks on it as ad clicks.
			nativeAdLocal.registerViewForInteraction(adContainer);
		}
	}

	/**
	 * Stored for callers through the getter and setter; it is not read anywhere else in this
	 * class.
	 */
	private int position;

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * 从窗口移除时取消注册nativeAd
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(nativeAd != null){
			try {
				// The field is cleared only when unregisterView returns normally, and any
				// Throwable is logged so that detaching never propagates an error.
				nativeAd.unregisterView();
				nativeAd = null;
			} catch (Throwable e) {
				DebugLog.error("AdImageView","",e);
			}
		}
	}
}
