/*
 * Builds a full-screen preview of a Facebook native ad in which the main area is the SDK's
 * MediaView rather than a static cover image. A constructor picks the portrait or landscape layout
 * and caches its views. show takes the current ad from AdStore, and bindAd fills the icon, title,
 * body and call-to-action, attaches the ad to the MediaView, and sizes the MediaView using the
 * cover image's dimensions. The bound ad is kept so that onDetachedFromWindow can unregister it.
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

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.seals.camera360.selfie.beauty.R;
import com.jb.zcamera.ad.wrapper.NativeAdWrapper;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.log.DebugLog;

public class AdMediaView extends IPreviewAdView {
	private MediaView mediaView;
	private ImageView adChoicesIcon;
	private KPNetworkImageView iconView;
	private TextView titleView;
	private TextView bodyView;
	private Button callToActionButton;
	private NativeAd nativeAd;
	private View adContainer;
	/**
	 * Set once by the constructor; it selects the layout and the LayoutParams subclass that bindAd
	 * casts to.
	 */
	private boolean landscape = false;

	public AdMediaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(false);
	}

	/**
	 * Inflation from XML always uses the portrait layout.
	 */
	public AdMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(false);
	}

	public AdMediaView(Context context, boolean isLandscape) {
		super(context);
		setupViews(isLandscape);
	}

	/**
	 * bindAd uses every field assigned here, so this must complete before show is called.
	 */
	private void setupViews(boolean landscape) {
		this.landscape = landscape;
		if(landscape){
			LayoutInflater.from(getContext()).inflate(R.layout.ad_media_layout_landscape_n, this, true);
		} else {
			LayoutInflater.from(getContext()).inflate(R.layout.ad_media_layout_n, this, true);
		}
		this.setBackgroundColor(Color.BLACK);
		adContainer = findViewById(com.seals.camera360.selfie.beauty.R.id.f3);
		iconView = (KPNetworkImageView) findViewById(R.id.icon);
		titleView = (TextView) findViewById(R.id.title);
		bodyView = (TextView) findViewById(com.seals.camera360.selfie.beauty.R.id.f7);
		adChoicesIcon = (ImageView) findViewById(com.seals.camera360.selfie.beauty.R.id.f6);
		mediaView = (MediaView) findViewById(R.id.image);
		callToActionButton = (Button) findViewById(R.id.button);
	}

	@Override
	public void show(int orientation) {
		NativeAdWrapper wrapper = AdStore.getNativeAd();
		if(wrapper != null){
			bindAd(wrapper);
		}
	}

	private void bindAd(NativeAdWrapper wrapper) {
		NativeAd nativeAdLocal = wrapper.getNativeAd();
		if(nativeAdLocal != null){
			// Kept so that onDetachedFromWindow can unregister it.
			this.nativeAd = nativeAdLocal;
			NativeAd.Image adIcon = nativeAdLocal.getAdIcon();
			iconView.setImageUrl(adIcon != null ? adIcon.getUrl() : null);
			titleView.setText(nativeAdLocal.getAdTitle());
			bodyView.setText(nativeAdLocal.getAdBody());

			NativeAd.Image coverImage = nativeAdLocal.getAdCoverImage();
			// The MediaView draws its content from the ad itself, but its size below still comes
			// from the cover image's width and height.
			mediaView.setNativeAd(nativeAdLocal);
			if(landscape) {
				// 横屏时媒体视图占可用宽度的三分之二
				float width = (ImageUtils.screenWidth - ImageUtils.dpToPx(getResources(), 48)) * 1.0f / 3.0f * 2.0f;
				final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mediaView.getLayoutParams();
				// Preserves the cover's aspect ratio; a 1280x720 cover at width 624 gives 351 px
				// after the int cast.
				float height = 1.0f * width / (coverImage != null ? coverImage.getWidth() : 0) * (coverImage != null ? coverImage.getHeight() : 0);

				layoutParams.height = (int) height;
				layoutParams.width = (int) width;
				mediaView.setLayoutParams(layoutParams);
			} else {
				final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mediaView.getLayoutParams();
				int height = (coverImage != null ? coverImage.getHeight() : 0);
				int imageWidth = (coverImage != null ? coverImage.getWidth() : 0);
				// The float product is narrowed back to int; a 1080 px screen with a 1280x720
				// cover gives 720 * 0.84375 = 607.5, stored as 607.
				height *= 1.0f * ImageUtils.screenWidth / imageWidth;
				layoutParams.height = height;
				layoutParams.width = ImageUtils.screenWidth;
				mediaView.setLayoutParams(layoutParams);
			}
			callToActionButton.setText(nativeAdLocal.getAdCallToAction());
			// Registered last, after every field is filled; the SDK then treats taps on the
			// container as ad clicks.
			nativeAdLocal.registerViewForInteraction(adContainer);
		}
	}

	/**
	 * Stored only for callers and not read inside this class.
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

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(nativeAd != null){
			try {
				// The field is cleared only when unregisterView succeeds, and any Throwable is
				// logged rather than thrown.
				nativeAd.unregisterView();
				nativeAd = null;
			} catch (Throwable e) {
				DebugLog.error("AdImageView","",e);
			}
		}
	}
}
