package com.jiubang.commerce.ad.http.bean;

/**
 * Stand-in for the ad-mediation SDK's module settings: how many extra ads the module may show
 * with its first one.
 */
public class BaseModuleDataItemBean {

    private final int adFrequency;

    public BaseModuleDataItemBean(int adFrequency) {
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
