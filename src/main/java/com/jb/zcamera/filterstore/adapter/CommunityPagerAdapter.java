/*
 * Hands a ViewPager the views held in a list its owner keeps; the pager matches pages to views by
 * identity and attaches or detaches them as it asks.
 */
package com.jb.zcamera.filterstore.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages a fixed list of ready-made views; the owner may add views to the list and then call
 * notifyDataSetChanged.
 */
public class CommunityPagerAdapter extends PagerAdapter {

    private ArrayList<View> pageViews;

    public CommunityPagerAdapter(ArrayList<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        // A null list reads as zero pages rather than failing.
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pageViews.get(position);
        // A view still attached from an earlier call is not added again, since adding a view that
        // already has a parent throws.
        if (page.getParent() == null) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
