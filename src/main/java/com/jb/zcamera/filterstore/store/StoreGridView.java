package com.jb.zcamera.filterstore.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * The grid of a store page's tab; it asks for the next page when it is scrolled to its end.
 */
public class StoreGridView extends GridView {

    /** Told when the grid's last cell comes into view. */
    public interface OnLoadListener {
        void onLoad(StoreGridView view);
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
                if (scrollState == SCROLL_STATE_IDLE && loadListener != null && getCount() > 0
                        && getLastVisiblePosition() >= getCount() - 1) {
                    loadListener.onLoad(StoreGridView.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }
}
