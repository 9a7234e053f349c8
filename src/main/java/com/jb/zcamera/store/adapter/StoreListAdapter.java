/*
 * Turns a list of StoreItem2 rows into list-row views of four kinds. getItemViewType sorts each
 * row into a header, an ad, one banner cell or a row of cells, and getView builds or reuses the
 * matching view and binds the row to it. getCellsView lays a StoreRowItem out as equal square
 * cells. The singleColumn flag and the list are plain fields that setSingleColumn and setData
 * change without notifying, so the caller must call notifyDataSetChanged for the list to redraw.
 */
package com.jb.zcamera.store.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.store.util.StoreHeaderViewFactory;
import com.jb.zcamera.store.util.StoreLayoutUtil;
import com.jb.zcamera.store.view.IStorePage;
import com.jb.zcamera.store.view.item.AdStoreItem;
import com.jb.zcamera.store.view.item.StoreBannerItem;
import com.jb.zcamera.store.view.item.StoreHeaderItem;
import com.jb.zcamera.store.view.item.StoreItem2;
import com.jb.zcamera.store.view.item.StoreRowItem;
import com.jb.zcamera.store.view.item.StoreTitleItem;

import java.util.ArrayList;

/**
 * The rows of a store page: section headers, rows of one wide banner cell (single-column pages and
 * one-column rows), rows of small cells side by side, and the native ad.
 */
public class StoreListAdapter extends BaseAdapter {

    /**
     * The four view types must stay within 0 to 3, since getViewTypeCount returns 4 and the list
     * recycles views per type.
     */
    private static final int VIEW_HEADER = 0;
    private static final int VIEW_BANNER = 1;
    private static final int VIEW_CELLS = 2;
    private static final int VIEW_AD = 3;

    private final Activity activity;
    private ArrayList<StoreItem2> items;
    private final IStorePage.StorePageListener listener;
    /**
     * When true, every row that is neither a header nor an ad is shown as a banner, whatever its
     * column count.
     */
    private boolean singleColumn;

    public StoreListAdapter(Activity activity, ArrayList<StoreItem2> items, IStorePage.StorePageListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    public void setSingleColumn(boolean singleColumn) {
        this.singleColumn = singleColumn;
    }

    public void setData(ArrayList<StoreItem2> items) {
        this.items = items;
    }

    public StoreItem2 getListItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        StoreItem2 item = items.get(position);
        if (item instanceof StoreHeaderItem) {
            return VIEW_HEADER;
        } else if (item instanceof AdStoreItem) {
            return VIEW_AD;
        } else if (singleColumn || ((StoreRowItem) item).getColumnCount() == 1) {
            return VIEW_BANNER;
        }
        return VIEW_CELLS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreItem2 item = items.get(position);
        switch (getItemViewType(position)) {
            case VIEW_HEADER: {
                StoreTitleItem view = convertView instanceof StoreTitleItem ? (StoreTitleItem) convertView
                        : new StoreTitleItem(activity, listener);
                view.setData((StoreHeaderItem) item);
                return view;
            }
            case VIEW_AD: {
                // The ad view is built again on every call and convertView is not reused; with no
                // loaded ad an empty View stands in, since getView must return a view.
                View view = StoreHeaderViewFactory.createAdHeaderView(activity,
                        ((AdStoreItem) item).getAd().getNativeAd());
                return view != null ? view : new View(activity);
            }
            case VIEW_BANNER: {
                StoreBannerItem view = convertView instanceof StoreBannerItem ? (StoreBannerItem) convertView
                        : new StoreBannerItem(activity, listener);
                view.setData(item);
                return view;
            }
            default:
                return getCellsView((StoreRowItem) item, convertView, parent);
        }
    }

    /** A row of cells, each a column's share of the list's width. */
    private View getCellsView(StoreRowItem row, View convertView, ViewGroup parent) {
        int columns = row.getColumnCount();
        // A recycled layout is reused only if its tag holds the same column count, because the
        // number of cells is fixed when the layout is built.
        LinearLayout layout = convertView instanceof LinearLayout && convertView.getTag() != null
                && (Integer) convertView.getTag() == columns ? (LinearLayout) convertView : null;
        // Before the list is laid out its width is 0, so the screen width is used instead.
        int width = parent.getWidth() > 0 ? parent.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        // The left padding and one right margin per cell make columns + 1 gaps; for example width
        // 1080, spacing 24 and 3 columns give (1080 - 96) / 3 = 328, and any remainder of the
        // division is dropped.
        int cellWidth = (width - StoreLayoutUtil.itemSpacing * (columns + 1)) / columns;
        // Cell sizes are set only here, so a reused layout keeps the width it was built with.
        if (layout == null) {
            layout = new LinearLayout(activity);
            layout.setTag(columns);
            layout.setPadding(StoreLayoutUtil.itemSpacing, 0, 0, 0);
            for (int i = 0; i < columns; i++) {
                com.jb.zcamera.store.view.item.StoreItem cell =
                        new com.jb.zcamera.store.view.item.StoreItem(activity, cellWidth, cellWidth, listener);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = StoreLayoutUtil.itemSpacing;
                layout.addView(cell, params);
            }
        }
        ArrayList<StoreItem> beans = row.getItems();
        for (int i = 0; i < columns; i++) {
            com.jb.zcamera.store.view.item.StoreItem cell =
                    (com.jb.zcamera.store.view.item.StoreItem) layout.getChildAt(i);
            // Cells past the row's items are made invisible rather than gone, so a short row keeps
            // its empty slots, and a reused layout hides cells that a longer row had shown.
            if (i < beans.size()) {
                cell.setVisibility(View.VISIBLE);
                cell.setDataType(beans.get(i), row.getType());
            } else {
                cell.setVisibility(View.INVISIBLE);
            }
        }
        return layout;
    }
}
