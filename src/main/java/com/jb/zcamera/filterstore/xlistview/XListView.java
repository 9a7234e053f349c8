package com.jb.zcamera.filterstore.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.seals.camera360.selfie.beauty.R;

/**
 * A list that asks for more rows when it is scrolled to its end (load more) and for new rows when
 * it is pulled down at its top (refresh). Each request runs until the owner calls stopLoadMore or
 * stopRefresh.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Told when the list wants new rows (refresh) or the next page (load more). */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** How far, in pixels, the top of the list must be pulled to refresh. */
    private static final int PULL_DISTANCE = 120;

    private XListViewListener listener;
    private boolean pullLoadEnabled;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMore;
    private boolean refreshing;
    private TextView footer;
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    /** Shows the "loading" row at the end and asks for more rows at the end of the list. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (enable && footer == null) {
            footer = new TextView(getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            footer.setText(R.string.xlistview_loading);
            footer.setVisibility(View.GONE);
            addFooterView(footer, null, false);
        } else if (!enable && footer != null) {
            removeFooterView(footer);
            footer = null;
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public void stopLoadMore() {
        loadingMore = false;
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        refreshing = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (pullLoadEnabled && !loadingMore && rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            footer.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                if (pullRefreshEnabled && !refreshing && downY >= 0 && atTop && ev.getY() - downY > PULL_DISTANCE) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
