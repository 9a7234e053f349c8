/*
 * Page listing the downloaded filters in an orderable, drag-sortable list. Inflation wires the
 * list to the store's local filters. A drop moves a row inside the adapter. A confirmed delete
 * removes the filter's record and download and remembers it in deletedItems. updateLocalNum saves
 * the adapter's current order, and backAction passes deletedItems out in the result intent. The
 * list and the empty view swap visibility whenever the list becomes empty or not.
 */
package com.jb.zcamera.filterstore.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.jb.zcamera.adapter.MyFilterAdapter;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.activity.MyFilterActivity;
import com.jb.zcamera.filterstore.data.FilterStore;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.draglistview.DragSortListView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * "My filters": the filters downloaded from the store, in the user's order. A row is moved by
 * dragging it and deleted (package and record) after a confirmation; the deleted filters go back
 * to the store with the page's result.
 */
public class MyFilterPage extends RelativeLayout {

    private MyFilterActivity activity;
    private ArrayList<FilterItem> filterItems;
    /**
     * Filled only by confirmed deletes; read by backAction.
     */
    private final ArrayList<FilterItem> deletedItems = new ArrayList<FilterItem>();
    private MyFilterAdapter adapter;
    private DragSortListView filterList;

    public MyFilterPage(Context context) {
        this(context, null);
    }

    public MyFilterPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The page must be inflated inside MyFilterActivity; any other context fails on this cast.
        activity = (MyFilterActivity) getContext();
        filterList = (DragSortListView) findViewById(R.id.my_filter_list);
        filterItems = FilterStore.getInstance().getLocalFilters();
        adapter = new MyFilterAdapter(activity, filterItems, new MyFilterActivity.ItemPickListener() {
            @Override
            public void onItemPicked(FilterItem item) {
                confirmDelete(item);
            }
        }, true);
        filterList.setAdapter(adapter);
        filterList.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Remove, then insert at the target index of the shortened list. Example: rows
                // A,B,C with drop(0,2) become B,C,A.
                FilterItem item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        });
        // Covers the case of no downloaded filters at all when the page first opens.
        showEmptyView(filterItems.isEmpty());
    }

    private void confirmDelete(final FilterItem item) {
        new AlertDialog.Builder(activity).setTitle(R.string.gd).setMessage(R.string.pm)
                .setPositiveButton(R.string.gc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored record is removed by local id, then the downloaded package by
                        // package name and URL.
                        FilterStore.getInstance().deleteFilter(item.getLocalId());
                        DownloadManager.getInstance().deleteDownload(item.getPackageName(), item.getUrl());
                        deletedItems.add(item);
                        // Removed from the page's own list and handed back to the adapter, so the
                        // row disappears.
                        filterItems.remove(item);
                        adapter.updateData(filterItems);
                        // Deleting the last filter switches to the empty view.
                        showEmptyView(filterItems.isEmpty());
                    }
                })
                .setNegativeButton(R.string.ga, null).show();
    }

    private void showEmptyView(boolean empty) {
        filterList.setVisibility(empty ? View.GONE : View.VISIBLE);
        View emptyView = findViewById(R.id.sr);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Keeps the order the user gave the filters. */
    public void updateLocalNum() {
        // The order is read back from the adapter, because drops reorder the adapter rather than
        // filterItems.
        ArrayList<FilterItem> order = new ArrayList<FilterItem>();
        for (int i = 0; i < adapter.getCount(); i++) {
            order.add(adapter.getItem(i));
        }
        FilterStore.getInstance().saveOrder(order);
    }

    /** Adds the filters deleted here to the page's result. */
    public void backAction(Intent backIntent) {
        // The extra is added only after at least one delete, so a page without deletes leaves the
        // intent unchanged.
        if (!deletedItems.isEmpty()) {
            backIntent.putExtra("extra_delete_filter_list", deletedItems);
        }
    }
}
