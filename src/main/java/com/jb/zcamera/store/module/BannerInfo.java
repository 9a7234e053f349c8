package com.jb.zcamera.store.module;

import com.jb.zcamera.extra.bean.StoreItem;

/**
 * One entry of a store category: the item, with the title and picture it is shown under.
 */
public class BannerInfo {

    private StoreItem storeItem;
    private String title;
    private String imageUrl;

    public StoreItem getStoreItem() {
        return storeItem;
    }

    public void setStoreItem(StoreItem storeItem) {
        this.storeItem = storeItem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
