package com.jb.zcamera.filterstore.data;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.image.filter.FilterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters the user has: built in and installed from the store. The store keeps a record of
 * each filter it downloaded (its package, addresses and status) and of those unlocked by a share.
 */
public class FilterStore {

    private static FilterStore sInstance;

    private final StoreRecords records = new StoreRecords("filter");

    public static synchronized FilterStore getInstance() {
        if (sInstance == null) {
            sInstance = new FilterStore();
        }
        return sInstance;
    }

    public List<FilterItem> getFilterItems() {
        return FilterUtils.getFilterItems(CameraApp.getApplication());
    }

    /** The store's record of a filter, or null when the user does not have it. */
    public FilterItem getItem(String packageName) {
        return records.byPackage(packageName);
    }

    /** Records a filter whose package was downloaded to {@code zipPath}. */
    public void addDownloaded(ContentInfo info, String zipPath) {
        records.addDownloaded(info, zipPath);
    }

    /** The filters the store has downloaded to this device. */
    public ArrayList<FilterItem> getLocalFilters() {
        return new ArrayList<FilterItem>(records.all());
    }

    /** Forgets a downloaded filter. */
    public void deleteFilter(int localId) {
        records.remove(FilterItem.TYPE_DOWNLOADED, localId);
    }

    /** Keeps the filters in the given order. */
    public void saveOrder(List<FilterItem> order) {
        records.saveOrder(order);
    }

    /** Marks the filter of this name as downloaded. */
    public void markDownloaded(String name) {
        FilterItem item = records.byName(name);
        if (item != null) {
            item.setStatus(FilterItem.STATUS_DOWNLOADED);
            records.save();
        }
    }

    /** Remembers a filter unlocked by a share. */
    public void unlockFilter(String packageName) {
        records.unlock(packageName);
        FilterItem item = records.byPackage(packageName);
        if (item != null) {
            item.setUnlocked(true);
            records.save();
        }
    }

    public boolean isUnlocked(String packageName) {
        return records.isUnlocked(packageName);
    }

    /**
     * Brings the records in line with the filter packages found in the filter folder (their names
     * without ".zip"): a package with no record gets one, marked downloaded.
     */
    public void syncZipFilters(List<String> packageNames) {
        for (String packageName : packageNames) {
            if (records.byPackage(packageName) == null) {
                ContentInfo info = new ContentInfo();
                info.setPackageName(packageName);
                info.setName(packageName);
                records.addDownloaded(info, com.jb.zcamera.filterstore.download.DownloadManager
                        .getPackageFile(packageName).getPath());
            }
        }
    }
}
