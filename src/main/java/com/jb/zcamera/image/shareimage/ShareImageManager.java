/*
 * Keeps one process-wide NativeAd for the share sheet. loadAd asks AdManager for the share ad, and
 * only one request runs at a time. The callback takes the first ad object in the answer and keeps
 * it only if it is a loaded NativeAd, otherwise it keeps null. finish then notifies a snapshot of
 * the listeners, and getAdView builds a text card for the held ad and registers the card for
 * clicks. All shared state is guarded by the instance's monitor.
 */
package com.jb.zcamera.image.shareimage;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.jb.zcamera.ad.AdManager;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.ArrayList;

/**
 * Holds the native ad shown inside the share sheet, loads it from the share ad position and tells
 * its listeners when it is ready.
 */
public class ShareImageManager {

    private static ShareImageManager instance;

    /**
     * Each registered listener hears the outcome of every load that ends while it is registered.
     */
    private final ArrayList<ShareImageListener> listeners = new ArrayList<ShareImageListener>();
    private NativeAd nativeAd;
    /**
     * True from the start of a request until finish, so it blocks overlapping requests even when
     * force is set.
     */
    private boolean loading;

    public static synchronized ShareImageManager getInstance() {
        if (instance == null) {
            instance = new ShareImageManager();
        }
        return instance;
    }

    public synchronized void addListener(ShareImageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ShareImageListener listener) {
        listeners.remove(listener);
    }

    /** Starts a load unless one is running or, without {@code force}, an ad is held. */
    public synchronized void loadAd(Activity activity, boolean force) {
        // force overrides only the held-ad check. A held ad with force true still reloads, but a
        // running load is neither joined nor restarted.
        if (loading || (!force && isAdLoaded())) {
            return;
        }
        loading = true;
        AdManager.getInstance().loadShareAd(new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean isCache, AdModuleInfoBean bean) {
                Object ad = null;
                SdkAdSourceAdInfoBean info = bean == null ? null : bean.getSdkAdSourceAdInfoBean();
                if (info != null && info.getAdViewList() != null && !info.getAdViewList().isEmpty()) {
                    ad = info.getAdViewList().get(0).getAdObject();
                }
                // An object that is not a NativeAd, or a NativeAd that has not loaded, counts as a
                // failure.
                if (ad instanceof NativeAd && ((NativeAd) ad).isAdLoaded()) {
                    finish((NativeAd) ad);
                } else {
                    finish(null);
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean bean) {
            }

            @Override
            public void onAdFail(int statusCode) {
                finish(null);
            }

            @Override
            public void onAdShowed(Object adViewObj) {
            }

            @Override
            public void onAdClicked(Object adViewObj) {
            }

            @Override
            public void onAdClosed(Object adViewObj) {
            }
        });
    }

    /**
     * A failed load replaces any ad held before with null. The listeners are called outside the
     * lock, on a copy taken under it, so they can add or remove listeners while being notified.
     */
    private void finish(NativeAd ad) {
        ArrayList<ShareImageListener> copy;
        synchronized (this) {
            loading = false;
            nativeAd = ad;
            copy = new ArrayList<ShareImageListener>(listeners);
        }
        for (ShareImageListener listener : copy) {
            if (ad != null) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailed();
            }
        }
    }

    public synchronized boolean isAdLoaded() {
        return nativeAd != null && nativeAd.isAdLoaded();
    }

    /** A card of the held ad (title, text and its action), which opens the ad when tapped; null without an ad. */
    public synchronized View getAdView(Activity activity) {
        if (!isAdLoaded()) {
            return null;
        }
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(nativeAd.getAdTitle());
        TextView body = new TextView(activity);
        body.setText(nativeAd.getAdBody());
        TextView action = new TextView(activity);
        action.setText(nativeAd.getAdCallToAction());
        card.addView(title);
        card.addView(body);
        card.addView(action);
        // Unbinds the ad from any earlier card before binding it to this one, so only the newest
        // card takes the ad's clicks.
        nativeAd.unregisterView();
        nativeAd.registerViewForInteraction(card);
        return card;
    }

    /** Told when a load ends. */
    public interface ShareImageListener {
        void onAdLoaded();

        void onAdFailed();
    }
}
