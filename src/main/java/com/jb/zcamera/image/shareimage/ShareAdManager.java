/*
 * Loads one ad for the share screen through AdManager and shows it either as a full-screen dialog
 * built from a Facebook native ad or as a Facebook or AdMob interstitial. A single shared instance
 * holds the current ad wrappers, a loading flag and the module and source data needed for show and
 * click statistics. loadAd clears all of this, and its callback fills at most one wrapper from the
 * first ad in the SDK result. Registered AdStateListener objects then hear notifyAdReady or
 * notifyAdUnavailable. showAd marks the ad it displays as shown, which makes isNoAdLoaded true
 * again, so a later loadAd without force starts a new request.
 */
package com.jb.zcamera.image.shareimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.seals.camera360.selfie.beauty.R;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.AdConstants;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.wrapper.AdmobInterstitialWrapper;
import com.jb.zcamera.ad.wrapper.FbInterstitialWrapper;
import com.jb.zcamera.ad.wrapper.NativeAdWrapper;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.log.DebugLog;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.ArrayList;
import java.util.List;

public class ShareAdManager {

    /**
     * Created lazily by getInstance; all callers share this one object and its ad state.
     */
    private static ShareAdManager instance;

    /**
     * Set when a request starts and cleared in onAdInfoFinish or onAdFail, so a second loadAd
     * while a request is open does nothing.
     */
    private boolean loading = false;

    /**
     * loadAd clears this and the two wrappers below before each request, and the callback fills at
     * most one of them, chosen by the runtime type of the ad object.
     */
    private AdmobInterstitialWrapper adMobAdWrapper;

    private FbInterstitialWrapper interstitialAdWrapper;

    private NativeAdWrapper nativeAdWrapper;

    /**
     * Holds the native ad dialog while it is open; the dismiss listener sets it back to null.
     */
    private AlertDialog dialog;

    /**
     * Used together with adSourceAd for show and click statistics, which are only sent when both
     * are non-null.
     */
    private BaseModuleDataItemBean moduleDataItem;

    private SdkAdSourceAdWrapper adSourceAd;

    private String adPosition = AdConstants.SHARE_AD_POSITION;


    private ShareAdManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static ShareAdManager getInstance() {
        if (instance == null) {
            instance = new ShareAdManager();
        }
        return instance;
    }

    /**
     * Starts a request only when none is open and either force is set or no usable ad is held;
     * with force false and a loaded, unexpired, unshown ad, the call returns without doing
     * anything.
     */
    public synchronized void loadAd(final Activity activity, boolean force) {
        if (!loading && (force || isNoAdLoaded())) {
            loading = true;
            // The old wrappers are destroyed and cleared before the request, so a stale ad can
            // never be shown while the new one is loading.
            if (nativeAdWrapper != null) {
                nativeAdWrapper.destroy();
                nativeAdWrapper = null;
            }

            if (interstitialAdWrapper != null) {
                interstitialAdWrapper.destroy();
                interstitialAdWrapper = null;
            }

            if (adMobAdWrapper != null) {
                adMobAdWrapper = null;
            }
            // Clearing the statistics data here keeps clicks and shows from being reported against
            // the previous ad.
            adSourceAd = null;
            moduleDataItem = null;
            AdManager.getInstance().loadShareAd(new AdSdkManager.ILoadAdvertDataListener() {
                @Override
                public void onAdInfoFinish(boolean b, AdModuleInfoBean adModuleInfoBean) {
                    // The flag is cleared before listeners are told, so a listener that calls
                    // loadAd again is not stopped by it.
                    setLoading(false);
                    synchronized (ShareAdManager.this) {
                        if (adModuleInfoBean == null) {
                            notifyAdUnavailable();
                        } else {
                            // Only results of type 2 are examined; any other type, like a null
                            // result, ends in notifyAdUnavailable.
                            if (adModuleInfoBean.getAdType() == 2) {
                                SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean
                                        .getSdkAdSourceAdInfoBean();
                                moduleDataItem = adModuleInfoBean.getModuleDataItemBean();
                                if (sdkAdSourceAdInfoBean != null && sdkAdSourceAdInfoBean.getAdViewList() != null && !sdkAdSourceAdInfoBean.getAdViewList().isEmpty()) {
                                    List<SdkAdSourceAdWrapper> adViewList = sdkAdSourceAdInfoBean.getAdViewList();
                                    // Only the first entry of the list is used, and any others are
                                    // ignored.
                                    adSourceAd = adViewList.get(0);
                                    Object adObject = adSourceAd.getAdObject();
                                    if (adObject instanceof NativeAd) {
                                        nativeAdWrapper = new NativeAdWrapper((NativeAd) adObject);
                                        // A wrapper whose ad is not yet loaded stays assigned, but
                                        // control falls through to notifyAdUnavailable, and
                                        // isNoAdLoaded still reports no usable ad for it.
                                        if (nativeAdWrapper.getAd() != null && nativeAdWrapper.getAd().isAdLoaded()) {
                                            if (DebugLog.isDebugEnabled()) {
                                                DebugLog.debug(ShareAdManager.class.getSimpleName(),
                                                        "分享界面广告位FB Native广告加载成功" + nativeAdWrapper.getAd().getId());
                                            }
                                            notifyAdReady();
                                            return;
                                        }
                                    } else if (adObject instanceof InterstitialAd) {
                                        interstitialAdWrapper = new FbInterstitialWrapper((InterstitialAd) adObject);
                                        if (interstitialAdWrapper.getAd() != null && interstitialAdWrapper.getAd()
                                                .isAdLoaded()) {
                                            if (DebugLog.isDebugEnabled()) {
                                                DebugLog.debug(ShareAdManager.class.getSimpleName(),
                                                        "分享界面广告位FB全屏广告加载成功");
                                            }
                                            notifyAdReady();
                                            return;
                                        }
                                    } else if (adObject instanceof com.google.android.gms.ads.InterstitialAd) {
                                        adMobAdWrapper = new AdmobInterstitialWrapper(
                                                (com.google.android.gms.ads.InterstitialAd) adObject);
                                        if (adMobAdWrapper.getAd() != null && adMobAdWrapper.getAd().isLoaded()) {
                                            if (DebugLog.isDebugEnabled()) {
                                                DebugLog.debug(ShareAdManager.class.getSimpleName(),
                                                        "分享界面广告位Admob全屏广告加载成功" + adMobAdWrapper.getAd()
                                                                .getAdUnitId());
                                            }
                                            notifyAdReady();
                                            return;
                                        }
                                    }
                                }
                            }
                            // Reached whenever no branch above returned, for example on an empty
                            // ad list or an ad object of another type.
                            notifyAdUnavailable();
                        }
                    }
                }

                @Override
                public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {

                }

                @Override
                public void onAdFail(int statusCode) {
                    setLoading(false);
                    notifyAdUnavailable();
                }

                @Override
                public void onAdShowed(Object o) {

                }

                @Override
                public void onAdClicked(Object o) {
                    // Errors from the click statistic are swallowed so that reporting cannot break
                    // the callback.
                    try {
                        if (adSourceAd != null && moduleDataItem != null) {
                            AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem,
                                    adSourceAd, adPosition);
                        }
                    } catch (Exception e) {

                    }
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.debug(ShareAdManager.class.getSimpleName(), "分享界面广告位SDK广告onAdClicked()");
                    }
                }

                @Override
                public void onAdClosed(Object o) {

                }
            });

        }
    }

    /**
     * 是否没有可用的广告
     */
    public synchronized boolean isNoAdLoaded() {
        // An ad counts as usable only when its wrapper and ad exist, the ad reports loaded, and
        // the wrapper is neither expired nor shown. For example, a loaded native ad that showAd
        // has already marked shown is not usable, so this returns true.
        return !((nativeAdWrapper != null && nativeAdWrapper.getAd() != null && nativeAdWrapper.getAd()
                .isAdLoaded() && !nativeAdWrapper.isExpired() && !nativeAdWrapper.isShown())
                || (interstitialAdWrapper != null && interstitialAdWrapper.getAd() != null && interstitialAdWrapper.getAd()
                .isAdLoaded() && !interstitialAdWrapper.isExpired() && !interstitialAdWrapper.isShown())
                || (adMobAdWrapper != null && adMobAdWrapper.getAd() != null && adMobAdWrapper.getAd()
                .isLoaded() && !adMobAdWrapper.isExpired() && !adMobAdWrapper.isShown())
        );
    }

    /**
     * 是否加载成功了广告
     */
    public synchronized boolean hasAdLoaded() {
        // Simple negation of isNoAdLoaded, so it has the same usability rules.
        return !isNoAdLoaded();
    }

    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Picks the first displayable ad in a fixed order: native dialog, then Facebook interstitial,
     * then AdMob interstitial. It does nothing if the activity is finishing or if no wrapper holds
     * a loaded ad.
     */
    public synchronized void showAd(final Activity activity) {

        if (activity.isFinishing()) {
            return;
        }

        if (nativeAdWrapper != null && nativeAdWrapper.getAd().isAdLoaded()) {
            // Marking the ad shown before displaying it means isNoAdLoaded reports it as used, so
            // the next loadAd without force fetches a fresh one.
            nativeAdWrapper.setShown(true);

            dialog = new AlertDialog.Builder(activity, R.style.AdFullScreenDialog).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // The content view is set after show because an AlertDialog installs its own layout
            // when it is first shown, which would replace a layout set earlier.
            dialog.show();
            dialog.setContentView(com.seals.camera360.selfie.beauty.R.layout.cz);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Stretches the dialog window to the full screen size kept in ImageUtils.
            lp.width = ImageUtils.screenWidth;// 宽度
            lp.height = ImageUtils.screenHeight;

            window.setAttributes(lp);
            final View closeView = window.findViewById(com.seals.camera360.selfie.beauty.R.id.ad_close);

            final ImageView rocketImg = (ImageView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.rl);
            rocketImg.setVisibility(View.VISIBLE);
            final Animation mAniIn = AnimationUtils.loadAnimation(CameraApp.getApplication(), R.anim
                    .ad_rocket);

            // Runs on the main looper and replays the animation first after 200 ms, then every
            // 1500 ms, until dismiss removes message 1 or the view leaves its window.
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (rocketImg.getWindowToken() == null) {
                        return;
                    }
                    rocketImg.startAnimation(mAniIn);
                    this.sendEmptyMessageDelayed(1, 1500);
                }
            };

            handler.sendEmptyMessageDelayed(1, 200);

            // On dismiss the animation loop is stopped and the native ad is released from its
            // views, so the ad no longer tracks views of a closed window.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ShareAdManager.this.dialog = null;
                    handler.removeMessages(1);
                    rocketImg.clearAnimation();
                    rocketImg.setVisibility(View.INVISIBLE);
                    if (nativeAdWrapper != null && nativeAdWrapper.getAd() != null) {
                        try {
                            nativeAdWrapper.getAd().unregisterView();
                        } catch (Throwable e) {
                            DebugLog.error("ShareFullScreenAdUtil", "", e);
                        }
                    }
                }
            });
            // Must run while nativeAdWrapper is set, since fillNativeAdView reads the ad from it
            // directly.
            fillNativeAdView(window);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog held in the manager's field, which triggers the dismiss
                    // listener above.
                    dialog.dismiss();
                }
            });
            if (adSourceAd != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem,
                        adSourceAd, adPosition);
            }
        } else if (interstitialAdWrapper != null && interstitialAdWrapper.getAd().isAdLoaded()) {
            interstitialAdWrapper.setShown(true);
            interstitialAdWrapper.getAd().show();
            if (adSourceAd != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem,
                        adSourceAd, adPosition);
            }
        } else if (adMobAdWrapper != null && adMobAdWrapper.getAd().isLoaded()) {
            adMobAdWrapper.setShown(true);
            adMobAdWrapper.getAd().show();
            if (adSourceAd != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem,
                        adSourceAd, adPosition);
            }
        }
    }

    /**
     * Binds the native ad's icon, title, body, media, call-to-action text and AdChoices badge into
     * the dialog's views, then registers the container view for ad clicks.
     */
    private void fillNativeAdView(Window window) {

        final ImageView adIconView = (ImageView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.ad_icon);
        final TextView adTitleView = (TextView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.ad_title);
        final TextView adContextView = (TextView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.ad_context);
        final MediaView adImageTextureView = (MediaView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.ad_cormImage);
        final TextView adDownloadView = (TextView) window.findViewById(com.seals.camera360.selfie.beauty.R.id.ad_download);

        final NativeAd nativeAd = nativeAdWrapper.getAd();
        LinearLayout adChoiceLayout = (LinearLayout) window.findViewById(com.seals.camera360.selfie.beauty.R.id.ad_choice_layout);
        AdChoicesView adChoicesView;
        // The three-argument AdChoicesView constructor is used only when the ad provides an
        // AdChoices icon.
        if (nativeAd.getAdChoicesIcon() != null) {
            adChoicesView = new AdChoicesView(window.getContext(), nativeAd, true);
        } else {
            adChoicesView = new AdChoicesView(window.getContext(), nativeAd);
        }
        adChoiceLayout.addView(adChoicesView);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIconView);

        adTitleView.setText(nativeAd.getAdTitle());
        adContextView.setText(nativeAd.getAdBody());

        adImageTextureView.setNativeAd(nativeAd);

        NativeAd.Image coverImg = nativeAd.getAdCoverImage();
        Resources mResource = CameraApp.getApplication().getResources();
        DisplayMetrics metrics = mResource.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = adImageTextureView.getLayoutParams();

        // The media view is sized to the screen width minus 12 dp on each side, with its height
        // set from the cover image's aspect ratio. For example, with a 1080 px screen, dpToPx
        // giving 36 and a 1200x628 cover, width = 1080 - 72 = 1008 and height = (int)(1008 * 628 /
        // 1200) - 2 = 527 - 2 = 525.
        layoutParams.width = screenWidth - ImageUtils.dpToPx(mResource, 12) * 2;
        layoutParams.height = (int) (layoutParams.width * 1.0F * coverImg.getHeight()
                / coverImg.getWidth()) - 2;
        adImageTextureView.setLayoutParams(layoutParams);
        adDownloadView.setText(nativeAd.getAdCallToAction());

        // Registering the container makes taps inside it count as ad clicks; the dismiss listener
        // undoes this with unregisterView.
        nativeAd.registerViewForInteraction(window.findViewById(com.seals.camera360.selfie.beauty.R.id.rg));
    }

    /**
     * Listeners are only ever added, never removed, and get notified in the order they were added.
     */
    private ArrayList<AdStateListener> listeners = new ArrayList<>();

    public synchronized void addListener(AdStateListener listener) {
        listeners.add(listener);
    }

    /**
     * The size is read once before the loop, so every listener present when the loop starts is
     * called once with onAdReady.
     */
    public void notifyAdReady() {
        if (!listeners.isEmpty()) {
            final int count = listeners.size();
            for (int i = 0; i < count; i++) {
                listeners.get(i).onAdReady();
            }
        }
    }

    /**
     * Works like notifyAdReady but calls onAdUnavailable; it is used both for a failed request and
     * for a result that has no loaded ad.
     */
    public void notifyAdUnavailable() {
        if (!listeners.isEmpty()) {
            final int count = listeners.size();
            for (int i = 0; i < count; i++) {
                listeners.get(i).onAdUnavailable();
            }
        }
    }

    /**
     * Callback pair that loadAd's result reaches through the two notify methods; exactly one of
     * them is called for each finished request.
     */
    public interface AdStateListener {
        //无广告
        void onAdUnavailable();

        //准备好广告
        void onAdReady();
    }
}
