package com.jb.zcamera.store.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jb.zcamera.store.module.StoreCategory;

import java.util.ArrayList;

/**
 * The store's pages in a pager, each registered under its page key (the store screen's keys 1 to
 * 7, or a tab index on the "more" screen). The screens address a page by its key; the pager
 * position follows the order the pages were added in.
 */
public class StoreContentView extends ViewPager {

    private final ArrayList<Integer> keys = new ArrayList<Integer>();
    private final ArrayList<IStorePage> pages = new ArrayList<IStorePage>();

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            if (page.getParent() == null) {
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public StoreContentView(Context context) {
        this(context, null);
    }

    public StoreContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
    }

    /** Adds {@code page} under {@code key}, after the pages already there. */
    public void addPageView(int key, IStorePage page) {
        keys.add(key);
        pages.add(page);
        adapter.notifyDataSetChanged();
    }

    /** Shows the page of {@code key}; a key with no page changes nothing. */
    public void showPageView(int key) {
        int position = keys.indexOf(key);
        if (position < 0) {
            return;
        }
        if (getCurrentItem() != position) {
            setCurrentItem(position, false);
        }
        selectPage(position);
    }

    private void selectPage(int position) {
        for (int i = 0; i < pages.size(); i++) {
            if (i == position) {
                pages.get(i).pageSelect();
            } else {
                pages.get(i).pageUnselect();
            }
        }
    }

    /** The key of the page at pager position {@code position}. */
    public int getIndexKey(int position) {
        return keys.get(position);
    }

    public int pageSize() {
        return pages.size();
    }

    private IStorePage page(int key) {
        int position = keys.indexOf(key);
        return position < 0 ? null : pages.get(position);
    }

    public void startCenterProgressView(int key) {
        IStorePage page = page(key);
        if (page != null) {
            page.startCenterProgressView();
        }
    }

    public void showNoDataView(int key) {
        IStorePage page = page(key);
        if (page != null) {
            page.showNoDataView();
        }
    }

    public void showErrorView(int key) {
        IStorePage page = page(key);
        if (page != null) {
            page.showErrorView();
        }
    }

    /** Has the page of {@code key} load page {@code pageIndex} of the category {@code categoryId}. */
    public void getData(int key, int categoryId, int pageIndex, boolean isAll) {
        IStorePage page = page(key);
        if (page != null) {
            page.getData(categoryId, pageIndex, isAll);
        }
    }

    /** Hands a reply the screen fetched itself to the page of {@code key}. */
    public void setShowData(int key, int resultCode, ArrayList<StoreCategory> data, int categoryId, int pageIndex,
            int total, boolean isAll) {
        IStorePage page = page(key);
        if (page != null) {
            page.setShowData(resultCode, data, categoryId, pageIndex, total, isAll);
        }
    }

    public void dealInstall(String packageName, boolean isTj) {
        for (IStorePage page : pages) {
            page.dealInstall(packageName, isTj);
        }
    }

    public void dealUninstall(String packageName, boolean isTj) {
        for (IStorePage page : pages) {
            page.dealUninstall(packageName, isTj);
        }
    }

    public void dealPayOver(String packageName) {
        for (IStorePage page : pages) {
            page.dealPayOver(packageName);
        }
    }

    public void destory() {
        for (IStorePage page : pages) {
            page.destory();
        }
    }
}
