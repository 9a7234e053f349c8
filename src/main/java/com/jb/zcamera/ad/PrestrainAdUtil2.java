/*
 * Keeps one shared preloaded ad for the prestrain placement, requests it through AdManager, and
 * shows it either as a Facebook native ad inside a dialog or as an AdMob full-screen interstitial.
 * loadAd clears the previous ad, installs a listener tied to the calling activity, and starts the
 * request; the load callback wraps the first returned ad object by its type and notifies that
 * listener, which moves to the UI thread to call showAd. showAdIfReady either shows a loaded,
 * unused ad or starts a new load. For native ads with a positive frequency, AdPreloadScheduler
 * later delivers extra native ads, which are inserted into the dialog if it is still open. All ad
 * state lives on the singleton, and its methods synchronize on it.
 */
package com.jb.zcamera.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
 * prestrain广告位的预加载与弹窗展示Util
 */
public class PrestrainAdUtil2 {
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still create
     * only one instance.
     */
    private static PrestrainAdUtil2 instance;

    /**
     * True from the start of a request until onAdInfoFinish or onAdFail; while set, loadAd returns
     * at once, even when forced.
     */
    private boolean loading = false;
    private NativeAdWrapper nativeAdWrapper;
    private AdmobInterstitialWrapper interstitialWrapper;
    /**
     * The ad source and module data of the last successful response, kept only to report show and
     * click statistics.
     */
    private SdkAdSourceAdWrapper adSourceWrapper;
    private BaseModuleDataItemBean moduleData;
    /**
     * Receives load results; loadAd replaces it only when AdSwitch is enabled, otherwise whatever
     * listener was set before, or null, gets the results.
     */
    private AdStateListener listener;
    /**
     * Set only while a native-ad dialog exists; the dialog's dismiss listener sets it back to
     * null.
     */
    private AlertDialog adDialog;

    public static synchronized PrestrainAdUtil2 getInstance() {
        if (instance == null) {
            instance = new PrestrainAdUtil2();
        }
        return instance;
    }

    private PrestrainAdUtil2() {
    }

    /**
     * force skips the check for a usable unused ad but never the in-flight check, so two
     * overlapping requests cannot run.
     */
    public synchronized void loadAd(final CustomThemeActivity activity, boolean force) {
        if (loading || (!force && !shouldLoad())) {
            return;
        }
        // The flag is set before old state is cleared, so a second call during this request
        // returns before touching the fields.
        setLoading(true);
        // The old native ad is destroyed before its reference is dropped; interstitials have no
        // such step here.
        if (nativeAdWrapper != null) {
            nativeAdWrapper.destroy();
            nativeAdWrapper = null;
        }
        interstitialWrapper = null;
        adSourceWrapper = null;
        moduleData = null;
        if (AdSwitch.isEnabled()) {
            //加载前设置回调监听
            setListener(new AdStateListener() {
                @Override
                public void onLoadSucceeded() {
                    // A finishing or backgrounded activity gets nothing, but the ad stays loaded
                    // and unshown, so a later showAdIfReady can still display it.
                    if (activity.isFinishing() || !activity.isIsForground()) {
                        return;
                    }
                    // Load callbacks may arrive off the main thread, and the dialog and its views
                    // must be built on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAd(activity);
                        }
                    });
                }

                @Override
                public void onLoadFailed() {

                }

                @Override
                public void onNativeAdsLoaded(final List<NativeAd> ads) {
                    if (activity.isFinishing() || !activity.isIsForground()) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Extra native ads are only added when the dialog from showAd is still
                            // showing; addNativeAdsToDialog checks that itself.
                            addNativeAdsToDialog(activity, ads);
                        }
                    });
                }
            });
        }
        AdManager.getInstance().loadPrestrainAd(new AdSdkManager.ILoadAdvertDataListener() {

            @Override
            public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {
            }

            @Override
            public void onAdInfoFinish(boolean cached, AdModuleInfoBean moduleInfoBean) {
                // The flag is cleared before any result check, so even a null or unusable response
                // allows the next loadAd.
                setLoading(false);
                // Holding the singleton's lock keeps these field writes from interleaving with
                // showAd or shouldLoad on another thread.
                synchronized (PrestrainAdUtil2.this) {
                    if (moduleInfoBean == null) {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                        return;
                    } else if (moduleInfoBean.getAdType() == 2) { // SDK广告源
                        SdkAdSourceAdInfoBean adInfoBean = moduleInfoBean.getSdkAdSourceAdInfoBean();
                        moduleData = moduleInfoBean.getModuleDataItemBean();
                        if (adInfoBean != null && adInfoBean.getAdViewList() != null && !adInfoBean.getAdViewList().isEmpty()) {
                            List<SdkAdSourceAdWrapper> adWrappers = adInfoBean.getAdViewList();
                            // Only the first wrapper in the list is used; any further ads in the
                            // response are ignored.
                            adSourceWrapper = adWrappers.get(0);
                            Object adObjcet = adSourceWrapper.getAdObject();
                            if (adObjcet instanceof NativeAd) {
                                nativeAdWrapper = new NativeAdWrapper((NativeAd) adObjcet);
                                // A native ad counts as a success only if the SDK reports it
                                // loaded; otherwise control falls through to the failure notice
                                // below.
                                if (nativeAdWrapper.getNativeAd() != null && nativeAdWrapper.getNativeAd().isAdLoaded()) {
                                    //预加载广告
                                    if (adSourceWrapper != null && moduleData != null) {
                                        String appKey = adSourceWrapper.getAppKey();
                                        int frequency = moduleData.getAdFrequency();
                                        // Scheduling happens only for a positive frequency; zero
                                        // or negative means no extra native ads are ever
                                        // requested.
                                        if (frequency > 0) {
                                            AdPreloadScheduler.schedule(appKey, frequency, new NativeAdsCallback() {
                                                @Override
                                                public void onAdsLoaded(List<NativeAd> ads) {
                                                    // The listener is read when the scheduler fires, so
                                                    // it may by then be a newer listener or null.
                                                    if (listener != null) {
                                                        listener.onNativeAdsLoaded(ads);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.debug(PrestrainAdUtil2.class.getSimpleName(),
                                                "商店prestrain广告位FB Native广告加载成功" + nativeAdWrapper.getNativeAd().getId());
                                    }
                                    if (listener != null) {
                                        listener.onLoadSucceeded();
                                    }
                                    // Returning here skips the onLoadFailed call at the end of the
                                    // block.
                                    return;
                                }
                            } else if (adObjcet instanceof InterstitialAd) {
                                interstitialWrapper = new AdmobInterstitialWrapper((InterstitialAd) adObjcet);
                                // An interstitial counts as a success only once AdMob reports it
                                // loaded.
                                if (interstitialWrapper.getInterstitialAd() != null && interstitialWrapper.getInterstitialAd().isLoaded()) {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.debug(PrestrainAdUtil2.class.getSimpleName(),
                                                "prestrain广告位Admob全屏广告加载成功" + interstitialWrapper.getInterstitialAd().getAdUnitId());
                                    }
                                    if (listener != null) {
                                        listener.onLoadSucceeded();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when the ad type is not the SDK source, the ad list is missing or
                    // empty, the object is neither a NativeAd nor an InterstitialAd, or the ad is
                    // not loaded.
                    if (listener != null) {
                        listener.onLoadFailed();
                    }
                }
            }

            @Override
            public void onAdFail(int adType) {
                setLoading(false);
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onAdShowed(Object o) {

            }

            @Override
            public void onAdClicked(Object o) {
                // Exceptions from statistics or dismissal are swallowed so the debug log below
                // still runs.
                try {
                    if (adSourceWrapper != null && moduleData != null) {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleData, adSourceWrapper, AdConstants.PRESTRAIN_ENTRANCE);
                    }
                    // Dismissing here also runs the dialog's dismiss listener, which unregisters
                    // the native ad views.
                    if (adDialog != null && adDialog.isShowing()) {
                        adDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(PrestrainAdUtil2.class.getSimpleName(), "prestrain广告位SDK广告onAdClicked()");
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
     * 是否需要重新load广告
     */
    private synchronized boolean shouldLoad() {
        // Returns false only when a usable ad is held: a native ad that is loaded, unexpired and
        // unshown, or an interstitial that is present, unexpired and unshown. Once showAd marks
        // the ad shown, this returns true again, so the next loadAd proceeds.
        return !((nativeAdWrapper != null && nativeAdWrapper.getNativeAd() != null && nativeAdWrapper.getNativeAd().isAdLoaded() && !nativeAdWrapper.isExpired() && !nativeAdWrapper.isShown()) ||
                (interstitialWrapper != null && interstitialWrapper.getInterstitialAd() != null && !interstitialWrapper.isExpired() && !interstitialWrapper.isShown()));
    }

    /**
     * 只要load过没有用过的都是有效的
     */
    private synchronized boolean hasLoadedAd() {
        // True exactly when shouldLoad is false, that is, when an unexpired, unshown ad is held.
        return !shouldLoad();
    }

    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The native ad takes priority; the interstitial branch runs only when no loaded native ad is
     * held.
     */
    private synchronized void showAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (nativeAdWrapper != null && nativeAdWrapper.getNativeAd().isAdLoaded()) {
            // Marked shown first so shouldLoad reports the ad as used and a later loadAd will
            // fetch a new one.
            nativeAdWrapper.setShown(true);
            AdControl.getInstance().trackEvent(2098);
            adDialog = new AlertDialog.Builder(activity, R.style.AdDialog).create();
            adDialog.setCancelable(true);
            adDialog.setCanceledOnTouchOutside(false);
            // The custom layout is set only after show(), because AlertDialog installs its own
            // content when first shown and would replace an earlier setContentView.
            adDialog.show();
            Window window = adDialog.getWindow();
            window.setContentView(R.layout.ic);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width is 90% of the screen; for a screen width of 1080 this gives (int) 972.0 = 972
            // pixels, with height following the content.
            layoutParams.width = (int) ((float) ImageUtils.screenWidth * 0.9f);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The null checks make repeated dismiss calls harmless; clearing adDialog also
                    // makes addNativeAdsToDialog ignore later batches.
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
            // With super link on, the top-right image is passed to bindDialogAd as an extra
            // clickable part of the ad; otherwise the same corner holds a close button that only
            // dismisses the dialog.
            if (AdConfig.isSuperLinkEnabled()) {
                RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView adTips = new ImageView(activity);
                adTips.setImageResource(R.drawable.dialogs_btn_super_link);
                tipsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                tipsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                adLayout.addView(adTips, tipsParams);
                //绑定Fb native广告
                bindDialogAd(window, adTips);
            } else {
                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageView adClose = new ImageView(activity);
                adClose.setImageResource(R.drawable.dialogs_btn_close);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                adLayout.addView(adClose, closeParams);
                adClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adDialog != null) {
                            adDialog.dismiss();
                        }
                    }
                });
                //绑定Fb native广告
                bindDialogAd(window, null);
            }
            // The show statistic is reported after the dialog is built and bound, using the module
            // data from the last load.
            if (adSourceWrapper != null && moduleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleData, adSourceWrapper, AdConstants.PRESTRAIN_ENTRANCE);
            }
        } else if (interstitialWrapper != null && interstitialWrapper.getInterstitialAd().isLoaded()) {
            interstitialWrapper.setShown(true);
            AdControl.getInstance().trackEvent(2098);
            // The interstitial is shown directly; no dialog is created, so adDialog stays null on
            // this path.
            interstitialWrapper.getInterstitialAd().show();
            if (adSourceWrapper != null && moduleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleData, adSourceWrapper, AdConstants.PRESTRAIN_ENTRANCE);
            }
        }
    }

    /**
     * Needs a non-null nativeAdWrapper, which holds because showAd calls it only from its
     * native-ad branch. Clicks are registered on the ad layout but restricted to the download
     * button and the optional extra view.
     */
    private synchronized void bindDialogAd(Window window, View adSuperView) {
        TextView adTitle = (TextView) window.findViewById(R.id.ad_title);
        TextView adContext = (TextView) window.findViewById(R.id.ad_context);
        ShapeUrlImageView adImage = (ShapeUrlImageView) window.findViewById(R.id.ad_cormImage);
        adImage.setShapeResouce(R.drawable.dialogs_ad_mark_outside);
        Button downloadBtn = (Button) window.findViewById(R.id.ad_download);
        NativeAd adObject = nativeAdWrapper.getNativeAd();
        adTitle.setText(adObject.getAdTitle());
        adContext.setText(adObject.getAdBody());
        NativeAd.Image cormImage = adObject.getAdCoverImage();
        adImage.setDefaultImageResId(R.drawable.ad_default_image);
        // Without a cover image the URL is null, and the default resource set just above is what
        // appears.
        adImage.setImageUrl(cormImage != null ? cormImage.getUrl() : null);
        downloadBtn.setText(adObject.getAdCallToAction());
        List<View> clickResouces = new ArrayList<>();
        clickResouces.add(downloadBtn);
        if (adSuperView != null) {
            clickResouces.add(adSuperView);
        }
        adObject.registerViewForInteraction(window.findViewById(R.id.ad_layout), clickResouces);
    }

    private synchronized void addNativeAdsToDialog(Activity activity, List<NativeAd> ads) {
        if (activity == null || activity.isFinishing() || ads == null || ads.isEmpty()
                || adDialog == null || !adDialog.isShowing()) {
            return;
        }
        // Each extra ad view is stacked inside this container, aligned to the top and bottom of
        // its sibling view.
        RelativeLayout adContent = (RelativeLayout) adDialog.getWindow().findViewById(R.id.f3);
        int adSize = ads.size();
        for (int i = 0; i < adSize; i++) {
            NativeAd nativeAd = ads.get(i);
            View adView = activity.getLayoutInflater().inflate(R.layout.fi, null, false);
            bindNativeAdView(nativeAd, adView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.pu);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pu);
            // Index 0 puts each view beneath the container's current children; for ads [A, B], B
            // ends up lowest and A above it, with the original children drawn over both.
            adContent.addView(adView, 0, params);
        }
    }

    /**
     * Binds one extra native ad into an inflated view; the MediaView takes the ad itself, and the
     * whole container view is registered, so a click anywhere inside it counts.
     */
    private synchronized void bindNativeAdView(NativeAd nativeAd, View nativeAdView) {
        KPNetworkImageView iconImg = (KPNetworkImageView) nativeAdView.findViewById(R.id.ad_icon);
        TextView adTitle = (TextView) nativeAdView.findViewById(R.id.ad_title);
        TextView adContext = (TextView) nativeAdView.findViewById(R.id.ad_context);
        MediaView adImage = (MediaView) nativeAdView.findViewById(R.id.ad_cormImage);
        Button downloadBtn = (Button) nativeAdView.findViewById(R.id.ad_download);
        NativeAd.Image iconImage = nativeAd.getAdIcon();
        iconImg.setImageUrl(iconImage != null ? iconImage.getUrl() : null);
        adTitle.setText(nativeAd.getAdTitle());
        adContext.setText(nativeAd.getAdBody());
        adImage.setNativeAd(nativeAd);
        downloadBtn.setText(nativeAd.getAdCallToAction());
        nativeAd.registerViewForInteraction(nativeAdView.findViewById(R.id.a3q));
    }

    /**
     * 主动显示广告
     *
     * @param activity 显示广告的Activity
     * @param force    有可用广告时在前台则显示；没有可用广告时，false:加载广告，true:不加载
     */
    public synchronized void showAdIfReady(CustomThemeActivity activity, boolean force) {
        // With a usable ad, it is shown only while the activity is in the foreground; otherwise it
        // stays loaded for a later call. Without one, force true does nothing and force false
        // starts a normal, unforced load.
        if (activity == null) {
            return;
        }
        if (hasLoadedAd()) {
            if (activity.isIsForground()) {
                showAd(activity);
            }
        } else {
            if (!force) {
                // The unforced load still checks the in-flight flag, so a request already running
                // is not duplicated.
                loadAd(activity, false);
            }
        }
    }

    public synchronized void clearListener(Activity viewContainer) {
        // The activity argument is not consulted; any current listener is cleared, including one
        // installed by a different activity.
        listener = null;
    }

    public synchronized void setListener(AdStateListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks may arrive on non-UI threads; onNativeAdsLoaded comes from AdPreloadScheduler, the
     * other two from the load result.
     */
    public interface AdStateListener {
        void onLoadSucceeded();

        void onLoadFailed();

        void onNativeAdsLoaded(List<NativeAd> ads);
    }

}
