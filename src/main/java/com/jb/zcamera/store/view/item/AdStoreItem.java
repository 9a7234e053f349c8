package com.jb.zcamera.store.view.item;

import com.jb.zcamera.ad.wrapper.NativeAdWrapper;

/**
 * The native ad entry of a store list.
 */
public class AdStoreItem extends StoreItem2 {

    private NativeAdWrapper ad;

    public NativeAdWrapper getAd() {
        return ad;
    }

    public void setAd(NativeAdWrapper ad) {
        this.ad = ad;
    }
}
