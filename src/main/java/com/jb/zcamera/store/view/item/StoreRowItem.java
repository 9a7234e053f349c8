package com.jb.zcamera.store.view.item;

import com.jb.zcamera.extra.bean.StoreItem;

import java.util.ArrayList;

/**
 * A row of a store list: up to its column count of items side by side.
 */
public class StoreRowItem extends StoreItem2 {

    private ArrayList<StoreItem> items;
    private int columnCount;

    public ArrayList<StoreItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<StoreItem> items) {
        this.items = items;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
