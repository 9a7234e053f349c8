/*
 * Gives the pager the gallery's page fragments straight from the list it was handed. Position n is
 * the list's nth page, and the page count is the list's size.
 */
package com.jb.zcamera.gallery.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Shows the gallery's pages in their list order.
 */
public class GalleryPagerAdapter extends FragmentPagerAdapter {

    private final List<GalleryPage> pages;

    public GalleryPagerAdapter(FragmentManager fm, List<GalleryPage> pages) {
        super(fm);
        // The list reference itself is kept, so later changes to the list show through getItem and
        // getCount.
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
