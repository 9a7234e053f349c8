package com.jb.zcamera.ad;

/**
 * Told whether the photo pager's ad load gave an ad.
 */
public interface AdListener {

    void onAdFailed();

    void onAdLoaded();
}
