package com.jb.zcamera.filterstore.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * The grid of a store page's tab. Scrolling to its last row asks the load listener for the next
 * page of items.
 */
public class StoreGridView extends GridView {

    /** Told when the grid has been scrolled to its end. */
    public interface OnLoadListener {
        void onLoadMore(StoreGridView view);
    }

    private OnLoadListener loadListener;

    public StoreGridView(Context context) {
        this(context, null);
    }

    public StoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loadListener != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadListener.onLoadMore(StoreGridView.this);
                }
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }
}
