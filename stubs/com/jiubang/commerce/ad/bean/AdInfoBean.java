package com.jiubang.commerce.ad.bean;

/**
 * Stand-in for the ad-mediation SDK's offline ad: an app with its icon, banner, texts and
 * landing page.
 */
public class AdInfoBean {

    private final String name;
    private final String remdMsg;
    private final String icon;
    private final String banner;
    private final String downloadCountStr;
    private final String adUrl;

    public AdInfoBean(String name, String remdMsg, String icon, String banner, String downloadCountStr, String adUrl) {
        this.name = name;
        this.remdMsg = remdMsg;
        this.icon = icon;
        this.banner = banner;
        this.downloadCountStr = downloadCountStr;
        this.adUrl = adUrl;
    }

    public String getName() {
        return name;
    }

    public String getRemdMsg() {
        return remdMsg;
    }

    public String getIcon() {
        return icon;
    }

    public String getBanner() {
        return banner;
    }

    public String getDownloadCountStr() {
        return downloadCountStr;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
