package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad listener: told when an ad loaded or was tapped.
 */
public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
