package com.jb.zcamera.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The store's list: asks its listener for the next page when its end is shown, once for each
 * length of the list.
 */
public class StoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {

        void onLoadMore(StoreListView listView);

        void onRefresh(StoreListView listView);
    }

    private LoadMoreListener loadListener;
    private int requestedCount = -1;

    public StoreListView(Context context) {
        this(context, null);
    }

    public StoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(LoadMoreListener listener) {
        this.loadListener = listener;
    }

    /** The page asked for has come (or failed): nothing to do until the list grows. */
    public void stopLoadMore() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadListener != null && totalItemCount > 0 && totalItemCount != requestedCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            requestedCount = totalItemCount;
            loadListener.onLoadMore(this);
        }
    }
}
