/*
 * Adapts a list of ShareImageItem.ItemData entries for a list or grid view, one ShareImageItem
 * view per entry. The list is held as given, not copied, and every count, item and view is read
 * straight from it, so it must not be null. Row ids are simply the positions.
 */
package com.jb.zcamera.image.shareimage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The share apps of a store item's share panel, one {@link ShareImageItem} each.
 */
public class ShareToolAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Replaced wholesale by setData; getCount and getView read whichever list is current.
     */
    private ArrayList<ShareImageItem.ItemData> data;

    public ShareToolAdapter(Context context, ArrayList<ShareImageItem.ItemData> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(ArrayList<ShareImageItem.ItemData> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ShareImageItem.ItemData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is already a ShareImageItem, otherwise inflates a
        // new one, then rebinds it to the entry at position.
        ShareImageItem item = convertView instanceof ShareImageItem ? (ShareImageItem) convertView
                : new ShareImageItem(context);
        item.setItemData(data.get(position));
        return item;
    }
}
