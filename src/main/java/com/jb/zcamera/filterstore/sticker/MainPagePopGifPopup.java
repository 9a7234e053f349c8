/*
 * Full-screen popup that pages through an array of image ids in a ViewPager, opening at a given
 * page and adding an optional ad view to a banner container. The inner adapter inflates each page
 * on demand. A page loads through a ThemeIconLoader when setLocal marked the content as local, and
 * loads the id as a URL into a network image view otherwise. Touches on the surrounding layout are
 * passed to the pager, so a swipe outside the narrow pager still turns pages. The ad callbacks
 * have empty bodies.
 */
package com.jb.zcamera.filterstore.sticker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.store.ThemeIconLoader;
import com.jb.zcamera.image.ImageUtils;
import com.seals.camera360.selfie.beauty.R;

public class MainPagePopGifPopup extends PopupWindow implements AdListener {

	private Context mContext;
	private ViewPager mViewPager;
	private GifPagerAdapter mMainPageAdapter;
	private String[] mGifIdList;
	private ThemeIconLoader mImageLoader;
	private LinearLayout adViewBannerContainer;
	private View mAdView;
	/**
	 * Read each time a page is instantiated; when it is true, mImageLoader must already have been
	 * set through setLocal.
	 */
	private boolean mIsLocal;

	public MainPagePopGifPopup(Context context, String[] gifIds,
			int startPosition, View adView) {
		this.mContext = context;
		this.mGifIdList = gifIds;
		this.mAdView = adView;
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.fm, null);
		this.adViewBannerContainer = (LinearLayout) v.findViewById(R.id.a48);
		setContentView(v);
		// -1 equals MATCH_PARENT, so the popup fills the window; with focusable and
		// outside-touchable set, a touch outside the content can dismiss it.
		setWidth(-1);
		setHeight(-1);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		RelativeLayout surroundingLayout = (RelativeLayout) v
				.findViewById(R.id.r2);
		RelativeLayout.LayoutParams params;
		mViewPager = (ViewPager) v.findViewById(R.id.tz);
		mViewPager.setPageMargin(mContext.getResources()
				.getDimensionPixelSize(R.dimen.j_));
		mViewPager.setPageTransformer(true, new com.c.a.a.c(0.8974359F));
		// Keeps three pages on each side of the current one alive, so the neighbours visible
		// beside the pager stay drawn.
		mViewPager.setOffscreenPageLimit(3);
		
		params = (RelativeLayout.LayoutParams) mViewPager
				.getLayoutParams();
		// Centres a pager 156 dp wide. For example, on a 1080 px screen at density 3, 156 dp is
		// 468 px, so each margin is (1080 - 468) / 2 = 306 px.
		params.leftMargin = (ImageUtils.screenWidth - ImageUtils
				.dpToPx(mContext.getResources(), 156)) / 2;
		params.rightMargin = params.leftMargin;
		mViewPager.setLayoutParams(params);
		
		
		// Passes touches from the full-screen layout to the pager, so a swipe anywhere turns pages
		// and not only one on the 156 dp strip.
		surroundingLayout
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view,
							MotionEvent event) {
						return mViewPager
								.onTouchEvent(event);
					}
				});
		mMainPageAdapter = new MainPagePopGifPopup.GifPagerAdapter(
				this.mContext, this.mGifIdList);
		mViewPager.setAdapter(mMainPageAdapter);
		// startPosition is the starting page and must be a valid index into gifIds.
		this.mViewPager.setCurrentItem(startPosition, true);
		
		// A view can have only one parent, so any parent the ad view still has is emptied before
		// the view is added here.
		if(adView != null){
			ViewGroup vParent = (ViewGroup) adView.getParent();
			if(vParent != null) {
				vParent.removeAllViewsInLayout();
			}
			adViewBannerContainer.addView(adView);
		}
		setAnimationStyle(R.style.m5);
	}

	/**
	 * Works as a toggle: it shows the popup at the given spot when hidden and dismisses it when
	 * already showing.
	 */
	public void showMainPagePopGif(View view, int gravity, int x, int y) {
		if (!isShowing()) {
			showAtLocation(view, gravity, x, y);
		} else {
			dismiss();
		}
		
	}

	
	private class GifPagerAdapter extends PagerAdapter {
		private Context mContext;
		private String[] mGifIdList;

		public GifPagerAdapter(Context context, String[] gifIdList){
			this.mContext = context;
			this.mGifIdList = gifIdList;
		}
		
		@Override
		public int getCount() {
			return mGifIdList.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		/**
		 * In remote mode, the view gets a transparent default image, its URL is cleared, and then
		 * id is set as the new URL.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View v = LayoutInflater.from(mContext)
					.inflate(R.layout.fn, null);
			KPNetworkImageView imageView = (KPNetworkImageView) v.findViewById(R.id.a49);
			String id = mGifIdList[position];
			imageView.setTag(id);
			if(isLocal()){
				mImageLoader.loadIcon(imageView, id);
			}else {
				imageView.setDefaultImageResId(R.color.transpant);
				imageView.setImageUrl(null);
				imageView.setImageUrl(id);
			}
			container.addView(v);
			return v;
		}
	}

	/**
	 * Sets the mode and the loader together; passing true needs a non-null loader, because local
	 * pages call it directly.
	 */
	public void setLocal(boolean isLocal,ThemeIconLoader iconLoader) {
		this.mIsLocal = isLocal;
		this.mImageLoader = iconLoader;
	}
	
	public boolean isLocal() {
		return mIsLocal;
	}
	

	@Override
	public void onAdLoaded(Ad ad) {
		
	}
	
	@Override
	public void onAdClicked(Ad ad) {
		
	}
	

	@Override
	public void onError(Ad ad, AdError error) {
		
	}
}
