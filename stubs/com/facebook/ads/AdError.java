package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network load error: the stand-in ads never fail to load.
 */
public class AdError {
}
