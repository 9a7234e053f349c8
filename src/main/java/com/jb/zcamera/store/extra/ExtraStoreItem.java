package com.jb.zcamera.store.extra;

import com.jb.zcamera.extra.bean.StoreItem;

/**
 * A PiP template in the store. Its banner pictures are joined with "##"; the first is shown.
 */
public class ExtraStoreItem extends StoreItem {

    private static final long serialVersionUID = 1L;

    private int statId;
    private String bannerUrls;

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
