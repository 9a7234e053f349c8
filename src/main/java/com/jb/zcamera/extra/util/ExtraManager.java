package com.jb.zcamera.extra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.model.ExtraPackageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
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
    private static final String KEY_EXTRA_LIST = "extra_list";
    private static final String KEY_THEME_LIST = "theme_list";

    private static ExtraManager sInstance;

    private final Context context;
    private final SharedPreferences prefs;

    private ExtraManager() {
        context = CameraApp.getApplication();
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ExtraManager getInstance() {
        if (sInstance == null || sInstance.context != CameraApp.getApplication()) {
            sInstance = new ExtraManager();
        }
        return sInstance;
    }

    /** A PiP template is unlocked when it was bought or unlocked by a share. */
    public boolean isPipUnlocked(String packageName) {
        return isPurchased(packageName) || com.jb.zcamera.filterstore.data.PipStore.getInstance().isUnlocked(packageName);
    }

    /** A filter is unlocked when it was bought or unlocked by a share. */
    public boolean isFilterUnlocked(String packageName) {
        return isPurchased(packageName) || com.jb.zcamera.filterstore.data.FilterStore.getInstance().isUnlocked(packageName);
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

    /**
     * The sticker packs known here: first the app's own set (with the market sticker app), then
     * the installed sticker apps and downloaded packs recorded by {@link #add}.
     */
    public synchronized ArrayList<ExtraPackageInfo> getExtraList() {
        ArrayList<ExtraPackageInfo> list = new ArrayList<ExtraPackageInfo>();
        list.add(ExtraPackageInfo.create("", CameraApp.getApplication().getPackageName(),
                ExtraPackageInfo.TYPE_OWN, 0));
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_EXTRA_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ExtraPackageInfo info = ExtraPackageInfo.create(o.optString("name"), o.getString("pkg"),
                        o.getInt("type"), o.optInt("version"));
                info.setResourcePath(o.optString("path", null));
                list.add(info);
            }
        } catch (JSONException e) {
            prefs.edit().remove(KEY_EXTRA_LIST).apply();
        }
        return list;
    }

    /** Records a sticker pack; one already recorded with the same package and type is replaced. */
    public synchronized void add(ExtraPackageInfo info) {
        ArrayList<ExtraPackageInfo> list = getExtraList();
        list.remove(0);
        JSONArray array = new JSONArray();
        try {
            for (ExtraPackageInfo old : list) {
                if (!(old.getPackageName().equals(info.getPackageName()) && old.getType() == info.getType())) {
                    array.put(toJson(old));
                }
            }
            array.put(toJson(info));
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(KEY_EXTRA_LIST, array.toString()).apply();
    }

    /** Forgets a sticker pack. */
    public synchronized void remove(String packageName, int type) {
        ArrayList<ExtraPackageInfo> list = getExtraList();
        list.remove(0);
        JSONArray array = new JSONArray();
        try {
            for (ExtraPackageInfo old : list) {
                if (!(old.getPackageName().equals(packageName) && old.getType() == type)) {
                    array.put(toJson(old));
                }
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(KEY_EXTRA_LIST, array.toString()).apply();
    }

    private static JSONObject toJson(ExtraPackageInfo info) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("name", info.getName());
        o.put("pkg", info.getPackageName());
        o.put("type", info.getType());
        o.put("version", info.getVersionCode());
        if (info.getResourcePath() != null) {
            o.put("path", info.getResourcePath());
        }
        return o;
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

    /** The themes recorded here (installed theme apps and the app's own theme, type 2). */
    public synchronized ArrayList<ExtraEmojiInfo> getAllEmojiInfos() {
        ArrayList<ExtraEmojiInfo> list = new ArrayList<ExtraEmojiInfo>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_THEME_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(ExtraEmojiInfo.create(o.optString("name"), o.getString("pkg"), o.optInt("type"),
                        o.optBoolean("paid") || isPurchased(o.getString("pkg"))));
            }
        } catch (JSONException e) {
            prefs.edit().remove(KEY_THEME_LIST).apply();
        }
        return list;
    }

    /** Records a theme; one recorded with the same package is replaced. */
    public synchronized void add(ExtraEmojiInfo info) {
        JSONArray array = new JSONArray();
        try {
            for (ExtraEmojiInfo old : getAllEmojiInfos()) {
                if (!old.getPackageName().equals(info.getPackageName())) {
                    array.put(themeJson(old));
                }
            }
            array.put(themeJson(info));
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(KEY_THEME_LIST, array.toString()).apply();
    }

    /** Records a theme of the store. */
    public void add(StoreItem item) {
        add(ExtraEmojiInfo.create(item.getName(), item.getPackageName(), item.getType(), item.isPaid()));
    }

    /** Forgets a theme. */
    public synchronized void remove(String packageName) {
        JSONArray array = new JSONArray();
        try {
            for (ExtraEmojiInfo old : getAllEmojiInfos()) {
                if (!old.getPackageName().equals(packageName)) {
                    array.put(themeJson(old));
                }
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(KEY_THEME_LIST, array.toString()).apply();
    }

    private static JSONObject themeJson(ExtraEmojiInfo info) throws JSONException {
        return new JSONObject().put("name", info.getName()).put("pkg", info.getPackageName())
                .put("type", info.getType()).put("paid", info.isPaid());
    }

    /** An installed pack of the package may be used: it was bought. */
    public boolean isInstalledUnlocked(String packageName) {
        return isPurchased(packageName);
    }

    /** A pack of the package may be downloaded: it was bought. */
    public boolean isDownloadUnlocked(String packageName) {
        return isPurchased(packageName);
    }
}
