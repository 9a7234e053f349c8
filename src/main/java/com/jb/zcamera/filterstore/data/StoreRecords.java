/*
 * Keeps the FilterItem records of one kind ("filter" or "pip") as a JSON array under that key in
 * the app's preferences. The list loads lazily on the first all() call and stays in memory. Each
 * change edits it in place and then save() writes the whole array back. Unlocks are kept apart, as
 * a string set under the key plus "_unlocked".
 */
package com.jb.zcamera.filterstore.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The store's records of one kind of item (filters or PiP templates) on this device, in the
 * user's order, kept in the app's preferences.
 */
class StoreRecords {

    /**
     * Both kinds share this one preferences file, each under its own key.
     */
    private static final String PREFS = "filter_store_records";

    private final String key;
    private ArrayList<FilterItem> items;

    StoreRecords(String key) {
        this.key = key;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    synchronized ArrayList<FilterItem> all() {
        if (items == null) {
            items = new ArrayList<FilterItem>();
            try {
                // A key never written reads as "[]", an empty list. If any element fails to parse,
                // the catch empties the list, so no stored record is loaded and the next save
                // overwrites them.
                JSONArray array = new JSONArray(prefs().getString(key, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    items.add(fromJson(array.getJSONObject(i)));
                }
            } catch (JSONException e) {
                items.clear();
            }
        }
        return items;
    }

    synchronized FilterItem byPackage(String packageName) {
        for (FilterItem item : all()) {
            // The first match wins, and a null argument never matches.
            if (item.getPackageName() != null && item.getPackageName().equals(packageName)) {
                return item;
            }
        }
        return null;
    }

    synchronized FilterItem byName(String name) {
        for (FilterItem item : all()) {
            if (item.getName() != null && item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /** Adds (or refreshes) the record of a downloaded item. */
    synchronized FilterItem addDownloaded(ContentInfo info, String zipPath) {
        // A package already recorded is refreshed in place, keeping its local id and position; a
        // new one goes to the head of the list.
        FilterItem item = byPackage(info.getPackageName());
        if (item == null) {
            item = new FilterItem(FilterItem.TYPE_DOWNLOADED, info.getPackageName(), info.getName());
            item.setLocalId(nextLocalId());
            all().add(0, item);
        }
        item.setId(info.getId());
        item.setMapId(info.getMapId());
        item.setUrl(info.getDownloadUrl());
        item.setZipUrl(zipPath);
        item.setImageUrl(info.getImagePath());
        item.setIconUrl(info.getIconUrl());
        item.setPreviewUrl(info.getPreviewUrl());
        item.setDescription(info.getDescription());
        item.setSize(info.getSize());
        item.setPayType(info.getPayType());
        item.setStatus(FilterItem.STATUS_DOWNLOADED);
        save();
        return item;
    }

    synchronized void remove(int type, int localId) {
        for (int i = 0; i < all().size(); i++) {
            FilterItem item = all().get(i);
            // Matches type as well as local id, so deleting a downloaded record leaves a local one
            // with the same id. Only the first match goes, and the list is saved even when nothing
            // matched.
            if (item.getType() == type && item.getLocalId() == localId) {
                all().remove(i);
                break;
            }
        }
        save();
    }

    /** Remembers a package unlocked by a share, whether or not the user has it yet. */
    synchronized void unlock(String packageName) {
        // The set returned by getStringSet is copied before adding, since Android does not allow
        // changing that instance.
        java.util.Set<String> set = new java.util.HashSet<String>(
                prefs().getStringSet(key + "_unlocked", new java.util.HashSet<String>()));
        set.add(packageName);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // isUnlocked sees it immediately.
        prefs().edit().putStringSet(key + "_unlocked", set).apply();
    }

    synchronized boolean isUnlocked(String packageName) {
        return prefs().getStringSet(key + "_unlocked", new java.util.HashSet<String>()).contains(packageName);
    }

    /** Puts the records in the given order (matched by package); the others follow. */
    synchronized void saveOrder(java.util.List<FilterItem> order) {
        // Example: records A, B, C and an order C, X, A give C, A, B. X has no record and is
        // dropped; a repeated package counts once.
        ArrayList<FilterItem> sorted = new ArrayList<FilterItem>();
        for (FilterItem item : order) {
            FilterItem record = byPackage(item.getPackageName());
            if (record != null && !sorted.contains(record)) {
                sorted.add(record);
            }
        }
        for (FilterItem record : all()) {
            if (!sorted.contains(record)) {
                sorted.add(record);
            }
        }
        // The same list object is refilled, so anyone holding the list from all() sees the new
        // order.
        all().clear();
        all().addAll(sorted);
        save();
    }

    /**
     * Called only from addDownloaded, under its lock. Gives one above the highest id in use: an
     * empty list gives 1, ids 1 and 3 give 4.
     */
    private int nextLocalId() {
        int max = 0;
        for (FilterItem item : all()) {
            max = Math.max(max, item.getLocalId());
        }
        return max + 1;
    }

    synchronized void save() {
        JSONArray array = new JSONArray();
        try {
            for (FilterItem item : all()) {
                array.put(toJson(item));
            }
        } catch (JSONException e) {
            return;
        }
        prefs().edit().putString(key, array.toString()).apply();
    }

    private static JSONObject toJson(FilterItem item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", item.getType());
        // In org.json, putting a null value removes the key, so unset strings are simply absent.
        json.put("packagename", item.getPackageName());
        json.put("name", item.getName());
        json.put("localid", item.getLocalId());
        json.put("id", item.getId());
        json.put("mapid", item.getMapId());
        json.put("title", item.getTitle());
        json.put("subtitle", item.getSubtitle());
        json.put("url", item.getUrl());
        json.put("zipurl", item.getZipUrl());
        json.put("imagepath", item.getImagePath());
        json.put("imageurl", item.getImageUrl());
        json.put("iconurl", item.getIconUrl());
        json.put("previewurl", item.getPreviewUrl());
        json.put("description", item.getDescription());
        json.put("size", item.getSize());
        json.put("paytype", item.getPayType());
        json.put("unlocked", item.isUnlocked());
        json.put("status", item.getStatus());
        return json;
    }

    private static FilterItem fromJson(JSONObject json) {
        // Key names must match toJson. A missing package or name comes back as an empty string
        // from optString without a fallback; the other strings use a null fallback and stay null.
        FilterItem item = new FilterItem(json.optInt("type"), json.optString("packagename"), json.optString("name"));
        item.setLocalId(json.optInt("localid"));
        item.setId(json.optInt("id"));
        item.setMapId(json.optInt("mapid"));
        item.setTitle(json.optString("title", null));
        item.setSubtitle(json.optString("subtitle", null));
        item.setUrl(json.optString("url", null));
        item.setZipUrl(json.optString("zipurl", null));
        item.setImagePath(json.optString("imagepath", null));
        item.setImageUrl(json.optString("imageurl", null));
        item.setIconUrl(json.optString("iconurl", null));
        item.setPreviewUrl(json.optString("previewurl", null));
        item.setDescription(json.optString("description", null));
        item.setSize(json.optString("size", null));
        item.setPayType(json.optInt("paytype"));
        item.setUnlocked(json.optBoolean("unlocked"));
        item.setStatus(json.optInt("status"));
        return item;
    }
}
