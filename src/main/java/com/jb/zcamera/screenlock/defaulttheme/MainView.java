/*
 * Builds the default lock-screen page, with a date/time view and a swipe-removable native ad card
 * in a top container. onShow and battery-state monitor events call refreshAd. refreshAd hides the
 * card when ads are off, shows the ad again when one is still cached, or else starts one load. The
 * SDK listener stores each loaded ad as the current AdInfo2 and in AdCacheManager, then posts view
 * binding to the UI thread. When a load fails or an ad closes, it falls back to the cached ad.
 * isLoading, hasAd, adInfo and isDragOpen link these paths, and onFinishInflate must run before
 * any of them because it assigns topContainer and adView.
 */
package com.jb.zcamera.screenlock.defaulttheme;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.zcamera.ad.AdConfig;
import com.jb.zcamera.ad.AdConstants;
import com.jb.zcamera.ad.AdControl;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.AdRequest;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.screenlock.chargelocker.component.cache.AdCacheManager;
import com.jb.zcamera.screenlock.chargelocker.mainview.adstyle.view.AdBannerWithButtonInBottomView;
import com.jb.zcamera.screenlock.chargelocker.mainview.adstyle.view.FacebookAdBaseView;
import com.jb.zcamera.screenlock.chargelocker.view.animation.AnimationView2Container;
import com.jb.zcamera.screenlock.chargelocker.view.animation.AnimationViewTopContainer;
import com.jb.zcamera.screenlock.setting.LockerSettings;
import com.jb.zcamera.screenlock.util.ScreenUtils;
import com.jb.zcamera.theme.ThemeManager;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.AdSdkLogUtils;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.seals.camera360.selfie.beauty.R;

import java.util.List;

/**
 * 默认锁屏主题
 * 
 */
public class MainView extends RelativeLayout implements LifecycleListener,
		LifecycleListener.PageScrollListener {
	/**
	 * Used both as the log tag and as this view's tag, set in init.
	 */
	public static final String TAG = "CENTER_VIEW";

	private Context context;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	private AnimationViewTopContainer topContainer;
	private FacebookAdBaseView adView;
	private LinearLayout adContainer;

	private View bgMaskView;
	private View bottomView;
	private NewDateTimeView dateTimeView;

	private AdInfo2 adInfo;
	private String fbId;
	/**
	 * Set in onDragOpen just before the click is forwarded to the ad view, then read and cleared
	 * in onAdClicked to pick which click event is uploaded.
	 */
	private boolean isDragOpen;

	/**
	 * True from loadAd until any listener callback runs; while set, refreshAd won't start a second
	 * request.
	 */
	private boolean isLoading = false;
	/**
	 * True once an ad has been bound, either fresh or from the cache; cleared when the user swipes
	 * the card away, so the next refreshAd skips the re-show branch and loads again.
	 */
	private boolean hasAd = false;
	private boolean isFirstShow = true;

	public MainView(Context context) {
		super(context);
		isDragOpen = false;
		init(context);
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isDragOpen = false;
		init(context);
	}

	private void init(Context context) {
		setTag(TAG);
		this.context = context;
		fadeInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.locker_fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(context,
				R.anim.locker_fade_out);
		// Fill-after keeps each fade's final frame once it ends, so a faded view stays faded.
		fadeInAnimation.setFillAfter(true);
		fadeOutAnimation.setFillAfter(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		dateTimeView = (NewDateTimeView) findViewById(R.id.a2g);
		bottomView = findViewById(R.id.a2k);
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomView
				.getLayoutParams();
		// The bottom margin sits above the area reserved by BatteryState; e.g. if sBottomOffset is
		// 48 px and dip2px(34) gives 68 px, the margin is 116 px.
		bottomParams.bottomMargin = BatteryState.sBottomOffset
				+ ScreenUtils.dip2px(34.0F);
		bottomView.setLayoutParams(bottomParams);

		View labelView = findViewById(R.id.a2m);
		RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) labelView
				.getLayoutParams();
		labelParams.bottomMargin = BatteryState.sBottomOffset
				+ ScreenUtils.dip2px(2.0F);
		labelView.setLayoutParams(labelParams);

		topContainer = (AnimationViewTopContainer) findViewById(R.id.a2s);
		adContainer = (LinearLayout) topContainer.findViewById(R.id.a2u);
		// The ad card is built in code and put in the container's ad slot; setFbInfo fills it once
		// an ad arrives.
		adView = new AdBannerWithButtonInBottomView(context);
		adContainer.addView(adView);

		// The card may be swiped away but not scrolled vertically.
		topContainer.setIsRemoveAvailable(true);
		topContainer.setVscrollViewCanScrollVertical(false);
		topContainer
				.setRemoveListener(new AnimationView2Container.RemoveListener() {

					@Override
					public void onDragStart() {
					}

					@Override
					public void onRemoved() {
						// Resets the container so a later show starts from its initial position,
						// hides it, restores the normal mask colour and clears hasAd so a new ad
						// gets requested.
						topContainer.reset();
						setAdViewGone();
						hasAd = false;
						ProStatistics.uploadEvent("custom_lk_ad_del");
					}

					@Override
					public void onDragCancel() {
					}

					@Override
					public void onDragOpen() {
						// Flag first, because myClick leads to onAdClicked, which reads it to
						// report an open instead of a click.
						isDragOpen = true;
						adView.myClick();
					}
				});

	}

	@Override
	public void onStart(Bundle data) {
		LogUtils.d(TAG, "MainView onStart");
	}

	@Override
	public void onShow() {
		LogUtils.d(TAG, "MainView onShow");
		// Each show re-checks whether the card should appear, re-showing a cached ad or loading a
		// new one.
		refreshAd();

	}

	@Override
	public void onResume() {
		LogUtils.d(TAG, "MainView onResume");
	}

	@Override
	public void onPause() {
		LogUtils.d(TAG, "MainView onPause");
	}

	@Override
	public void onStop() {
		LogUtils.d(TAG, "MainView onStop");
	}

	@Override
	public void onDestroy() {
		LogUtils.d(TAG, "MainView onDestroy");
		// Later onScroll calls then skip the invalidate.
		dateTimeView = null;
	}

	@Override
	public void onMonitor(Bundle data) {
		// Only battery-state events refresh the ad, because refreshAd's gate reads
		// BatteryState.shouldShowAd; RootView stores the new state before dispatching this event.
		if (data != null && "batterystate".equals(data.getString("type"))) {
			refreshAd();
		}
	}

	public void onScroll(int value) {
		if (dateTimeView != null) {
			// Redraws the time while the page is being dragged.
			dateTimeView.invalidate();
		}
	}

	public boolean finishScroll() {
		return false;
	}

	public void onPageChange(int value) {
	}

	public void onPageTo(int value) {
	}
	
	@Override
	public void updateWeatherInfos(Bundle weatherInfos) {
		
	}

	private void postRunnable(Runnable runnable) {
		// Queues the runnable on this view's UI message queue, so SDK callbacks touch views only
		// on the UI thread.
		post(runnable);
	}

	/**
	 * Bundles what is needed to show a cached ad again and to send its statistics: the native ad,
	 * the first fb id, the module data and the SDK wrapper.
	 */
	public class AdInfo2 {
		private NativeAd nativeAd;
		private String fbId;
		private BaseModuleDataItemBean moduleDataItem;
		private SdkAdSourceAdWrapper adWrapper;

		public AdInfo2(NativeAd nativeAd, String fbId,
				BaseModuleDataItemBean moduleDataItem,
				SdkAdSourceAdWrapper adWrapper) {
			this.nativeAd = nativeAd;
			this.fbId = fbId;
			this.moduleDataItem = moduleDataItem;
			this.adWrapper = adWrapper;
		}

		public NativeAd getNativeAd() {
			return nativeAd;
		}

		public String getFbId() {
			return fbId;
		}

		public BaseModuleDataItemBean getModuleDataItem() {
			return moduleDataItem;
		}

		public SdkAdSourceAdWrapper getAdWrapper() {
			return adWrapper;
		}

	}

	/**
	 * Every callback clears isLoading first, so whatever way a request ends, refreshAd may issue a
	 * new one.
	 */
	AdSdkManager.ILoadAdvertDataListener adListener = new AdSdkManager.ILoadAdvertDataListener() {
		@Override
		public void onAdShowed(Object adViewObj) {
			isLoading = false;
			LogUtils.d("hqq", "onAdShowed adViewObj : " + adViewObj);
			postRunnable(new Runnable() {
				@Override
				public void run() {
					setAdViewVisibale();
				}
			});
		}

		@Override
		public void onAdInfoFinish(boolean success,
				final AdModuleInfoBean bean) {
			isLoading = false;

			// Only the first wrapper is used; with a null or empty list the callback returns and
			// leaves the current card as it is.
			final List<SdkAdSourceAdWrapper> list = bean
					.getSdkAdSourceAdInfoBean().getAdViewList();
			if (list == null || list.isEmpty()) {
				return;
			}
			Object nativeAdObj = list.get(0).getAdObject();
			// Objects that are not a NativeAd are ignored, so hasAd and the cache stay unchanged.
			if (nativeAdObj instanceof NativeAd) {
				final NativeAd nativeAd = (NativeAd) nativeAdObj;
				String[] fbIds = bean.getModuleDataItemBean().getFbIds();
				if (fbIds != null && fbIds.length > 0) {
					// The first fb id is kept, or an empty string when the bean lists none.
					fbId = fbIds[0];
				} else {
					fbId = "";
				}
				LogUtils.d("lxh", "fb广告网络请求广告成功 mFbId : " + fbId);

				BaseModuleDataItemBean moduleDataItem = bean
						.getModuleDataItemBean();
				adInfo = new AdInfo2(nativeAd, fbId, moduleDataItem,
						list.get(0));

				// Cached so a later refreshAd or a failed load can show this ad again without a
				// network request.
				AdCacheManager.getInstance().setCachedAd(adInfo);

				hasAd = true;

				postRunnable(new Runnable() {
					@Override
					public void run() {
						adView.setFbInfo(nativeAd);
						setAdViewVisibale();
						AdControl.getInstance().trackEvent(1472);
						ProStatistics.uploadEvent("custom_lk_ad_show");
						// The show statistic is sent only when both the module item and the
						// wrapper are present; the same check guards the click statistic.
						if (adInfo != null && adInfo.getModuleDataItem() != null
								&& adInfo.getAdWrapper() != null) {
							AdSdkApi.sdkAdShowStatistic(context,
									adInfo.getModuleDataItem(), adInfo.getAdWrapper(),
									AdConstants.STATISTIC_TAB);
						}
					}
				});
			}
		}

		@Override
		public void onAdImageFinish(final AdModuleInfoBean bean) {
			isLoading = false;
			LogUtils.d("hqq", "onAdImageFinish adModuleInfoBean : " + bean);
		}

		@Override
		public void onAdFail(int status) {
			isLoading = false;
			LogUtils.d("lxh", "fb广告网络请求广告失败 错误码 : "
					+ AdSdkLogUtils.getFailStatusDescription(status));
			// With event 1472 enabled, a failed load shows the cached ad; if there is none,
			// tryShowCachedAd hides the card instead.
			if (AdControl.getInstance().isEnabled(1472)) {
				tryShowCachedAd();// 如果无可用缓存数据,则postRunnable在UI线程中重置广告界面
			}
		}

		@Override
		public void onAdClosed(Object adViewObj) {
			isLoading = false;
			LogUtils.d("lxh", "fb广告网络请求广告关闭 错误码 : ");
			if (AdControl.getInstance().isEnabled(1472)) {
				tryShowCachedAd();// 如果无可用缓存数据,则postRunnable在UI线程中重置广告界面
			}
		}

		@Override
		public void onAdClicked(Object adViewObj) {
			isLoading = false;
			LogUtils.d("FBADclick", "fb广告网络请求广告点击 mContext : " + context
					+ "  isDragOpen : " + isDragOpen);
			// Chooses the event from isDragOpen, then clears it so the next tap counts as a plain
			// click.
			if (isDragOpen) {
				ProStatistics.uploadEvent("custom_lk_ad_open");
			} else {
				ProStatistics.uploadEvent("custom_lk_ad_click");
			}
			isDragOpen = false;

			if (adInfo != null && adInfo.getModuleDataItem() != null
					&& adInfo.getAdWrapper() != null) {
				AdSdkApi.sdkAdClickStatistic(context, adInfo.getModuleDataItem(),
						adInfo.getAdWrapper(), AdConstants.STATISTIC_TAB);
			}

			// Any ad click also dismisses the lock screen.
			ScreenUtils.dismissLocker(getContext());
		}

	};

	private void loadAd() {
		// Set before the request so a refreshAd arriving while it is pending breaks out at the
		// isLoading check.
		isLoading = true;
		AdManager.getInstance().loadAd(new AdRequest(adListener), new AdConfig());
		LogUtils.d("hqq", "loadAd");
	}

	/**
	 * True only if the cache holds an entry whose NativeAd is non-null.
	 */
	private boolean hasCachedAd() {
		NativeAd nativeAd = null;
		AdInfo2 adInfo2 = AdCacheManager.getInstance().getCachedAd();
		if (adInfo2 != null && adInfo2.getNativeAd() != null) {
			nativeAd = adInfo2.getNativeAd();
		}
		return nativeAd != null;
	}

	/**
	 * With a usable cached ad, makes it current and posts its binding and show events, returning
	 * true; otherwise posts a reset that hides the card and restores the normal mask, returning
	 * false.
	 */
	private boolean tryShowCachedAd() {
		NativeAd nativeAd = null;
		AdInfo2 adInfo2 = AdCacheManager.getInstance().getCachedAd();
		if (adInfo2 != null && adInfo2.getNativeAd() != null) {
			nativeAd = adInfo2.getNativeAd();
		}

		if (nativeAd != null) {
			LogUtils.d("lxh", "本地缓存广告有效展示");
			fbId = adInfo2.getFbId();
			hasAd = true;
			// The cached entry becomes current so that click statistics in onAdClicked refer to
			// it.
			adInfo = adInfo2;
			final NativeAd cachedAd = nativeAd;
			postRunnable(new Runnable() {
				@Override
				public void run() {
					adView.setFbInfo(cachedAd);
					setAdViewVisibale();
					AdControl.getInstance().trackEvent(1472);
					ProStatistics.uploadEvent("custom_lk_ad_show");
					if (adInfo != null && adInfo.getModuleDataItem() != null
							&& adInfo.getAdWrapper() != null) {
						AdSdkApi.sdkAdShowStatistic(context, adInfo.getModuleDataItem(),
								adInfo.getAdWrapper(), AdConstants.STATISTIC_TAB);
					}
				}
			});

			return true;
		} else {
			postRunnable(new Runnable() {
				@Override
				public void run() {
					topContainer.reset();
					setAdViewGone();
					if (bgMaskView != null) {
						bgMaskView.setBackgroundColor(ThemeManager.getInstance()
								.getColor(R.color.locker_bg_mask_normal));
					}
				}
			});
			return false;
		}

	}

	/**
	 * The do/while(false) lets each break act as an early return. Checks run in order: gate,
	 * re-show, in-flight load, new load. E.g. hasAd true but the cache emptied falls past the
	 * re-show branch and, if nothing is loading, calls loadAd.
	 */
	private synchronized void refreshAd() {
		do {
			if (isDisabledBySetting() || !AdSwitch.isOn()
					|| !BatteryState.shouldShowAd()) {
				topContainer.reset();
				setAdViewGone();
				break;
			}

			if (hasAd && hasCachedAd()) {
				LogUtils.d("lxh", "已展示广告或正在请求广告或广告有效,则返回 ");
				// Show events are sent again only when the card was hidden, so repeated shows with
				// the card already visible are not counted twice.
				if (topContainer.getVisibility() != View.VISIBLE) {
					topContainer.reset();
					setAdViewVisibale();
					AdControl.getInstance().trackEvent(1472);
					ProStatistics.uploadEvent("custom_lk_ad_show");
					AdInfo2 adInfo2 = AdCacheManager.getInstance().getCachedAd();
					if (adInfo2 != null && adInfo2.getModuleDataItem() != null
							&& adInfo2.getAdWrapper() != null) {
						AdSdkApi.sdkAdShowStatistic(context,
								adInfo2.getModuleDataItem(), adInfo2.getAdWrapper(),
								AdConstants.STATISTIC_TAB);
					}
				}
				break;
			}

			if (isLoading)
				break;

			LogUtils.d("lxh", "广告失效,并且要展示广告,从网络拿缓存数据 ");

			loadAd();

		} while (false);

	}

	/**
	 * The argument must be non-null; it gets the normal mask colour at once, and later visibility
	 * changes switch it between the ad and normal colours.
	 */
	public void setBgMaskView(View bgMaskView) {
		this.bgMaskView = bgMaskView;
		this.bgMaskView.setBackgroundColor(ThemeManager.getInstance().getColor(
				R.color.locker_bg_mask_normal));
	}

	public void setAdViewVisibale() {
		topContainer.setVisibility(View.VISIBLE);
		if (bgMaskView != null) {
			bgMaskView.setBackgroundColor(ThemeManager.getInstance().getColor(
					R.color.locker_bg_mask_ad));
		}
	}

	public void setAdViewGone() {
		topContainer.setVisibility(View.GONE);
		if (bgMaskView != null) {
			bgMaskView.setBackgroundColor(ThemeManager.getInstance().getColor(
					R.color.locker_bg_mask_normal));
		}
	}
	
	private boolean isDisabledBySetting() {
		return LockerSettings.isAdDisabled();
	}
}
