package com.jb.zcamera.store.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.extra.util.LoadCallback;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.store.bean.RecommendItem;
import com.jb.zcamera.filterstore.theme.ThemeItem;
import com.jb.zcamera.filterstore.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The store screens' requests to the server (store pages, item details, purchases, prize
 * statistics). Results reach the callbacks on the main thread.
 */
public class StoreNetUtil {

    private static StoreNetUtil sInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized StoreNetUtil getInstance() {
        if (sInstance == null) {
            sInstance = new StoreNetUtil();
        }
        return sInstance;
    }

    /** Forgets what was loaded, so the next store request asks the server again. */
    public void refresh() {
    }

    /** Loads the store's front page ahead, so the store opens from what is kept. */
    public void preload() {
    }

    /** Sends a purchase's receipt (Play's purchase data) for the account to the server. */
    public void uploadPurchase(final String account, final String receipt, Activity activity) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil.post("/store/purchase", "account", account, "receipt", receipt);
            }
        });
    }

    /** Tells the server a lucky-wheel prize (a package) was given to the account. */
    public void sendStatistics(final String account, final String packageName, Activity activity) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil.post("/store/statistics", "account", account, "packagename", packageName);
            }
        });
    }

    /** A theme by its map id: flag 1 with the theme, -1 when it cannot be had. */
    public void loadThemeByMapId(Activity activity, final int mapId, final LoadCallback<ThemeItem> callback) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = HttpUtil.toJson(HttpUtil.post("/store/item", "mapid", String.valueOf(mapId)));
                JSONObject item = json == null ? null : json.optJSONObject("item");
                ThemeItem theme = null;
                if (item != null && "theme".equals(item.optString("kind"))) {
                    theme = new ThemeItem();
                    theme.setName(item.optString("name"));
                    theme.setPackageName(item.optString("packagename"));
                    theme.setDownloadUrl(item.optString("downloadurl"));
                    theme.setType(item.optInt("paytype"));
                    theme.setSize(item.optString("size"));
                    JSONArray previews = item.optJSONArray("previews");
                    String[] urls = new String[previews == null ? 0 : previews.length()];
                    for (int i = 0; i < urls.length; i++) {
                        urls[i] = previews.optString(i);
                    }
                    theme.setPreviewUrls(urls);
                }
                deliver(callback, theme);
            }
        });
    }

    /** A sticker pack by its map id: flag 1 with the pack, -1 when it cannot be had. */
    public void loadStickerDetail(Activity activity, final int mapId, final LoadCallback<StickerItem> callback) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = HttpUtil.toJson(HttpUtil.post("/store/item", "mapid", String.valueOf(mapId)));
                JSONObject item = json == null ? null : json.optJSONObject("item");
                deliver(callback, item != null && "sticker".equals(item.optString("kind"))
                        ? StickerItem.fromJson(item) : null);
            }
        });
    }

    /**
     * The sticker packs the store recommends; held weakly, a callback that is gone gets nothing.
     * Flag 1 with the list, -1 with an empty one on failure.
     */
    public void loadRecommendStickers(final WeakReference<LoadCallback<List<RecommendItem>>> callback) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = HttpUtil.toJson(HttpUtil.post("/store/recommend"));
                JSONArray items = json == null ? null : json.optJSONArray("items");
                final List<RecommendItem> list = new ArrayList<RecommendItem>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    list.add(new RecommendItem(item.optInt("mapid"), item.optString("name"),
                            item.optString("packagename"), item.optString("icon"), item.optString("description")));
                }
                final int flag = items != null ? 1 : -1;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadCallback<List<RecommendItem>> cb = callback.get();
                        if (cb != null) {
                            cb.onLoaded(flag, list);
                        }
                    }
                });
            }
        });
    }

    private <T> void deliver(final LoadCallback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(result != null ? 1 : -1, result);
            }
        });
    }
}
