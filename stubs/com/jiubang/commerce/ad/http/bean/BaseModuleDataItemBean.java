package com.jiubang.commerce.ad.http.bean;

/**
 * Stand-in for the ad-mediation SDK's module settings: the module id and how many extra ads it
 * may show with its first one.
 */
public class BaseModuleDataItemBean {

    private final int moduleId;
    private final int adFrequency;

    public BaseModuleDataItemBean(int moduleId, int adFrequency) {
        this.moduleId = moduleId;
        this.adFrequency = adFrequency;
    }

    public int getAdFrequency() {
        return adFrequency;
    }

    /** The Facebook placement ids of the module: the stand-in has none. */
    public String[] getFbIds() {
        return new String[0];
    }
}
