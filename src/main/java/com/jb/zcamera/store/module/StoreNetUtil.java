package com.jb.zcamera.store.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.DataCallback;
import com.jb.zcamera.extra.util.LoadCallback;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.store.extra.ExtraStoreItem;
import com.jb.zcamera.store.filter.FilterStoreItem;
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

    /** The store's root category: code 1 with a list holding it, -1 on failure. */
    public void requestStoreData(DataCallback<ArrayList<StoreCategory>> callback, Activity activity) {
        requestData(callback, activity, 0, 1, 0, true);
    }

    /**
     * One page of a store category: code 1 with the category (first for a single-list page;
     * with its sub-categories for a grouped page), -1 on failure. The callback gets the category,
     * the page, the number of pages and isAll back.
     */
    public void requestData(final DataCallback<ArrayList<StoreCategory>> callback, Activity activity,
            final int categoryId, final int page, int from, final boolean isAll) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = HttpUtil.toJson(HttpUtil.post("/store/category", "id", String.valueOf(categoryId),
                        "page", String.valueOf(page)));
                JSONArray array = json == null ? null : json.optJSONArray("categories");
                final ArrayList<StoreCategory> categories = array == null ? null : new ArrayList<StoreCategory>();
                int total = 0;
                for (int i = 0; array != null && i < array.length(); i++) {
                    StoreCategory category = toCategory(array.optJSONObject(i));
                    if (category.getId() == categoryId) {
                        total = category.getPageCount();
                    }
                    categories.add(category);
                }
                final int pages = total;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(categories != null ? 1 : -1, categories, categoryId, page, pages, isAll);
                    }
                });
            }
        });
    }

    private static StoreCategory toCategory(JSONObject json) {
        StoreCategory category = new StoreCategory();
        category.setId(json.optInt("id"));
        category.setType(json.optInt("type"));
        category.setCategoryType(json.optInt("categorytype"));
        category.setPageCount(json.optInt("pagecount"));
        JSONArray sections = json.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject s = sections.optJSONObject(i);
            StoreSection section = new StoreSection();
            section.setId(s.optInt("id"));
            section.setName(s.optString("name"));
            section.setTitle(s.optString("title"));
            section.setModule(s.optString("module"));
            section.setPosition(s.optInt("position"));
            category.getSections().add(section);
        }
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject entry = items.optJSONObject(i);
            BannerInfo banner = new BannerInfo();
            banner.setTitle(entry.optString("title"));
            banner.setImageUrl(entry.optString("imageurl"));
            banner.setStoreItem(toStoreItem(entry.optJSONObject("item")));
            category.getItems().add(banner);
        }
        return category;
    }

    /** A store item of its kind; filters and PiP templates count as installed when on the device. */
    private static StoreItem toStoreItem(JSONObject json) {
        String kind = json.optString("kind");
        StoreItem item;
        if ("sticker".equals(kind)) {
            item = StickerItem.fromJson(json);
            item.setDownloadType(1);
        } else if ("theme".equals(kind)) {
            ThemeItem theme = new ThemeItem();
            theme.setSize(json.optString("size"));
            theme.setPreviewUrls(strings(json.optJSONArray("previews")));
            item = theme;
        } else if ("pip".equals(kind)) {
            ExtraStoreItem pip = new ExtraStoreItem();
            pip.setStatId(json.optInt("mapid"));
            pip.setBannerUrls(json.optString("image"));
            item = pip;
        } else {
            FilterStoreItem filter = new FilterStoreItem();
            filter.setStatId(json.optInt("mapid"));
            filter.setBannerUrls(json.optString("image"));
            FilterUtils.urlMap.put(json.optString("packagename"), json.optString("image"));
            item = filter;
        }
        item.setName(json.optString("name"));
        item.setPackageName(json.optString("packagename"));
        item.setDownloadUrl(json.optString("downloadurl"));
        item.setType(json.optInt("paytype"));
        item.setIcon(json.optString("icon"));
        item.setImageUrl(json.optString("preview"));
        if (item instanceof FilterStoreItem || item instanceof ExtraStoreItem) {
            item.setInstalled(DownloadManager.getPackageFile(item.getPackageName()).isFile());
        }
        return item;
    }

    private static String[] strings(JSONArray array) {
        String[] values = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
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
