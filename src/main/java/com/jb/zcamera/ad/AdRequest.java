package com.jb.zcamera.ad;

import com.jiubang.commerce.ad.manager.AdSdkManager;

/**
 * One ad load asked of {@link AdManager}: the listener that gets its answer.
 */
public class AdRequest {

    private final AdSdkManager.ILoadAdvertDataListener listener;

    public AdRequest(AdSdkManager.ILoadAdvertDataListener listener) {
        this.listener = listener;
    }

    public AdSdkManager.ILoadAdvertDataListener getListener() {
        return listener;
    }
}
