/*
 * Shows a modal dialog that tracks one filter download's progress and shows a single native ad
 * while the user waits. showDialog builds the window on its first call and resets it on later
 * calls, hides the close button, and uses releaseAds to drop any cached ad and request a new one.
 * adLoadListener stores whichever ad type comes back and posts bindAdView to the UI thread. A
 * DownloadListener2 registered through setFilterId routes progress and failure for the matching
 * filter id into updateProgress and showError. bindAdView binds at most one ad per load cycle and
 * uses a built-in promotion when nothing is cached. destroy frees the ads, the store loader and
 * the listener.
 */
package com.jb.zcamera.filterstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.seals.camera360.selfie.beauty.R;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.wrapper.AdmobInstallAdHolder;
import com.jb.zcamera.ad.wrapper.AdmobContentAdHolder;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.AdRequest;
import com.jb.zcamera.ad.AdConstants;
import com.jb.zcamera.config.AdConfig;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.download.DownloadListener2;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.List;

/**
 * View fields are assigned only in the first showDialog call, so the methods that touch views
 * depend on that call having happened; one instance belongs to one Activity.
 */
public class FilterAdDialog {

    private Activity activity;
    private AlertDialog dialog;
    private com.jb.zcamera.store.util.StoreLoader storeLoader;
    /**
     * True while the dialog waits on the store loader; dismissing the dialog while it is true
     * cancels the loader, and showError clears it so a later dismiss does not.
     */
    private boolean loading;

    private ProgressBar progressBar;
    private TextView progressText;
    private TextView loadingText;
    private TextView statusText;
    private RelativeLayout progressLayout;
    /**
     * 缓存
     */
    private NativeAd fbNativeAd;
    /**
     * Cached ads from the latest load. releaseAds clears all of them before each new request, and
     * bindAdView shows the first usable one in its fixed order.
     */
    private AdmobContentAdHolder admobContentAdWrapper;
    private AdmobInstallAdHolder admobInstallAdWrapper;
    /**
     * Set only when the first entry of the offline list exists and has a non-null icon; otherwise
     * it stays null after releaseAds.
     */
    private AdInfoBean offlineAd;
    /**
     * 当前展示的广告view容器
     */
    private LinearLayout adContainer;
    /**
     * bindAdView makes at most one of these four views visible; showDialog hides all four when it
     * reuses the dialog.
     */
    private LinearLayout fbAdContainer;
    private NativeContentAdView admobContentAdView;
    private NativeAppInstallAdView admobInstallAdView;
    private LinearLayout sdkAdContainer;
    /**
     * 关闭按钮容器
     */
    private FrameLayout closeContainer;
    /**
     * Stays null when AdConfig disables the close button, in which case setCloseGravity,
     * setCloseIcon and hideCloseButton do nothing.
     */
    private ImageView closeButton;
    /**
     * Set by every branch of bindAdView, so the load callback and the delayed post after a
     * finished download cannot bind twice; releaseAds resets it for the next cycle.
     */
    private boolean adShowing = false;
    /**
     * Replaced by resetDownloadListener; the old instance is removed from DownloadManager first.
     */
    private DownloadListener2 downloadListener;
    private String filterId;
    /**
     * Source data for click and show statistics; both must be non-null before any statistic call
     * uses them. releaseAds leaves them as they are, and only the next SDK-type result overwrites
     * them.
     */
    private SdkAdSourceAdWrapper sdkAdWrapper;
    private BaseModuleDataItemBean moduleDataItem;
    /**
     * Receives ad load results from the SDK; view work is posted to the UI thread through
     * runOnUiThread.
     */
    private AdSdkManager.ILoadAdvertDataListener adLoadListener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean adModuleInfoBean) {
            // A null bean stores nothing and posts no binding.
            if (adModuleInfoBean != null) {
                if (adModuleInfoBean.getAdType() == 2) {
                    // SDK广告
                    SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                    moduleDataItem = adModuleInfoBean.getModuleDataItemBean();
                    // Only the first wrapper of a non-empty list is used; a null or empty list
                    // leaves every cached ad cleared.
                    if (sdkAdSourceAdInfoBean != null && sdkAdSourceAdInfoBean.getAdViewList() != null && !sdkAdSourceAdInfoBean.getAdViewList().isEmpty()) {
                        List<SdkAdSourceAdWrapper> adViewList = sdkAdSourceAdInfoBean.getAdViewList();
                        //确定统计的广告源
                        sdkAdWrapper = adViewList.get(0);

                        //Native广告
                        Object adObject = sdkAdWrapper.getAdObject();
                        // The runtime type of the ad object decides which cache is filled; an
                        // object of any other type fills none, so bindAdView falls through to the
                        // offline ad or the built-in promotion.
                        if (adObject instanceof NativeAd) {
                            fbNativeAd = (NativeAd) adObject;
                            if (DebugLog.isEnabled())
                                DebugLog.d(getClass().getSimpleName(), "Filter dialog Native广告位FB广告加载成功" + fbNativeAd.getId());
                        } else if (adObject instanceof NativeContentAd) {
                            admobContentAdWrapper = new AdmobContentAdHolder((NativeContentAd) adObject);
                            if (DebugLog.isEnabled())
                                DebugLog.d(activity.getClass().getSimpleName(), "Filter dialog Native广告位Admob NativeContentAd广告加载成功");
                        } else if (adObject instanceof NativeAppInstallAd) {
                            admobInstallAdWrapper = new AdmobInstallAdHolder((NativeAppInstallAd) adObject);
                            if (DebugLog.isEnabled())
                                DebugLog.d(activity.getClass().getSimpleName(), "Filter dialog Native广告位Admob NativeAppInstallAd广告加载成功");
                        }
                    }
                } else {
                    if (DebugLog.isEnabled())
                        DebugLog.d(getClass().getSimpleName(), "Filter dialog Native广告位离线广告加载成功");

                    // Each step guards the next: the list must exist and be non-empty, and its
                    // first entry must be non-null with an icon, before it is cast and cached.
                    if (adModuleInfoBean.getAdInfoList() != null
                            && adModuleInfoBean.getAdInfoList().size() > 0
                            && adModuleInfoBean.getAdInfoList().get(0) != null
                            && ((AdInfoBean) adModuleInfoBean.getAdInfoList().get(0)).getIcon() != null) {
                        offlineAd = (AdInfoBean) adModuleInfoBean.getAdInfoList().get(0);
                    }
                }

                // Nothing is posted once the activity is finishing; bindAdView itself also returns
                // if the dialog is not showing or an ad is already bound.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindAdView();
                        }
                    });
                }
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {

        }

        // Failures are ignored here: the caches stay cleared, so when updateProgress reaches 100
        // its delayed bindAdView shows the built-in promotion.
        @Override
        public void onAdFail(int i) {
        }

        @Override
        public void onAdShowed(Object o) {
        }

        // Records a click statistic when source data exists, then closes the dialog; any exception
        // is swallowed so the click callback never throws back into the SDK.
        @Override
        public void onAdClicked(Object object) {
            try {
                //统计
                if (sdkAdWrapper != null && moduleDataItem != null) {
                    AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem, sdkAdWrapper, AdConstants.AD_POS_BACKGROUND_FILTER_STORE);
                }

                // Dismissing fires the dismiss listener, which cancels the store loader if the
                // dialog was still loading.
                if (!activity.isFinishing() && dialog != null && dialog.isShowing()) {
                    //点击消失
                    dialog.dismiss();
                }
            } catch (Exception ignored) {
            }

            if (DebugLog.isEnabled())
                DebugLog.d(getClass().getSimpleName(), "Filter dialog Native广告位SDK广告onAdClicked()");
        }

        @Override
        public void onAdClosed(Object o) {

        }

    };

    /**
     * Builds no views; the dialog and its views are created lazily by showDialog.
     */
    public FilterAdDialog(Activity activity) {
        this.activity = activity;
        loading = false;
    }

    /**
     * Shows the dialog without starting the store loader.
     */
    public void show() {
        showDialog(false);
    }

    /**
     * The argument decides whether the store loader is started and whether a later dismiss cancels
     * it.
     */
    public void showDialog(boolean loading) {
        this.loading = loading;
        // The first call creates the dialog and looks up every view; later calls reuse them and
        // only reset their state.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity, R.style.AdDialog).create();
            dialog.setCancelable(true);
            // The back key closes the dialog, but touches outside it do not.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cancels only while still waiting; after showError or a plain show, loading
                    // is false and dismissing leaves the loader alone.
                    if (FilterAdDialog.this.loading) {
                        // 标记为不需要等待
                        FilterAdDialog.this.loading = false;
                        // 放弃加载
                        storeLoader.cancel();
                    }
                }
            });

            // The dialog is shown before its window content is set, because AlertDialog installs
            // its own content when first shown and would replace a layout set earlier.
            dialog.show();

            Window window = dialog.getWindow();
            window.setContentView(com.seals.camera360.selfie.beauty.R.layout.cq);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 90% of the screen width, e.g. 1080 px gives (int) 972.0 = 972 px; height
            // follows the content.
            lp.width = (int) (0.9f * ImageUtils.screenWidth);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            closeContainer = (FrameLayout) window.findViewById(com.seals.camera360.selfie.beauty.R.id.f3);
            // When enabled, the close button is added at the top right but is hidden just below by
            // hideCloseButton; it appears only when bindAdView calls setCloseGravity.
            if (!AdConfig.isCloseButtonDisabled()) {
                // 自定义关闭按钮
                FrameLayout.LayoutParams closeLayoutParam = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                closeButton = new ImageView(activity);
                closeButton.setImageResource(R.drawable.dialogs_btn_close);
                closeLayoutParam.gravity = Gravity.RIGHT | Gravity.TOP;
                closeContainer.addView(closeButton, closeLayoutParam);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through the dismiss listener like any other dismissal.
                        dialog.dismiss();
                    }
                });
            }

            adContainer = (LinearLayout) window.findViewById(com.seals.camera360.selfie.beauty.R.id.pu);
            //Native广告容器
            fbAdContainer = (LinearLayout) window.findViewById(com.seals.camera360.selfie.beauty.R.id.qa);
            admobContentAdView = (NativeContentAdView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.q6);
            admobInstallAdView = (NativeAppInstallAdView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.q5);

            // SDK广告容器（离线广告容器）
            sdkAdContainer = (LinearLayout) window.findViewById(com.seals.camera360.selfie.beauty.R.id.qh);
            // 加载进度
            progressBar = (ProgressBar) window.findViewById(com.seals.camera360.selfie.beauty.R.id.qt);
            progressText = (TextView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.qu);
            loadingText = (TextView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.qq);
            statusText = (TextView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.qr);
            progressLayout = (RelativeLayout) window.findViewById(com.seals.camera360.selfie.beauty.R.id.qs);
            // A new dialog starts at zero progress.
            progressText.setText("0%");
            progressBar.setProgress(0);
        } else {
            // 隐藏所有广告
            fbAdContainer.setVisibility(View.GONE);
            admobContentAdView.setVisibility(View.GONE);
            admobInstallAdView.setVisibility(View.GONE);
            sdkAdContainer.setVisibility(View.GONE);
            // 重置状态为loading
            statusText.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText("0%");
            progressBar.setProgress(0);
            dialog.show();
        }
        // 隐藏关闭按钮
        hideCloseButton();
        // 释放广告
        releaseAds();
        // The loader is created once and restarted on each loading show.
        if (this.loading) {
            if (storeLoader == null) {
                storeLoader = new com.jb.zcamera.store.util.StoreLoader(activity);
            }
            storeLoader.start();
        }
    }

    /**
     * Does nothing unless the dialog is showing; clears loading so dismissing after an error does
     * not cancel the loader, and swaps the progress views for an error status text.
     */
    public void showError() {
        if (dialog != null && dialog.isShowing()) {
            loading = false;
            progressLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(com.seals.camera360.selfie.beauty.R.string.f5);
        }
    }

    public void updateProgress(int progress) {
        if (dialog != null && dialog.isShowing()) {
            // Clamps to 0..100, e.g. 130 becomes 100 and -5 becomes 0.
            progress = Math.max(0, Math.min(100, progress));
            progressText.setText(progress + "%");
            progressBar.setProgress(progress);
            // At 100 the progress views give way to a completion status, and bindAdView is posted
            // 10 seconds later on adContainer's handler. If an ad is already bound, adShowing
            // makes that call a no-op; repeated 100 reports each post one, with the same guard.
            if (progress >= 100) {
                progressLayout.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(com.seals.camera360.selfie.beauty.R.string.f8);
                adContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindAdView();
                    }
                }, 10 * 1000);
            }
        }
    }

    /**
     * Clears the cached ads and resets adShowing, then starts a new load whose result arrives in
     * adLoadListener; any Throwable from cleanup or the request is printed and not rethrown.
     */
    public void releaseAds() {
        try {
            adShowing = false;
            // The view is unregistered before the ad is destroyed so it no longer holds the old
            // ad's click handling.
            if (fbNativeAd != null) {
                fbNativeAd.unregisterView();
                fbNativeAd.destroy();
                fbNativeAd = null;
            }

            if (admobContentAdWrapper != null) {
                admobContentAdWrapper.destroy();
                admobContentAdWrapper = null;
            }

            if (admobInstallAdWrapper != null) {
                admobInstallAdWrapper.destroy();
                admobInstallAdWrapper = null;
            }

            offlineAd = null;

            // 重新加载广告
            AdManager.getInstance().loadFilterDialogAd(new AdRequest(adLoadListener));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    //设置关闭按钮对齐方式
    private void setCloseGravity(int gravity) {
        if (closeButton != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
            lp.gravity = gravity;
            closeButton.setLayoutParams(lp);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    //设置关闭按钮的icon
    private void setCloseIcon(int resId) {
        // No-op when the close button was never created.
        if (closeButton != null) {
            closeButton.setImageResource(resId);
        }
    }

    /**
     * No-op when the close button was never created.
     */
    private void hideCloseButton() {
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one ad in this order: a loaded FB native ad, the offline ad, an AdMob content ad, an
     * AdMob install ad, and otherwise the built-in promotion. If the dialog is not showing,
     * nothing is bound and adShowing stays false so a later call can still bind.
     */
    public void bindAdView() {
        if (adShowing) {
            // 广告已经展示
            return;
        }
        // Clears any container click handler from an earlier binding so the branch chosen below
        // starts without one.
        adContainer.setOnClickListener(null);
        if (dialog != null && dialog.isShowing()) {
            // An FB ad object that has not finished loading is skipped and the next option is
            // tried.
            if (fbNativeAd != null && fbNativeAd.isAdLoaded()) {
                //FB广告
                adShowing = true;
                fbAdContainer.setVisibility(View.VISIBLE);
                setCloseGravity(Gravity.RIGHT | Gravity.TOP);
                setCloseIcon(R.drawable.dialogs_btn_close);
                KPNetworkImageView fbAdIconView = (KPNetworkImageView) fbAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qd);
                TextView fbAdTitleView = (TextView) fbAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qe);
                TextView fbAdSubtitleView = (TextView) fbAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qf);
                MediaView fbAdCoverView = (MediaView) fbAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qb);
                Button fbAdCallToActionView = (Button) fbAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qg);
                com.facebook.ads.NativeAd.Image adIcon = fbNativeAd.getAdIcon();
                String url = adIcon != null ? adIcon.getUrl() : null;
                fbAdIconView.setImageUrl(url);
                fbAdTitleView.setText(fbNativeAd.getAdTitle());
                fbAdSubtitleView.setText(fbNativeAd.getAdBody());
                fbAdCoverView.setNativeAd(fbNativeAd);
                fbAdCallToActionView.setText(fbNativeAd.getAdCallToAction());
                // The whole container is registered with the FB ad, so taps anywhere on it are
                // handled by the ad SDK.
                fbNativeAd.registerViewForInteraction(adContainer);
                //统计
                if (sdkAdWrapper != null && moduleDataItem != null) {
                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, sdkAdWrapper, AdConstants.AD_POS_BACKGROUND_FILTER_STORE);
                }
            } else if (offlineAd != null) {
                //离线广告
                adShowing = true;
                // Offline and fallback branches share the same container and child views, filled
                // with different content.
                sdkAdContainer.setVisibility(View.VISIBLE);
                setCloseGravity(Gravity.RIGHT | Gravity.TOP);
                setCloseIcon(R.drawable.dialogs_btn_close);
                KPNetworkImageView sdkAdLogoView = (KPNetworkImageView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qk);
                TextView sdkAdTitleView = (TextView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.ql);
                TextView sdkAdContentView = (TextView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qn);
                ImageView sdkAdMarkView = (ImageView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qj);
                KPNetworkImageView sdkAdCoverView = (KPNetworkImageView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qi);
                TextView sdkAdCountView = (TextView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qm);
                Button sdkAdBtnView = (Button) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qo);

                // The ad mark is shown for the offline ad and hidden for the built-in promotion.
                sdkAdMarkView.setVisibility(View.VISIBLE);
                //加载广告图片
                sdkAdLogoView.setImageUrl(offlineAd.getIcon());
                sdkAdTitleView.setText(offlineAd.getName());
                sdkAdContentView.setText(offlineAd.getRemdMsg());
                // The placeholder resource is set before the banner URL so the cover has an image
                // while the banner is not available.
                sdkAdCoverView.setDefaultImageResId(R.drawable.ad_default_image);
                sdkAdCoverView.setImageUrl(offlineAd.getBanner());
                sdkAdCountView.setText(offlineAd.getDownloadCountStr());
                sdkAdBtnView.setText(com.seals.camera360.selfie.beauty.R.string.f6);

                // Reads offlineAd when the click happens, so after releaseAds clears it a click
                // does nothing.
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //统计
                        if (offlineAd != null) {
                            AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(), offlineAd, AdConstants.AD_POS_BACKGROUND_FILTER_STORE, null, false);
                        }
                    }
                };
                // The container and the button share one handler, so either one triggers the
                // click.
                adContainer.setOnClickListener(clickListener);
                sdkAdBtnView.setOnClickListener(clickListener);

                //统计
                AdSdkApi.showAdvert(CameraApp.getApplication(), offlineAd, AdConstants.AD_POS_BACKGROUND_FILTER_STORE, "");

            } else if (admobContentAdWrapper != null) {
                //Admob第一类广告
                adShowing = true;
                // AdMob layouts use the bottom-right close position and a different close icon.
                NativeContentAd nativeAd = admobContentAdWrapper.getAd();
                admobContentAdView.setVisibility(View.VISIBLE);
                setCloseGravity(Gravity.RIGHT | Gravity.BOTTOM);
                setCloseIcon(R.drawable.filter_ad_close_bottom);
                // Asset views are registered with the ad view and filled before setNativeAd is
                // called, so the SDK sees the populated views.
                admobContentAdView.setHeadlineView(admobContentAdView.findViewById(com.seals.camera360.selfie.beauty.R.id.ev));
                admobContentAdView.setImageView(admobContentAdView.findViewById(com.seals.camera360.selfie.beauty.R.id.ew));
                admobContentAdView.setBodyView(admobContentAdView.findViewById(com.seals.camera360.selfie.beauty.R.id.ey));
                admobContentAdView.setCallToActionView(admobContentAdView.findViewById(com.seals.camera360.selfie.beauty.R.id.ex));

                ((TextView) admobContentAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((TextView) admobContentAdView.getBodyView()).setText(nativeAd.getBody());
                ((Button) admobContentAdView.getCallToActionView()).setText(nativeAd.getCallToAction());


                List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();

                // Only the first image is used; with no images the image view is left unchanged.
                if (images != null && images.size() > 0) {
                    Drawable drawable = images.get(0).getDrawable();
                    ((ImageView) admobContentAdView.getImageView()).setImageDrawable(drawable);
                }

                admobContentAdView.setNativeAd(nativeAd);
                //统计
                if (sdkAdWrapper != null && moduleDataItem != null) {
                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, sdkAdWrapper, AdConstants.AD_POS_BACKGROUND_FILTER_STORE);
                }
            } else if (admobInstallAdWrapper != null) {
                //Admob第二类广告
                adShowing = true;
                NativeAppInstallAd nativeAd = admobInstallAdWrapper.getAd();
                admobInstallAdView.setVisibility(View.VISIBLE);
                setCloseGravity(Gravity.RIGHT | Gravity.BOTTOM);
                setCloseIcon(R.drawable.filter_ad_close_bottom);
                admobInstallAdView.setHeadlineView(admobInstallAdView.findViewById(com.seals.camera360.selfie.beauty.R.id.en));
                admobInstallAdView.setImageView(admobInstallAdView.findViewById(com.seals.camera360.selfie.beauty.R.id.eq));
                admobInstallAdView.setBodyView(admobInstallAdView.findViewById(com.seals.camera360.selfie.beauty.R.id.ep));
                admobInstallAdView.setCallToActionView(admobInstallAdView.findViewById(com.seals.camera360.selfie.beauty.R.id.eu));
                admobInstallAdView.setIconView(admobInstallAdView.findViewById(com.seals.camera360.selfie.beauty.R.id.em));
                admobInstallAdView.setStarRatingView(admobInstallAdView.findViewById(com.seals.camera360.selfie.beauty.R.id.eo));
                ((TextView) admobInstallAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((TextView) admobInstallAdView.getBodyView()).setText(nativeAd.getBody());
                ((Button) admobInstallAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
                ((ImageView) admobInstallAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                // The star rating is optional; without one the rating bar keeps its current value.
                if (nativeAd.getStarRating() != null) {
                    ((RatingBar) admobInstallAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                }

                List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
                if (images.size() > 0) {
                    Drawable drawable = images.get(0).getDrawable();
                    ((ImageView) admobInstallAdView.getImageView()).setImageDrawable(drawable);
                }
                admobInstallAdView.setNativeAd(nativeAd);
                //统计
                if (sdkAdWrapper != null && moduleDataItem != null) {
                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, sdkAdWrapper, AdConstants.AD_POS_BACKGROUND_FILTER_STORE);
                }
            } else {
                //展示默认的Gosms广告
                adShowing = true;
                sdkAdContainer.setVisibility(View.VISIBLE);
                setCloseGravity(Gravity.RIGHT | Gravity.TOP);
                setCloseIcon(R.drawable.dialogs_btn_close);
                KPNetworkImageView sdkAdLogoView = (KPNetworkImageView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qk);
                TextView sdkAdTitleView = (TextView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.ql);
                TextView sdkAdContentView = (TextView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qn);
                ImageView sdkAdMarkView = (ImageView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qj);
                KPNetworkImageView sdkAdCoverView = (KPNetworkImageView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qi);
                TextView sdkAdCountView = (TextView) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qm);
                Button sdkAdBtnView = (Button) sdkAdContainer.findViewById(com.seals.camera360.selfie.beauty.R.id.qo);

                sdkAdMarkView.setVisibility(View.GONE);
                //加载广告图片
                sdkAdLogoView.setImageResource(com.seals.camera360.selfie.beauty.R.drawable.home_page_icon_gosms);
                sdkAdTitleView.setText(com.seals.camera360.selfie.beauty.R.string.f3);
                sdkAdContentView.setText(com.seals.camera360.selfie.beauty.R.string.f2);
                sdkAdCoverView.setImageResource(com.seals.camera360.selfie.beauty.R.drawable.gosms_down_logo);
                sdkAdBtnView.setText(com.seals.camera360.selfie.beauty.R.string.f1);

                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MarketLauncher.openMarket(activity,
                                "market://details?id=com.jb.gosms&referrer=utm_source%3Dcom.jb.zcamera_emojidownHyperlink%26utm_campaign%3Dtraffic", false);
                        ProStatistics.uploadEvent("cus_d_emoji_d_gosms");
                    }
                };
                adContainer.setOnClickListener(clickListener);
                sdkAdBtnView.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Stores the id first, then re-registers the listener so callbacks are matched against the new
     * id.
     */
    public void setFilterId(String filterId) {
        this.filterId = filterId;
        resetDownloadListener();
    }

    /**
     * Removing the old listener first keeps only one listener from this dialog registered;
     * otherwise each update could reach the dialog once per listener.
     */
    public void resetDownloadListener() {
        if (downloadListener != null) {
            DownloadManager.getInstance().removeListener(downloadListener);
        }
        downloadListener = new DownloadListener2() {
            @Override
            public String getPackageName() {
                return filterId;
            }

            @Override
            public void onProgress(final String filterId, final int progress) {
                // Ignores empty ids and other filters' updates, then applies progress on the UI
                // thread.
                if (!TextUtils.isEmpty(filterId) && filterId.equals(FilterAdDialog.this.filterId)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(progress);
                        }
                    });
                }
            }

            @Override
            public void onFailed(final String filterId) {
                // Same id match as onProgress; a failure for this filter shows the error state on
                // the UI thread.
                if (!TextUtils.isEmpty(filterId) && filterId.equals(FilterAdDialog.this.filterId)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    });
                }
            }

            @Override
            public String getListenerKey() {
                // The key comes from the hosting activity's class, so it is the same for every
                // dialog created in that type of activity.
                return activity.getClass().getCanonicalName();
            }
        };
        DownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Destroys any cached ads, releases the store loader and unregisters the download listener; it
     * does not dismiss the dialog or clear the fields.
     */
    public void destroy() {
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        if (admobContentAdWrapper != null) {
            admobContentAdWrapper.destroy();
        }
        if (admobInstallAdWrapper != null) {
            admobInstallAdWrapper.destroy();
        }
        if (storeLoader != null) {
            storeLoader.release();
        }
        if (downloadListener != null) {
            DownloadManager.getInstance().removeListener(downloadListener);
        }
    }

}
