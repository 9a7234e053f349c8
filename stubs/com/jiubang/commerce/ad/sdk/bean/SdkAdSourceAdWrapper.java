package com.jiubang.commerce.ad.sdk.bean;

/**
 * Stand-in for the ad-mediation SDK's holder of one ad object (a Facebook or AdMob ad) and the
 * key of the source it came from.
 */
public class SdkAdSourceAdWrapper {

    private final Object adObject;
    private final String appKey;

    public SdkAdSourceAdWrapper(Object adObject, String appKey) {
        this.adObject = adObject;
        this.appKey = appKey;
    }

    public Object getAdObject() {
        return adObject;
    }

    public String getAppKey() {
        return appKey;
    }
}
