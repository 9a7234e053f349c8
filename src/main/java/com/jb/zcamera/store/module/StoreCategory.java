package com.jb.zcamera.store.module;

import java.util.ArrayList;

/**
 * A category of the store as the server sends it. Type 1 has sections (sub-categories), type 2
 * a list of items; the category type picks the layout (1 and 13 are banners).
 */
public class StoreCategory {

    private final int id;
    private final int type;
    private final int categoryType;
    private final int pageCount;
    private final ArrayList<StoreSection> sections;
    private final ArrayList<BannerInfo> items;

    public StoreCategory(int id, int type, int categoryType, int pageCount,
            ArrayList<StoreSection> sections, ArrayList<BannerInfo> items) {
        this.id = id;
        this.type = type;
        this.categoryType = categoryType;
        this.pageCount = pageCount;
        this.sections = sections;
        this.items = items;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public int getPageCount() {
        return pageCount;
    }

    public ArrayList<StoreSection> getSections() {
        return sections;
    }

    public ArrayList<BannerInfo> getItems() {
        return items;
    }
}
