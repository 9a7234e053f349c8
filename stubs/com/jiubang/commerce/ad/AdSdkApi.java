package com.jiubang.commerce.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.Collections;

/**
 * Stand-in for the ad-mediation SDK's entry points. No network: a load answers, on the main
 * thread, with one plain loaded native ad from the SDK source (type 2); statistics are dropped;
 * an offline ad's click opens its landing page.
 */
public class AdSdkApi {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Loads the ad of a module (an ad position) and answers the listener. */
    public static void loadAdBean(Context context, final int moduleId, final AdSdkManager.ILoadAdvertDataListener listener) {
        final NativeAd nativeAd = new NativeAd(context, String.valueOf(moduleId));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }
        });
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                nativeAd.loadAd();
                SdkAdSourceAdWrapper wrapper = new SdkAdSourceAdWrapper(nativeAd, String.valueOf(moduleId));
                AdModuleInfoBean bean = new AdModuleInfoBean(2, new SdkAdSourceAdInfoBean(Collections.singletonList(wrapper)),
                        new BaseModuleDataItemBean(0), null);
                listener.onAdInfoFinish(false, bean);
            }
        });
    }

    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean moduleData, SdkAdSourceAdWrapper wrapper, String tab) {
    }

    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean moduleData, SdkAdSourceAdWrapper wrapper, String tab) {
    }

    public static void showAdvert(Context context, AdInfoBean adInfo, String tab, String remark) {
    }

    /** Opens the offline ad's landing page. */
    public static void clickAdvertWithToast(Context context, AdInfoBean adInfo, String tab, String remark, boolean isShowToast) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getAdUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
