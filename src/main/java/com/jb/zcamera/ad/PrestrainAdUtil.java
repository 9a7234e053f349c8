/*
 * Keeps one preloaded popup ad for the prestrain slot in a shared singleton and shows it over a
 * themed activity. A load caches either a Facebook native ad, shown in a custom dialog, or an
 * AdMob interstitial, which shows itself. preloadAd clears the cache and starts a load through
 * AdManager. Its callback fills the cache fields and tells the listener, which then shows the ad
 * and later adds any scheduled extra native ads to the open dialog. resumeAd shows a valid cached
 * ad or asks for a reload. The cache fields, loading flag, dialog and listener are read and
 * written under the singleton's lock.
 */
package com.jb.zcamera.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.wrapper.AdmobInterstitialWrapper;
import com.jb.zcamera.ad.wrapper.NativeAdWrapper;
import com.jb.zcamera.config.AdConfig;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.ui.ShapeUrlImageView;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预加载广告
 * 1.强制刷新时，无论之前是否已经有广告实例，一律先销毁，然后进行加载。
 * 2.resumeAd(activity, forceRefresh) 查找当前广告实例，有则弹窗；没有时仅在非强制刷新下重新加载。
 * 加载过程中重复调用 preloadAd() 不会再次触发加载。
 */
public class PrestrainAdUtil {
  /**
   * Cached native ad. Each load destroys it and clears it first, and the load callback sets it
   * again.
   */
  private NativeAdWrapper nativeAdWrapper;
  /**
   * Cached interstitial. A new load drops it without destroying it.
   */
  private AdmobInterstitialWrapper interstitialAdWrapper;
  /**
   * First ad of the last SDK result. With moduleDataItem it is needed for show and click
   * statistics, which are skipped if either is null.
   */
  private SdkAdSourceAdWrapper adSourceWrapper;
  private BaseModuleDataItemBean moduleDataItem;
  /**
   * Stops loads from overlapping. Only onAdInfoFinish and onAdFail set it back to false.
   */
  private boolean loading = false;
  private static PrestrainAdUtil instance;
  /**
   * Dialog showing the native ad. The dismiss listener sets it to null, which stops
   * addNativeAdViews and the click handler from using a closed dialog.
   */
  private AlertDialog adDialog;

  private PrestrainAdUtil() {
  }

  /**
   * Creates the instance lazily. The method is synchronized so that two threads cannot create two
   * instances.
   */
  public static synchronized PrestrainAdUtil getInstance() {
    if (instance == null) {
      instance = new PrestrainAdUtil();
    }

    return instance;
  }

  /**
   * 预加载广告
   */
  public synchronized void preloadAd(final CustomThemeActivity activity, boolean forceRefresh) {
    // A call made while a load is running returns at once, even if forceRefresh is true.
    if (loading) {
      return;
    }

    // Without forceRefresh, the load is skipped while a cached ad is unshown, unexpired and
    // usable.
    if (!forceRefresh && !needsReload()) {
      return;
    }

    loading = true;

    // The old native ad is destroyed before it is replaced. The interstitial and statistics
    // objects are only dropped.
    if (nativeAdWrapper != null) {
      nativeAdWrapper.destroy();
      nativeAdWrapper = null;
    }
    interstitialAdWrapper = null;
    adSourceWrapper = null;
    moduleDataItem = null;

    // The listener is replaced only when the switch is on. Otherwise the last one set through
    // setListener stays in use.
    if (AdSwitch.isEnabled()) {
      setListener(new PrestrainAdListener() {
        @Override
        public void onAdUnavailable() {
        }

        @Override
        public void onAdReady() {
          // The callback can arrive after the user has left, so the dialog is shown only for a
          // live foreground activity, and it is posted to the UI thread.
          if (!activity.isFinishing() && activity.isIsForground()) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                showAdDialog(activity);
              }
            });
          }
        }

        @Override
        public void onNativeAdsLoaded(final List<NativeAd> nativeAds) {
          if (!activity.isFinishing() && activity.isIsForground()) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                addNativeAdViews(activity, nativeAds);
              }
            });
          }
        }
      });
    }

    AdManager.getInstance().loadPrestrainAd(new AdSdkManager.ILoadAdvertDataListener() {
      @Override
      public void onAdInfoFinish(boolean isHasAd, AdModuleInfoBean adModuleInfoBean) {
        // The flag is cleared first, so that every return path below leaves a new load possible.
        setLoading(false);

        // Locks the singleton, because showAdDialog and needsReload read the same fields on other
        // threads.
        synchronized (PrestrainAdUtil.this) {
          if (adModuleInfoBean == null) {
            if (listener != null) {
              listener.onAdUnavailable();
            }

            return;
          }

          // Only ad type 2 is handled. Any other type falls through to onAdUnavailable at the end.
          if (adModuleInfoBean.getAdType() == 2) {
            SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
            moduleDataItem = adModuleInfoBean.getModuleDataItemBean();
            if (sdkAdSourceAdInfoBean != null && sdkAdSourceAdInfoBean.getAdViewList() != null && !sdkAdSourceAdInfoBean.getAdViewList().isEmpty()) {
              List<SdkAdSourceAdWrapper> adViewList = sdkAdSourceAdInfoBean.getAdViewList();
              // Only the first wrapper in the list is used.
              adSourceWrapper = adViewList.get(0);
              Object adObject = adSourceWrapper.getAdObject();
              if (adObject instanceof NativeAd) {
                nativeAdWrapper = new NativeAdWrapper((NativeAd) adObject);
                // An ad that reports not loaded stays cached, but needsReload treats it as
                // invalid, and the code falls through to onAdUnavailable.
                if (nativeAdWrapper.getNativeAd() != null && nativeAdWrapper.getNativeAd().isAdLoaded()) {
                  if (adSourceWrapper != null && moduleDataItem != null) {
                    String appKey = adSourceWrapper.getAppKey();
                    int adFrequency = moduleDataItem.getAdFrequency();
                    // With a frequency above zero, more native ads are scheduled under the same
                    // app key and passed to onNativeAdsLoaded. With zero or less, none are
                    // scheduled.
                    if (adFrequency > 0) {
                      AdPreloadScheduler.schedule(appKey, adFrequency, new NativeAdsCallback() {
                        @Override
                        public void onAdsLoaded(List<NativeAd> ads) {
                          if (listener != null) {
                            listener.onNativeAdsLoaded(ads);
                          }
                        }
                      });
                    }
                  }

                  if (DebugLog.isEnabled()) {
                    DebugLog.debug(PrestrainAdUtil.class.getSimpleName(), "prestrain广告位FB Native广告加载成功" + nativeAdWrapper.getNativeAd().getId());
                  }

                  if (listener != null) {
                    listener.onAdReady();
                  }

                  return;
                }
              } else if (adObject instanceof InterstitialAd) {
                interstitialAdWrapper = new AdmobInterstitialWrapper((InterstitialAd) adObject);
                if (interstitialAdWrapper.getInterstitialAd() != null && interstitialAdWrapper.getInterstitialAd().isLoaded()) {
                  if (DebugLog.isEnabled()) {
                    DebugLog.debug(PrestrainAdUtil.class.getSimpleName(), "prestrain广告位Admob全屏广告加载成功" + interstitialAdWrapper.getInterstitialAd().getAdUnitId());
                  }

                  if (listener != null) {
                    listener.onAdReady();
                  }

                  return;
                }
              }
            }
          }

          // Reached when the source info is missing, the list is empty, the object is of another
          // type, or the ad is not loaded.
          if (listener != null) {
            listener.onAdUnavailable();
          }
        }
      }

      @Override
      public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {

      }

      @Override
      public void onAdFail(int i) {
        setLoading(false);
        if (listener != null) {
          listener.onAdUnavailable();
        }
      }

      @Override
      public void onAdShowed(Object o) {
      }

      // Reports the click and closes the dialog. Exceptions are swallowed so that the debug log
      // still runs.
      @Override
      public void onAdClicked(Object o) {
        try {
          if (adSourceWrapper != null && moduleDataItem != null) {
            AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem, adSourceWrapper, AdConstants.SCENE);
          }

          if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
          }
        } catch (Exception ignored) {
        }

        if (DebugLog.isEnabled()) {
          DebugLog.debug(PrestrainAdUtil.class.getSimpleName(), "prestrain广告位SDK广告onAdClicked()");
        }
      }

      @Override
      public void onAdClosed(Object o) {
      }
    }, new AdLoadOptions(new AdLoadOptions.Listener() {
      @Override
      public void onLoadFinish() {
      }

      @Override
      public void onLoadFail() {
      }
    }));
  }

  /**
   * 检查是否需要刷新弹窗广告
   */
  private synchronized boolean needsReload() {
    // A native ad counts only if it is loaded, unshown and unexpired. An interstitial is not
    // checked for loaded here. showAdDialog checks that before showing it.
    boolean fbValid = nativeAdWrapper != null && nativeAdWrapper.getNativeAd() != null && nativeAdWrapper.getNativeAd().isAdLoaded() && !nativeAdWrapper.isShown() && !nativeAdWrapper.isExpired();
    boolean admobValid = interstitialAdWrapper != null && interstitialAdWrapper.getInterstitialAd() != null && !interstitialAdWrapper.isShown() && !interstitialAdWrapper.isExpired();

    // Example: after a native ad is shown, shown is true, fbValid is false and no interstitial is
    // cached, so this returns true and the next resume reloads.
    return !fbValid && !admobValid;
  }

  private synchronized boolean hasValidAd() {
    return !needsReload();
  }

  private synchronized void setLoading(boolean loadingAd) {
    this.loading = loadingAd;
  }

  /**
   * Prefers the native ad. The interstitial branch runs only when no loaded native ad is cached.
   */
  private synchronized void showAdDialog(Activity activity) {
    if (activity == null || activity.isFinishing()) {
      return;
    }

    if (nativeAdWrapper != null && nativeAdWrapper.getNativeAd().isAdLoaded()) {
      // Marking the ad as shown makes needsReload report it as used, so each cached ad pops up at
      // most once.
      nativeAdWrapper.setShown(true);

      AdControl.getInstance().trackEvent(2132);

      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.AdDialog);
      adDialog = dialogBuilder.create();
      adDialog.setCancelable(true);
      adDialog.setCanceledOnTouchOutside(false);

      // 显示
      adDialog.show();

      // 设置布局与参数
      Window window = adDialog.getWindow();
      // AlertDialog sets up its own layout the first time it is shown, so the custom layout is set
      // after show() to replace it.
      window.setContentView(R.layout.ic);
      WindowManager.LayoutParams lp = window.getAttributes();
      // Example: on a screen 1080 pixels wide the dialog is 972 pixels wide.
      lp.width = (int) (ImageUtils.screenWidth * 0.9f);
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(lp);

      // Unregisters the ad's views and clears adDialog only if both are still set. A failed
      // unregister is logged and does not stop the cleanup.
      adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          if (nativeAdWrapper != null && adDialog != null) {
            try {
              nativeAdWrapper.getNativeAd().unregisterView();
            } catch (Throwable e) {
              DebugLog.error("PrestrainAdUtil", "", e);
            }

            adDialog = null;
          }
        }
      });

      RelativeLayout adLayout = (RelativeLayout) window.findViewById(R.id.ad_layout);
      // With the super-link switch on, the corner icon is added to the ad's clickable views, so
      // tapping it counts as an ad click and there is no close button. With the switch off, the
      // icon dismisses the dialog. In addRule, -1 is RelativeLayout.TRUE.
      if (AdConfig.isSuperLinkEnabled()) {
        // 超链开关打开逻辑
        RelativeLayout.LayoutParams linkLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.dialogs_btn_super_link);
        linkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        linkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        adLayout.addView(imageView, linkLayoutParams);
        bindAdToWindow(window, imageView);
      } else {
        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.dialogs_btn_close);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        adLayout.addView(imageView, closeLayoutParams);
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (adDialog != null) {
              adDialog.dismiss();
            }
          }
        });
        bindAdToWindow(window, null);
      }

      // The show is reported only when both statistics objects are present, in this branch and in
      // the interstitial branch.
      if (adSourceWrapper != null && moduleDataItem != null) {
        AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adSourceWrapper, AdConstants.SCENE);
      }
    } else if (interstitialAdWrapper != null && interstitialAdWrapper.getInterstitialAd().isLoaded()) {
      interstitialAdWrapper.setShown(true);
      AdControl.getInstance().trackEvent(2132);
      // The interstitial uses its own SDK screen, so adDialog is not set and onAdClicked has no
      // dialog to close.
      interstitialAdWrapper.getInterstitialAd().show();

      if (adSourceWrapper != null && moduleDataItem != null) {
        AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adSourceWrapper, AdConstants.SCENE);
      }
    }
  }

  /**
   * Receives load results. onNativeAdsLoaded carries the extra scheduled native ads, not the main
   * ad.
   */
  public interface PrestrainAdListener {
    void onAdUnavailable();

    void onNativeAdsLoaded(List<NativeAd> nativeAds);

    void onAdReady();
  }

  /**
   * Needs a cached native ad. It is called only from the native branch of showAdDialog. The cover
   * falls back to the default image when the ad has none. The ad layout is registered, but only
   * the call-to-action button and the optional super link are listed as clickable.
   */
  private synchronized void bindAdToWindow(Window window, View superLink) {
    TextView title = (TextView) window.findViewById(R.id.ad_title);
    TextView body = (TextView) window.findViewById(R.id.ad_context);
    ShapeUrlImageView adImage = (ShapeUrlImageView) window.findViewById(R.id.ad_cormImage);
    adImage.setShapeResouce(R.drawable.dialogs_ad_mark_outside);
    Button callToAction = (Button) window.findViewById(R.id.ad_download);

    NativeAd ad = nativeAdWrapper.getNativeAd();
    title.setText(ad.getAdTitle());
    body.setText(ad.getAdBody());

    NativeAd.Image cover = ad.getAdCoverImage();
    adImage.setDefaultImageResId(R.drawable.ad_default_image);
    adImage.setImageUrl(cover != null ? cover.getUrl() : null);

    callToAction.setText(ad.getAdCallToAction());

    List<View> clickableViews = new ArrayList<>();
    clickableViews.add(callToAction);
    if (superLink != null) {
      clickableViews.add(superLink);
    }

    ad.registerViewForInteraction(window.findViewById(R.id.ad_layout), clickableViews);
  }

  /**
   * Adds ads only while the dialog is still showing. Each one is inserted at index 0 and aligned
   * to the top and bottom of view pu, so it sits under the dialog's existing children. Example:
   * with ads A and B, the children start B, A, and B is drawn lowest.
   */
  private synchronized void addNativeAdViews(Activity activity, List<NativeAd> nativeAds) {
    if (activity == null || activity.isFinishing() || nativeAds == null || nativeAds.isEmpty() || adDialog == null
        || !adDialog.isShowing()) {
      return;
    }

    Window window = adDialog.getWindow();
    RelativeLayout rootView = (RelativeLayout) window.findViewById(R.id.f3);
    int adSize = nativeAds.size();
    for (int i = 0; i < adSize; i++) {
      NativeAd nativeAd = nativeAds.get(i);
      View adView = activity.getLayoutInflater().inflate(R.layout.fi, null, false);
      fillNativeAdView(nativeAd, adView);

      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.ALIGN_TOP, R.id.pu);
      lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pu);
      rootView.addView(adView, 0, lp);
    }
  }

  /**
   * Fills one inflated view and registers the whole a3q view for clicks. The MediaView draws the
   * cover from the ad itself, and the icon URL is null when the ad has no icon.
   */
  private synchronized void fillNativeAdView(NativeAd ad, View adView) {
    KPNetworkImageView icon = (KPNetworkImageView) adView.findViewById(R.id.ad_icon);
    TextView title = (TextView) adView.findViewById(R.id.ad_title);
    TextView body = (TextView) adView.findViewById(R.id.ad_context);
    MediaView cover = (MediaView) adView.findViewById(R.id.ad_cormImage);
    Button callToAction = (Button) adView.findViewById(R.id.ad_download);

    NativeAd.Image iconImage = ad.getAdIcon();
    icon.setImageUrl(iconImage != null ? iconImage.getUrl() : null);

    title.setText(ad.getAdTitle());

    body.setText(ad.getAdBody());

    cover.setNativeAd(ad);

    callToAction.setText(ad.getAdCallToAction());

    ad.registerViewForInteraction(adView.findViewById(R.id.a3q));
  }

  /**
   * With no valid ad, a reload starts only when forceRefresh is false, so a forced resume with an
   * empty cache does nothing. A valid ad is shown only if the activity is in the foreground.
   */
  public synchronized void resumeAd(CustomThemeActivity activity, boolean forceRefresh) {
    if (activity == null) {
      return;
    }

    if (!hasValidAd()) {
      // 当前没有缓存广告时，仅在非强制刷新下重新加载
      if (!forceRefresh) {
        preloadAd(activity, false);
      }
    } else if (activity.isIsForground()) {
      showAdDialog(activity);
    }
  }

  /**
   * Drops the listener so that later load results no longer reach the activity.
   */
  public synchronized void clearListener(Activity activity) {
    setListener(null);
  }

  @Nullable
  private PrestrainAdListener listener;

  public synchronized void setListener(@Nullable PrestrainAdListener listener) {
    this.listener = listener;
  }
}
