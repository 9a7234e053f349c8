package com.jb.zcamera.filterstore.data;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.image.filter.FilterUtils;

import java.util.List;

/**
 * The filters the user has: built in and installed from the store.
 */
public class FilterStore {

    private static FilterStore sInstance;

    public static synchronized FilterStore getInstance() {
        if (sInstance == null) {
            sInstance = new FilterStore();
        }
        return sInstance;
    }

    public List<FilterItem> getFilterItems() {
        return FilterUtils.getFilterItems(CameraApp.getApplication());
    }
}
