/*
 * Grid adapter of the PiP page. The item list goes to ExtraAdapter, and each cell is a
 * PipStoreItem built with the page's thumbnail size and action listener. getView reuses a recycled
 * cell when it can and binds the item at that position to it.
 */
package com.jb.zcamera.filterstore.pip;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jb.zcamera.extra.ExtraAdapter;
import com.jb.zcamera.filterstore.store.StorePage;

import java.util.List;

/**
 * The grid adapter of the PiP page: one {@link PipStoreItem} cell per template.
 */
public class SubsPresenter extends ExtraAdapter {

    private final Activity activity;
    private final int itemWidth;
    private final int itemHeight;
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    private final StorePage.ItemActionListener listener;

    public SubsPresenter(Activity activity, List<PipItem> items, int itemWidth, int itemHeight,
            int thumbnailWidth, int thumbnailHeight, StorePage.ItemActionListener listener) {
        super(activity, items);
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PipStoreItem cell;
        // Only a recycled PipStoreItem is reused; any other view or null gets a new cell.
        if (convertView instanceof PipStoreItem) {
            cell = (PipStoreItem) convertView;
        } else {
            cell = new PipStoreItem(activity, thumbnailWidth, thumbnailHeight, listener);
            // A new cell gets the fixed grid cell size; a reused cell keeps the size it was given.
            cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        }
        // Rebinding runs on every call, because a reused cell still holds the previous item's
        // data.
        cell.setData((PipItem) getItem(position));
        return cell;
    }
}
