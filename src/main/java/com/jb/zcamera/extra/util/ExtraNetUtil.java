/*
 * Fetches the extra pages' layout and the item pages of each module from the store server, and
 * turns the JSON into ExtraGroup lists. Each public method hands its request to HttpUtil.execute
 * and builds the result inside that runnable. It then posts a single DataCallback call through the
 * shared main-looper handler, so callers receive results on the UI thread. A missing response, or
 * one without the expected array, is reported as flag -1 with null data.
 */
package com.jb.zcamera.extra.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.extra.module.ExtraGroup;
import com.jb.zcamera.extra.module.ExtraItem;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.filterstore.pip.PipItem;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.store.module.StoreNetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The filter store's request for its extra pages' modules.
 */
public class ExtraNetUtil {

    private static ExtraNetUtil sInstance;

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread,
     * whichever thread built the result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ExtraNetUtil getInstance() {
        // Created on first use; the method is synchronized so concurrent first calls still share
        // one instance.
        if (sInstance == null) {
            sInstance = new ExtraNetUtil();
        }
        return sInstance;
    }

    /** The modules of the extra pages; the callback gets 1 and the groups, or -1 and null. */
    public void loadModules(final DataCallback<ArrayList<ExtraGroup>> callback, Activity activity) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = HttpUtil.toJson(HttpUtil.post("/store/extra"));
                // No response or no "groups" array leaves data null, which becomes flag -1 below.
                JSONArray groups = json == null ? null : json.optJSONArray("groups");
                ArrayList<ExtraGroup> data = null;
                if (groups != null) {
                    data = new ArrayList<ExtraGroup>();
                    for (int i = 0; i < groups.length(); i++) {
                        JSONArray modules = groups.optJSONObject(i).optJSONArray("items");
                        ArrayList<ExtraItem> items = new ArrayList<ExtraItem>();
                        // A group without an "items" array still yields an ExtraGroup with an
                        // empty item list, because the loop condition checks modules for null.
                        for (int j = 0; modules != null && j < modules.length(); j++) {
                            // Only the module id is read here; the module's items are fetched
                            // later by loadModuleItems.
                            items.add(new ExtraItem(modules.optJSONObject(j).optInt("moduleid")));
                        }
                        data.add(new ExtraGroup(items));
                    }
                }
                // Copied into a final local so the posted Runnable can capture it.
                final ArrayList<ExtraGroup> result = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int count = result == null ? 0 : result.size();
                        // This list is never paged, so both count slots get the group count and
                        // the page slots are fixed at 1 and true: three groups give onResult(1,
                        // groups, 3, 3, 1, true), and a failure gives onResult(-1, null, 0, 0, 1,
                        // true).
                        callback.onResult(result != null ? 1 : -1, result, count, count, 1, true);
                    }
                });
            }
        });
    }

    /**
     * One page of a module of the extra pages: the callback gets 1 and one group holding the
     * page's items (sticker packs, themes or PiP templates) with the page and the page count, or
     * -1 and null.
     */
    public void loadModuleItems(final int moduleId, final int page, final DataCallback<ArrayList<ExtraGroup>> callback) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = HttpUtil.toJson(HttpUtil.post("/store/extra/items",
                        "moduleid", String.valueOf(moduleId), "page", String.valueOf(page)));
                // A result code other than 1, or no response at all, counts as failure even when
                // an items array is present.
                JSONArray entries = json == null || json.optInt("result") != 1 ? null : json.optJSONArray("items");
                ArrayList<ExtraGroup> data = null;
                if (entries != null) {
                    ArrayList<ExtraItem> items = new ArrayList<ExtraItem>();
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.optJSONObject(i);
                        // Entries of kind "pip" become PiP templates; every other kind is parsed
                        // as a sticker or theme store item.
                        StoreItem item = "pip".equals(entry.optString("kind"))
                                ? PipItem.fromJson(entry) : StoreNetUtil.toStoreItem(entry);
                        items.add(new ExtraItem(moduleId, item));
                    }
                    data = new ArrayList<ExtraGroup>();
                    data.add(new ExtraGroup(items));
                }
                final ArrayList<ExtraGroup> result = data;
                // A response without "totalpage" means one page; no response means zero pages.
                final int totalPage = json == null ? 0 : json.optInt("totalpage", 1);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The last argument marks the final page: page 2 of totalpage 3 gives
                        // false and page 3 gives true; with no response totalPage is 0, so any
                        // page from 0 up reports true.
                        callback.onResult(result != null ? 1 : -1, result, moduleId, page, totalPage, page >= totalPage);
                    }
                });
            }
        });
    }
}
