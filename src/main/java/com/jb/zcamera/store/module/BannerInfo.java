package com.jb.zcamera.store.module;

import com.jb.zcamera.extra.bean.StoreItem;

/**
 * One entry of a store category: the item it shows, with the title and picture of its banner.
 */
public class BannerInfo {

    private final StoreItem storeItem;
    private final String title;
    private final String imageUrl;

    public BannerInfo(StoreItem storeItem, String title, String imageUrl) {
        this.storeItem = storeItem;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public StoreItem getStoreItem() {
        return storeItem;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
