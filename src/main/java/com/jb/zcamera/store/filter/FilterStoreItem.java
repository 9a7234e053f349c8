package com.jb.zcamera.store.filter;

import com.jb.zcamera.extra.bean.StoreItem;

/**
 * A filter in the store. Its banner pictures are joined with "##": a background, then the
 * picture (which may be a GIF).
 */
public class FilterStoreItem extends StoreItem {

    private static final long serialVersionUID = 1L;

    private int statId;
    private String bannerUrls;

    /** The map id the server knows the filter by, reported with its downloads. */
    public int getStatId() {
        return statId;
    }

    public void setStatId(int statId) {
        this.statId = statId;
    }

    public String getBannerUrls() {
        return bannerUrls;
    }

    public void setBannerUrls(String bannerUrls) {
        this.bannerUrls = bannerUrls;
    }
}
