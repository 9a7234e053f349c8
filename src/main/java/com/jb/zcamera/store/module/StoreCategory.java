package com.jb.zcamera.store.module;

import java.util.ArrayList;

/**
 * A category of the store as the server sends it. Type 1 groups its sub-categories under
 * headers (its sections), type 2 is a single list of items. The category type picks how the
 * items are laid out (1 and 13 are the banner, see StoreNavigator.getColumnCount).
 */
public class StoreCategory {

    private int id;
    private int type;
    private int categoryType;
    private int pageCount;
    private ArrayList<BannerInfo> items = new ArrayList<>();
    private ArrayList<StoreSection> sections = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public ArrayList<BannerInfo> getItems() {
        return items;
    }

    public ArrayList<StoreSection> getSections() {
        return sections;
    }
}
