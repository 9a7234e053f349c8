package com.jb.zcamera.filterstore.store;

import android.content.Context;
import android.support.design.widget.CustomTabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.zcamera.extra.ExtraAdapter;
import com.jb.zcamera.extra.bean.ExtraBean;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.module.ExtraGroup;
import com.jb.zcamera.extra.util.DataCallback;
import com.jb.zcamera.extra.util.ExtraNetUtil;
import com.jb.zcamera.filterstore.activity.FilterStoreActivity;
import com.jb.zcamera.image.PreViewPager;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;

/**
 * A page of the filter store (stickers, themes, PiP templates): a pager of item grids, one per
 * tab. The subclass builds its tabs in {@link #initView()} and {@link #init()}, adding one entry per
 * tab to adapters, pageViewsList, pageNumbers, loadStates and totalPages (same index = same tab).
 * The items of a module come from the server a page at a time; scrolling to a grid's end loads
 * the next page.
 */
public abstract class StorePage extends RelativeLayout {

    /** Told when a cell of a page is tapped: its picture (enter) or its button (download). */
    public interface ItemActionListener {
        void onEnter(ExtraBean info);

        void onDownload(ExtraBean info);
    }

    /** The views of one tab: its grid, centre spinner, load-more spinner and empty view. */
    public static class PageViews {
        public StoreGridView gridView;
        public ProgressView progressView;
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

        public void showLoadMore() {
            if (loadMoreView != null) {
                loadMoreView.setVisibility(View.VISIBLE);
                loadMoreView.start();
            }
        }

        public void hideLoadMore() {
            if (loadMoreView != null) {
                loadMoreView.stop();
                loadMoreView.setVisibility(View.GONE);
            }
        }

        public void showEmpty() {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        public void showContent() {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /** A tab's load state: idle, or a request on its way. */
    protected static final int LOAD_IDLE = 0;
    protected static final int LOAD_RUNNING = 1;

    protected FilterStoreActivity activity;
    protected PreViewPager viewPager;
    protected CustomTabLayout tabLayout;
    protected ViewPager.OnPageChangeListener pageChangeListener;
    protected PagerAdapter pagerAdapter;
    protected int currentPage;

    protected ArrayList<ExtraAdapter> adapters = new ArrayList<ExtraAdapter>();
    protected ArrayList<PageViews> pageViewsList = new ArrayList<PageViews>();
    /** The last page loaded per tab (0 before the first). */
    protected ArrayList<Integer> pageNumbers = new ArrayList<Integer>();
    protected ArrayList<Integer> loadStates = new ArrayList<Integer>();
    protected ArrayList<Integer> totalPages = new ArrayList<Integer>();

    /** The server module whose items the page shows (set by the first {@link #getData}). */
    private int moduleId;

    protected StoreGridView.OnLoadListener loadListener = new StoreGridView.OnLoadListener() {
        @Override
        public void onLoadMore(StoreGridView view) {
            int position = currentPage;
            if (position < 0 || position >= pageNumbers.size()) {
                return;
            }
            int page = pageNumbers.get(position);
            if (page > 0 && page < totalPages.get(position) && loadStates.get(position) == LOAD_IDLE) {
                startLoadMore(position);
                getData(moduleId, page + 1, position, false);
            }
        }
    };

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
        activity = (FilterStoreActivity) getContext();
        initView();
        init();
    }

    /** Finds the pager and the tab layout. */
    public abstract void initView();

    /** Starts the per-tab lists afresh; subclasses then add their tabs. */
    public void init() {
        adapters.clear();
        pageViewsList.clear();
        pageNumbers.clear();
        loadStates.clear();
        totalPages.clear();
    }

    /**
     * Asks the server for one page of the module's items for the tab at position. Returns false
     * (and asks nothing) while the tab still waits for an earlier page.
     */
    public boolean getData(final int moduleId, final int page, final int position, final boolean isShowProgress) {
        if (position < 0 || position >= loadStates.size() || loadStates.get(position) == LOAD_RUNNING) {
            return false;
        }
        this.moduleId = moduleId;
        loadStates.set(position, LOAD_RUNNING);
        ExtraNetUtil.getInstance().loadModule(moduleId, page, new DataCallback<ArrayList<ExtraGroup>>() {
            @Override
            public void onResult(int resultCode, ArrayList<ExtraGroup> data, int id, int currentPage, int total,
                    boolean isAll) {
                loadStates.set(position, LOAD_IDLE);
                if (resultCode == 1) {
                    pageNumbers.set(position, currentPage);
                    totalPages.set(position, total);
                }
                stopLoadMore(position);
                doFinishRequest(resultCode, data, moduleId, page, position, isShowProgress);
            }
        });
        return true;
    }

    /** Shows the result of {@link #getData}: 1 and the module's groups, or -1 and null. */
    public abstract void doFinishRequest(int result, ArrayList<ExtraGroup> groups, int moduleId, int page,
            int position, boolean isShowProgress);

    /** The cell's button: open, apply, buy or download the item. */
    public abstract void clickDownload(StoreItem item);

    /** The cell's picture: the item's details. */
    public abstract void clickEnter(StoreItem item);

    public abstract void doColorUIChange(int primaryColor, int emphasisColor);

    public void startLoadMore(int position) {
        pageViewsList.get(position).showLoadMore();
    }

    public void stopLoadMore(int position) {
        pageViewsList.get(position).hideLoadMore();
    }

    /** Marks the item of the package installed; returns it, or null when no tab shows it. */
    public StoreItem dealInstall(String packageName) {
        StoreItem found = null;
        for (ExtraAdapter adapter : adapters) {
            for (int i = 0; i < adapter.getCount(); i++) {
                StoreItem item = adapter.getItem(i);
                if (packageName.equals(item.getPackageName())) {
                    item.setInstalled(true);
                    found = item;
                }
            }
            adapter.notifyDataSetChanged();
        }
        return found;
    }

    /** Marks the item of the package not installed; true when a tab shows it. */
    public boolean dealUninstall(String packageName) {
        boolean found = false;
        for (ExtraAdapter adapter : adapters) {
            for (int i = 0; i < adapter.getCount(); i++) {
                StoreItem item = adapter.getItem(i);
                if (packageName.equals(item.getPackageName())) {
                    item.setInstalled(false);
                    found = true;
                }
            }
            adapter.notifyDataSetChanged();
        }
        return found;
    }

    /** Marks the paid-for item bought; true when a tab shows it. */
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

    public void startCenterProgressView() {
        for (PageViews views : pageViewsList) {
            views.showProgress();
        }
    }

    public void stopCenterProgressView() {
        for (PageViews views : pageViewsList) {
            views.hideProgress();
        }
    }

    /** The modules could not be loaded: every tab shows its empty view. */
    public void showErrorView() {
        for (PageViews views : pageViewsList) {
            views.hideProgress();
            views.showEmpty();
        }
    }
}
