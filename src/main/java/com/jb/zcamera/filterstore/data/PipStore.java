package com.jb.zcamera.filterstore.data;

import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The PiP templates the user has from the store (downloaded or kept on this device), in the
 * order "my PiP templates" shows them, with their download status and the ones unlocked by a share.
 */
public class PipStore {

    private static PipStore sInstance;

    private final StoreRecords records = new StoreRecords("pip");

    public static synchronized PipStore getInstance() {
        if (sInstance == null) {
            sInstance = new PipStore();
        }
        return sInstance;
    }

    /** The record of a template, or null when the user does not have it. */
    public FilterItem getItem(String packageName) {
        return records.byPackage(packageName);
    }

    /** Records a template whose package was downloaded to {@code zipPath}. */
    public void addDownloaded(ContentInfo info, String zipPath) {
        records.addDownloaded(info, zipPath);
    }

    /** Marks a template the user has as downloaded. */
    public void markDownloaded(String packageName) {
        FilterItem item = records.byPackage(packageName);
        if (item != null) {
            item.setStatus(FilterItem.STATUS_DOWNLOADED);
            records.save();
        }
    }

    /** Remembers a template unlocked by a share. */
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

    /** Every template record. */
    public ArrayList<FilterItem> getAllPipList() {
        return new ArrayList<FilterItem>(records.all());
    }

    /** The templates the user has on this device, in the user's order. */
    public ArrayList<FilterItem> getMyPipList() {
        ArrayList<FilterItem> list = new ArrayList<FilterItem>();
        for (FilterItem item : records.all()) {
            if (item.getType() != FilterItem.TYPE_DOWNLOADED || item.getStatus() == FilterItem.STATUS_DOWNLOADED) {
                list.add(item);
            }
        }
        return list;
    }

    public void deleteLocalPip(int localId) {
        records.remove(FilterItem.TYPE_LOCAL, localId);
    }

    public void deleteDownloadedPip(int localId) {
        records.remove(FilterItem.TYPE_DOWNLOADED, localId);
    }

    /**
     * After the records were lost: the packages found in the download folder (names without
     * ".zip") that are templates the user had are marked downloaded again.
     */
    public void restorePips(List<String> packageNames) {
        for (String packageName : packageNames) {
            markDownloaded(packageName);
        }
    }

    /** Keeps the templates in the given order; the others follow. */
    public void saveOrder(List<FilterItem> order) {
        records.saveOrder(order);
    }
}
