package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad listener: told when a user taps an ad.
 */
public interface AdListener {

    void onAdClicked(Object ad);
}
