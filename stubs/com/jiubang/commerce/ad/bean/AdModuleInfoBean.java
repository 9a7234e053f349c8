package com.jiubang.commerce.ad.bean;

import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

import java.util.List;

/**
 * Stand-in for the ad-mediation SDK's load result: the ad type (2 = from an SDK source), the
 * SDK ads, the module's data and the offline ads.
 */
public class AdModuleInfoBean {

    private final int adType;
    private final SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean;
    private final BaseModuleDataItemBean moduleDataItemBean;
    private final List<AdInfoBean> adInfoList;

    public AdModuleInfoBean(int adType, SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean,
                            BaseModuleDataItemBean moduleDataItemBean, List<AdInfoBean> adInfoList) {
        this.adType = adType;
        this.sdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean;
        this.moduleDataItemBean = moduleDataItemBean;
        this.adInfoList = adInfoList;
    }

    public int getAdType() {
        return adType;
    }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return sdkAdSourceAdInfoBean;
    }

    public BaseModuleDataItemBean getModuleDataItemBean() {
        return moduleDataItemBean;
    }

    public List<AdInfoBean> getAdInfoList() {
        return adInfoList;
    }

    /** Whether the module serves video ads: the stand-in's modules serve none. */
    public static boolean isCheetahVideoAd(BaseModuleDataItemBean moduleDataItemBean) {
        return false;
    }
}
