package com.jb.zcamera.filterstore.store;

import android.content.Context;
import android.support.design.widget.CustomTabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.extra.ExtraAdapter;
import com.jb.zcamera.extra.bean.ExtraBean;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.module.ExtraGroup;
import com.jb.zcamera.extra.util.DataCallback;
import com.jb.zcamera.extra.util.ExtraNetUtil;
import com.jb.zcamera.filterstore.activity.FilterStoreActivity;
import com.jb.zcamera.image.PreViewPager;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * A page of the filter store (stickers, themes, PiP templates): tabs over a pager of item grids.
 * Each tab's grid loads its module from the server page by page; the lists below are indexed by
 * tab. A subclass finds its views in {@link #initView()} and builds its tabs in {@link #init()}.
 */
public abstract class StorePage extends RelativeLayout {

    /** Told when a cell of a page is tapped: its picture (enter) or its button (download). */
    public interface ItemActionListener {
        void onEnter(ExtraBean info);

        void onDownload(ExtraBean info);
    }

    /** The views of one tab: its grid, its progress views and its empty view. */
    public static class PageViews {
        public StoreGridView gridView;
        /** Shown in the middle while a first page loads. */
        public ProgressView progressView;
        /** Shown at the bottom while a further page loads. */
        public ProgressView loadMoreView;
        public LinearLayout emptyView;

        public void showProgress() {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);
                progressView.start();
            }
        }

        public void hideProgress() {
            if (progressView != null) {
                progressView.stop();
                progressView.setVisibility(View.GONE);
            }
        }

        public void showEmpty() {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (gridView != null) {
                gridView.setVisibility(View.GONE);
            }
        }

        public void showContent() {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (gridView != null) {
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** A tab's load state: idle, or a page is loading. */
    protected static final int LOAD_IDLE = 0;
    protected static final int LOAD_RUNNING = 1;

    protected FilterStoreActivity activity;
    protected PreViewPager viewPager;
    protected CustomTabLayout tabLayout;
    protected ViewPager.OnPageChangeListener pageChangeListener;
    protected PagerAdapter pagerAdapter;
    protected int currentPage;
    protected ImageLoader imageLoader;

    protected ArrayList<ExtraAdapter> adapters = new ArrayList<ExtraAdapter>();
    protected ArrayList<PageViews> pageViewsList = new ArrayList<PageViews>();
    /** Per tab: the last page loaded (0 for none yet). */
    protected ArrayList<Integer> pageNumbers = new ArrayList<Integer>();
    /** Per tab: {@link #LOAD_IDLE} or {@link #LOAD_RUNNING}. */
    protected ArrayList<Integer> loadStates = new ArrayList<Integer>();
    /** Per tab: the module's page count on the server (0 before the first page). */
    protected ArrayList<Integer> totalPages = new ArrayList<Integer>();
    /** Per tab: the module the tab shows. */
    private final SparseIntArray moduleIds = new SparseIntArray();

    /** Loads the next page of the tab whose grid reached its end. */
    protected StoreGridView.OnLoadListener loadListener = new StoreGridView.OnLoadListener() {
        @Override
        public void onLoad(StoreGridView view) {
            for (int tab = 0; tab < pageViewsList.size(); tab++) {
                if (pageViewsList.get(tab).gridView == view) {
                    int page = pageNumbers.get(tab);
                    if (page > 0 && page < totalPages.get(tab) && moduleIds.indexOfKey(tab) >= 0) {
                        getData(moduleIds.get(tab), page + 1, tab, false);
                    }
                    return;
                }
            }
        }
    };

    /** Hands a cell's taps to {@link #clickEnter} and {@link #clickDownload}. */
    protected ItemActionListener itemActionListener = new ItemActionListener() {
        @Override
        public void onEnter(ExtraBean info) {
            clickEnter(info);
        }

        @Override
        public void onDownload(ExtraBean info) {
            clickDownload(info);
        }
    };

    public StorePage(Context context) {
        super(context);
    }

    public StorePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StorePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getContext() instanceof FilterStoreActivity) {
            activity = (FilterStoreActivity) getContext();
            initView();
            init();
        }
    }

    /** Finds the pager and the tab row. */
    public abstract void initView();

    /** Builds the tabs' grids; a subclass calls this first. */
    public void init() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
    }

    public abstract void doColorUIChange(int primaryColor, int emphasisColor);

    /** A cell's download (or open, or buy) button was tapped. */
    public abstract void clickDownload(StoreItem item);

    /** A cell's picture was tapped. */
    public abstract void clickEnter(StoreItem item);

    /** The server's answer for a page of a tab: result 1 with the groups, or -1. */
    public abstract void doFinishRequest(int result, ArrayList<ExtraGroup> groups, int moduleId, int page,
            int tab, boolean showProgress);

    /**
     * Loads a page of a module into a tab; false when the tab is loading already.
     */
    public boolean getData(final int moduleId, final int page, final int tab, final boolean showProgress) {
        if (tab < 0 || tab >= loadStates.size() || loadStates.get(tab) == LOAD_RUNNING) {
            return false;
        }
        loadStates.set(tab, LOAD_RUNNING);
        moduleIds.put(tab, moduleId);
        if (page > 1) {
            startLoadMore(tab);
        }
        ExtraNetUtil.getInstance().loadModuleItems(moduleId, page, new DataCallback<ArrayList<ExtraGroup>>() {
            @Override
            public void onResult(int result, ArrayList<ExtraGroup> data, int id, int loadedPage, int total,
                    boolean isAll) {
                loadStates.set(tab, LOAD_IDLE);
                stopLoadMore(tab);
                if (result == 1) {
                    pageNumbers.set(tab, loadedPage);
                    totalPages.set(tab, total);
                }
                doFinishRequest(result, data, moduleId, page, tab, showProgress);
            }
        });
        return true;
    }

    public void startLoadMore(int tab) {
        ProgressView view = pageViewsList.get(tab).loadMoreView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.start();
        }
    }

    public void stopLoadMore(int tab) {
        ProgressView view = pageViewsList.get(tab).loadMoreView;
        if (view != null) {
            view.stop();
            view.setVisibility(View.GONE);
        }
    }

    /** Shows the current tab's centre progress while the store's modules load. */
    public void startCenterProgressView() {
        if (currentPage < pageViewsList.size()) {
            pageViewsList.get(currentPage).showProgress();
        }
    }

    public void stopCenterProgressView() {
        if (currentPage < pageViewsList.size()) {
            pageViewsList.get(currentPage).hideProgress();
        }
    }

    /** The store's modules could not be loaded: the current tab shows the no-network view. */
    public void showErrorView() {
        if (currentPage < pageViewsList.size()) {
            PageViews views = pageViewsList.get(currentPage);
            views.showEmpty();
            if (views.emptyView != null) {
                ImageView icon = (ImageView) views.emptyView.findViewById(R.id.ss);
                if (icon != null) {
                    icon.setImageResource(R.drawable.filter_store_no_network);
                }
                TextView text = (TextView) views.emptyView.findViewById(R.id.st);
                if (text != null) {
                    text.setText(R.string.store_no_network);
                }
            }
        }
    }

    /** A package was installed: its items show installed. The first such item, or null. */
    public StoreItem dealInstall(String packageName) {
        StoreItem found = null;
        for (ExtraAdapter adapter : adapters) {
            for (int i = 0; i < adapter.getCount(); i++) {
                StoreItem item = adapter.getItem(i);
                if (item.getPackageName() != null && item.getPackageName().equals(packageName)) {
                    item.setInstalled(true);
                    if (found == null) {
                        found = item;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        return found;
    }

    /** A package was removed: its items show not installed. True when one was shown. */
    public boolean dealUninstall(String packageName) {
        boolean found = false;
        for (ExtraAdapter adapter : adapters) {
            for (int i = 0; i < adapter.getCount(); i++) {
                StoreItem item = adapter.getItem(i);
                if (item.getPackageName() != null && item.getPackageName().equals(packageName)) {
                    item.setInstalled(false);
                    found = true;
                }
            }
            adapter.notifyDataSetChanged();
        }
        return found;
    }

    /** An item was bought: the items of its package show bought. True when one was shown. */
    public boolean dealPayOver(StoreItem paid) {
        boolean found = false;
        for (ExtraAdapter adapter : adapters) {
            for (int i = 0; i < adapter.getCount(); i++) {
                StoreItem item = adapter.getItem(i);
                if (item.getPackageName() != null && item.getPackageName().equals(paid.getPackageName())) {
                    item.setBought(true);
                    found = true;
                }
            }
            adapter.notifyDataSetChanged();
        }
        return found;
    }
}
