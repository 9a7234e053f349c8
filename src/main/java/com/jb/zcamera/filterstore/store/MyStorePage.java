package com.jb.zcamera.filterstore.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.filterstore.activity.MyFilterActivity;
import com.rey.material.widget.ProgressView;

/**
 * A page of "my items" (my stickers, my themes) inside {@link MyFilterActivity}: it finds its
 * views once inflated and follows installs, uninstalls and purchases of its items.
 */
public abstract class MyStorePage extends RelativeLayout {

    protected MyFilterActivity mActivity;
    protected ProgressView mProgressView;

    public MyStorePage(Context context) {
        super(context);
    }

    public MyStorePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyStorePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mActivity = (MyFilterActivity) getContext();
        initViews();
    }

    /** Finds the page's views and starts loading its items. */
    protected abstract void initViews();

    public abstract void dealInstall(String packageName);

    public abstract void dealUninstall(String packageName);

    public abstract void dealPayOver(StoreItem item);

    /** Releases what the page holds; the activity is going away. */
    public abstract void destory();

    public void startCenterProgressView() {
        mProgressView.setVisibility(VISIBLE);
        mProgressView.start();
    }

    public void stopCenterProgressView() {
        mProgressView.stop();
        mProgressView.setVisibility(GONE);
    }
}
