package com.jb.zcamera.extra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.extra.bean.StoreItem;

import java.util.HashSet;
import java.util.Set;

/**
 * The store items this device has: those bought (recorded only when a purchase succeeds) and those
 * installed. Kept in preferences, by package name.
 */
public class ExtraManager {

    private static final String PREFS = "extra_manager";
    private static final String KEY_PURCHASED = "purchased";
    private static final String KEY_INSTALLED = "installed";

    private static ExtraManager sInstance;

    private final SharedPreferences prefs;

    private ExtraManager() {
        prefs = CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ExtraManager getInstance() {
        if (sInstance == null) {
            sInstance = new ExtraManager();
        }
        return sInstance;
    }

    public boolean isPurchased(String packageName) {
        return packageName != null && prefs.getStringSet(KEY_PURCHASED, new HashSet<String>()).contains(packageName);
    }

    /** Records a bought item; called when the store's purchase succeeds. */
    public void addPurchased(String packageName) {
        edit(KEY_PURCHASED, packageName, true);
    }

    /** An item was paid for (with coins or a purchase). */
    public void onPaid(String packageName) {
        addPurchased(packageName);
    }

    public void onThemeInstalled(StoreItem item) {
        onInstalled(item);
    }

    public void onThemeUninstalled(String packageName) {
        onUninstalled(packageName);
    }

    public void onInstalled(StoreItem item) {
        edit(KEY_INSTALLED, item.getPackageName(), true);
    }

    public void onUninstalled(String packageName) {
        edit(KEY_INSTALLED, packageName, false);
    }

    private synchronized void edit(String key, String packageName, boolean add) {
        if (packageName == null) {
            return;
        }
        Set<String> set = new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
        if (add) {
            set.add(packageName);
        } else {
            set.remove(packageName);
        }
        prefs.edit().putStringSet(key, set).apply();
    }
}
