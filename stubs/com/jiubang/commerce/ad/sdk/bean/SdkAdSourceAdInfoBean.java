package com.jiubang.commerce.ad.sdk.bean;

import java.util.List;

/**
 * Stand-in for the ad-mediation SDK's list of ads from an SDK source.
 */
public class SdkAdSourceAdInfoBean {

    private final List<SdkAdSourceAdWrapper> adViewList;

    public SdkAdSourceAdInfoBean(List<SdkAdSourceAdWrapper> adViewList) {
        this.adViewList = adViewList;
    }

    public List<SdkAdSourceAdWrapper> getAdViewList() {
        return adViewList;
    }
}
