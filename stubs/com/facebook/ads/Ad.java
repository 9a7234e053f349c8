package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad type that listeners are told about.
 */
public interface Ad {
}
