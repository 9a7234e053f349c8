package com.jb.zcamera.ad;

import android.content.Context;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.image.shareimage.ShareAdManager;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;

/**
 * Loads the app's ads from the ad SDK, one ad module (ad position) per method. While ads are off
 * (VIP, or the no-ads item) no load starts and the listener is told the load failed; an answer
 * that arrives after ads went off is turned into a failure too.
 */
public class AdManager {

    /** The answer to a load refused because ads are off. */
    public static final int FAIL_ADS_OFF = -1;

    private static final int MODULE_PRESTRAIN = 2132;
    private static final int MODULE_SHARE = 2134;
    private static final int MODULE_FILTER_DIALOG = 2136;
    private static final int MODULE_STICKER_DETAIL = 2138;
    private static final int MODULE_STICKER_RECOMMEND = 2140;
    private static final int MODULE_LOTTERY = 2182;
    private static final int MODULE_LOTTERY_EXIT = 2184;
    private static final int MODULE_PREVIEW = 2142;
    private static final int MODULE_EMOJI = 2144;
    private static final int MODULE_FILTER_LIST = 2146;

    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** The pop-up ad of the gallery and the store. */
    public void loadPrestrainAd(AdSdkManager.ILoadAdvertDataListener listener, AdLoadOptions options) {
        load(MODULE_PRESTRAIN, listener, options);
    }

    /** The full-screen ad after a picture is saved. */
    public void loadShareAd(AdSdkManager.ILoadAdvertDataListener listener) {
        load(MODULE_SHARE, listener, null);
    }

    /** The ad in the dialog of a downloading filter. */
    public void loadFilterDialogAd(AdRequest request) {
        load(MODULE_FILTER_DIALOG, request.getListener(), null);
    }

    /** A native ad of a module (a store page's), for the placement it is shown in. */
    public void loadAd(AdRequest request, int moduleId, String placement) {
        load(moduleId, request.getListener(), null);
    }

    /** The native ad at the head of the filter store's list. */
    public void requestAd(AdRequest request) {
        load(MODULE_FILTER_LIST, request.getListener(), null);
    }

    /** The ad page among the photos of the photo pager (and of a filter's details page). */
    public void loadAd(AdRequest request) {
        load(MODULE_PREVIEW, request.getListener(), null);
    }

    /** The ad in the dialog of a downloading sticker pack. */
    public void loadEmojiAd(AdRequest request) {
        load(MODULE_EMOJI, request.getListener(), null);
    }

    /** The ad card on a sticker's page. */
    public void loadStickerDetailAd(AdRequest request) {
        load(MODULE_STICKER_DETAIL, request.getListener(), null);
    }

    /** The ad row among a sticker's recommendations. */
    public void loadStickerRecommendAd(AdRequest request) {
        load(MODULE_STICKER_RECOMMEND, request.getListener(), null);
    }

    /** The ad of the position {@code config} names (the lock screen's card by default). */
    public void loadAd(AdRequest request, AdConfig config) {
        load(config.getModuleId(), request.getListener(), null);
    }

    /** The ad of the position {@code config} names, told straight to {@code listener} (the gallery's exit ad). */
    public void loadAd(AdSdkManager.ILoadAdvertDataListener listener, AdConfig config) {
        load(config.getModuleId(), listener, null);
    }

    /** The ad of the lucky wheel's balloons; entrance: the wheel was opened on leaving the app. */
    public void loadAd(AdRequest request, boolean entrance) {
        load(entrance ? MODULE_LOTTERY_EXIT : MODULE_LOTTERY, request.getListener(), null);
    }

    /**
     * The user became a VIP: drops the ads the pop-ups, the share screen and the photo pager
     * hold, so none of them is shown any more. A forced reload drops the held ad first, and is
     * then refused because ads are off.
     */
    public void onVipPurchased(Context context) {
        PrestrainAdUtil.getInstance().preloadAd(null, true);
        PrestrainAdUtil2.getInstance().loadAd(null, true);
        ShareAdManager.getInstance().loadAd(null, true);
        AdStore.clear();
    }

    private void load(int moduleId, final AdSdkManager.ILoadAdvertDataListener listener, final AdLoadOptions options) {
        if (!AdSwitch.isEnabled()) {
            fail(listener, options, FAIL_ADS_OFF);
            return;
        }
        AdSdkApi.loadAdBean(CameraApp.getApplication(), moduleId, new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean isCache, AdModuleInfoBean adModuleInfoBean) {
                if (!AdSwitch.isEnabled()) {
                    fail(listener, options, FAIL_ADS_OFF);
                    return;
                }
                listener.onAdInfoFinish(isCache, adModuleInfoBean);
                if (options != null) {
                    options.notifyResult(adModuleInfoBean != null);
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
                listener.onAdImageFinish(adModuleInfoBean);
            }

            @Override
            public void onAdFail(int statusCode) {
                fail(listener, options, statusCode);
            }

            @Override
            public void onAdShowed(Object adViewObj) {
                listener.onAdShowed(adViewObj);
            }

            @Override
            public void onAdClicked(Object adViewObj) {
                listener.onAdClicked(adViewObj);
            }

            @Override
            public void onAdClosed(Object adViewObj) {
                listener.onAdClosed(adViewObj);
            }
        });
    }

    private static void fail(AdSdkManager.ILoadAdvertDataListener listener, AdLoadOptions options, int statusCode) {
        listener.onAdFail(statusCode);
        if (options != null) {
            options.notifyResult(false);
        }
    }
}
