package com.jb.zcamera.extra.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.extra.module.ExtraGroup;
import com.jb.zcamera.extra.module.ExtraItem;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.filterstore.theme.ThemeItem;
import com.jb.zcamera.filterstore.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The filter store's request for its extra pages' modules.
 */
public class ExtraNetUtil {

    private static ExtraNetUtil sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ExtraNetUtil getInstance() {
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
                JSONArray groups = json == null ? null : json.optJSONArray("groups");
                ArrayList<ExtraGroup> data = null;
                if (groups != null) {
                    data = new ArrayList<ExtraGroup>();
                    for (int i = 0; i < groups.length(); i++) {
                        JSONArray modules = groups.optJSONObject(i).optJSONArray("items");
                        ArrayList<ExtraItem> items = new ArrayList<ExtraItem>();
                        for (int j = 0; modules != null && j < modules.length(); j++) {
                            items.add(new ExtraItem(modules.optJSONObject(j).optInt("moduleid")));
                        }
                        data.add(new ExtraGroup(items));
                    }
                }
                final ArrayList<ExtraGroup> result = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int count = result == null ? 0 : result.size();
                        callback.onResult(result != null ? 1 : -1, result, count, count, 1, true);
                    }
                });
            }
        });
    }

    /**
     * One page of a module's items (stickers, themes): the callback gets 1, one group holding the
     * items, the module id, the page and the module's page count; or -1 and null.
     */
    public void loadModule(final int moduleId, final int page, final DataCallback<ArrayList<ExtraGroup>> callback) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = HttpUtil.toJson(HttpUtil.post("/store/extra/module", "moduleid",
                        String.valueOf(moduleId), "page", String.valueOf(page)));
                JSONArray entries = json == null || json.optInt("result") != 1 ? null : json.optJSONArray("items");
                ArrayList<ExtraGroup> data = null;
                if (entries != null) {
                    ArrayList<ExtraItem> items = new ArrayList<ExtraItem>();
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.optJSONObject(i);
                        String kind = entry.optString("kind");
                        if ("sticker".equals(kind)) {
                            items.add(new ExtraItem(moduleId, StickerItem.fromJson(entry)));
                        } else if ("theme".equals(kind)) {
                            items.add(new ExtraItem(moduleId, ThemeItem.fromJson(entry)));
                        }
                    }
                    data = new ArrayList<ExtraGroup>();
                    data.add(new ExtraGroup(items));
                }
                final ArrayList<ExtraGroup> result = data;
                final int currentPage = json == null ? page : json.optInt("currentpage", page);
                final int totalPage = json == null ? 0 : json.optInt("totalpage", 1);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result != null ? 1 : -1, result, moduleId, currentPage, totalPage,
                                currentPage >= totalPage);
                    }
                });
            }
        });
    }
}
