package com.jb.zcamera.store.view.item;

/**
 * One entry of a store list: a row of items, a section header or an ad. The view type is the kind
 * of the items it shows (1 filters, 2 stickers, 3 themes, 4 PiP templates; -1 an ad).
 */
public class StoreItem2 {

    private int viewType;

    public int getType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
