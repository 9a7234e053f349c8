package com.jb.zcamera.ad;

import com.jb.zcamera.ad.wrapper.AdWrapper;
import com.jb.zcamera.ad.wrapper.AdmobAdWrapper;
import com.jb.zcamera.ad.wrapper.NativeAdWrapper;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

/**
 * Holds the photo pager's ad (a Facebook native ad or an AdMob banner) with the source and module
 * the statistics report, so the pages of the pager share one ad.
 */
public class AdStore {

    private static NativeAdWrapper nativeAd;
    private static AdmobAdWrapper admobAd;
    private static SdkAdSourceAdWrapper sdkAdWrapper;
    private static BaseModuleDataItemBean moduleDataItemBean;

    public static synchronized NativeAdWrapper getNativeAd() {
        return nativeAd;
    }

    public static synchronized void setNativeAd(NativeAdWrapper ad) {
        nativeAd = ad;
    }

    public static synchronized AdmobAdWrapper getAdmobAd() {
        return admobAd;
    }

    public static synchronized void setAdmobAd(AdmobAdWrapper ad) {
        admobAd = ad;
    }

    public static synchronized SdkAdSourceAdWrapper getSdkAdWrapper() {
        return sdkAdWrapper;
    }

    public static synchronized void setSdkAdWrapper(SdkAdSourceAdWrapper wrapper) {
        sdkAdWrapper = wrapper;
    }

    public static synchronized BaseModuleDataItemBean getModuleDataItemBean() {
        return moduleDataItemBean;
    }

    public static synchronized void setModuleDataItemBean(BaseModuleDataItemBean bean) {
        moduleDataItemBean = bean;
    }

    /** A new ad is wanted when neither held ad can still be shown: none, used up or stale. */
    public static synchronized boolean shouldRequestAd() {
        boolean nativeUsable = nativeAd != null && nativeAd.getNativeAd() != null
                && nativeAd.getNativeAd().isAdLoaded() && isUnused(nativeAd);
        boolean admobUsable = admobAd != null && admobAd.getAdView() != null && isUnused(admobAd);
        return !nativeUsable && !admobUsable;
    }

    private static boolean isUnused(AdWrapper wrapper) {
        return !wrapper.isShown() && !wrapper.isClicked() && !wrapper.isExpired();
    }

    /** Drops the held ads. */
    public static synchronized void clear() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = null;
        admobAd = null;
        sdkAdWrapper = null;
        moduleDataItemBean = null;
    }
}
