/*
 * Sends the store's requests to the server and turns the replies into store beans. Each request is
 * handed to HttpUtil.execute, and every result is posted through a Handler on the main looper, so
 * callbacks run on the main thread and never inside the calling method. loadCategories posts an id
 * and page, parses the reply's categories into StoreCategory objects with their sections and
 * BannerInfo items, and converts each item by its kind through toStoreItem. Front-page replies are
 * also kept in storeData, which requestStoreData answers from until refresh clears it. Callbacks
 * get flag 1 with data and -1 when the reply gave none.
 */
package com.jb.zcamera.store.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.DataCallback;
import com.jb.zcamera.extra.util.LoadCallback;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.store.extra.ExtraStoreItem;
import com.jb.zcamera.store.filter.FilterStoreItem;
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

    /**
     * Bound to the main looper, so whatever thread loads a reply, the posted callbacks run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The store's front page as last loaded, until {@link #refresh()}. */
    private volatile ArrayList<StoreCategory> storeData;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized StoreNetUtil getInstance() {
        if (sInstance == null) {
            sInstance = new StoreNetUtil();
        }
        return sInstance;
    }

    /** Forgets what was loaded, so the next store request asks the server again. */
    public void refresh() {
        // A load already running still writes storeData when it ends, since loadCategories stores
        // front-page replies itself.
        storeData = null;
    }

    /** Loads the store's front page ahead, so the store opens from what is kept. */
    public void preload() {
        // The check is not held while loading, so calls made before the first load ends each start
        // one, and the last reply parsed is the one kept.
        if (storeData == null) {
            HttpUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // The result is dropped here because loadCategories has already stored it in
                    // storeData.
                    loadCategories("/store/front", 0, 1);
                }
            });
        }
    }

    /** The store's front page: its root category (with one section per store page) first. */
    public void requestStoreData(final DataCallback<ArrayList<StoreCategory>> callback, Activity activity) {
        // The volatile field is read once, so a refresh between the check and the delivery cannot
        // turn the kept list into null.
        final ArrayList<StoreCategory> kept = storeData;
        if (kept != null) {
            // Kept data is still posted through the handler, with id 0, page 1 and the number of
            // categories as the total, so the callback runs later just as it does after a load.
            deliver(callback, kept, 0, 1, kept.size(), true);
            return;
        }
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<StoreCategory> data = loadCategories("/store/front", 0, 1);
                // A failed load gives null data, a total of 0 and flag -1.
                deliver(callback, data, 0, 1, data == null ? 0 : data.size(), true);
            }
        });
    }

    /** A module of the "more" page: its category first (sections for tabs, or a list of items). */
    public void requestModules(DataCallback<ArrayList<StoreCategory>> callback, Activity activity,
            int parent, int page, int flag, boolean isAll) {
        // Goes through the same request as requestData, with parent used as the category id.
        request(callback, parent, page, isAll);
    }

    /**
     * A page of a category: the category, then its sub-categories with their items (isAll), or
     * only the category with the page's items.
     */
    public void requestData(DataCallback<ArrayList<StoreCategory>> callback, Activity activity,
            int categoryId, int page, int flag, boolean isAll) {
        request(callback, categoryId, page, isAll);
    }

    private void request(final DataCallback<ArrayList<StoreCategory>> callback, final int id, final int page,
            final boolean isAll) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The total is the number of items of the first category; for example, a first
                // category with 12 items gives 12, and a null or empty reply gives 0.
                ArrayList<StoreCategory> data = loadCategories("/store/category", id, page);
                int total = 0;
                if (data != null && !data.isEmpty() && data.get(0).getItems() != null) {
                    total = data.get(0).getItems().size();
                }
                deliver(callback, data, id, page, total, isAll);
            }
        });
    }

    private ArrayList<StoreCategory> loadCategories(String path, int id, int page) {
        // The id and page are sent as strings; when toJson gives null or the reply has no
        // categories array, the result is null, which the callers report as flag -1.
        JSONObject json = HttpUtil.toJson(HttpUtil.post(path, "id", String.valueOf(id), "page", String.valueOf(page)));
        JSONArray array = json == null ? null : json.optJSONArray("categories");
        if (array == null) {
            return null;
        }
        ArrayList<StoreCategory> categories = new ArrayList<StoreCategory>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            ArrayList<StoreSection> sections = new ArrayList<StoreSection>();
            JSONArray s = c.optJSONArray("sections");
            // A missing sections or items array leaves an empty list, because the null check sits
            // in the loop condition; missing fields take optInt's 0 and optString's empty string.
            for (int j = 0; s != null && j < s.length(); j++) {
                JSONObject section = s.optJSONObject(j);
                sections.add(new StoreSection(section.optInt("id"), section.optString("name"),
                        section.optString("title"), section.optInt("position"),
                        new StoreModule(section.optString("moduleid"))));
            }
            ArrayList<BannerInfo> items = new ArrayList<BannerInfo>();
            JSONArray it = c.optJSONArray("items");
            for (int j = 0; it != null && j < it.length(); j++) {
                JSONObject item = it.optJSONObject(j);
                items.add(new BannerInfo(toStoreItem(item), item.optString("name"), item.optString("preview")));
            }
            // A category without pagecount counts as one page.
            categories.add(new StoreCategory(c.optInt("id"), c.optInt("type"), c.optInt("categorytype"),
                    c.optInt("pagecount", 1), sections, items));
        }
        // Only front-page replies fill the cache; category pages are loaded afresh each time.
        if ("/store/front".equals(path)) {
            storeData = categories;
        }
        return categories;
    }

    /** An item of the server as the store's bean of its kind. */
    public static StoreItem toStoreItem(JSONObject item) {
        // The kind picks the bean: sticker and theme return early from their own builders, pip
        // becomes an ExtraStoreItem, and any other kind, including a missing one, becomes a
        // FilterStoreItem.
        String kind = item.optString("kind");
        if ("sticker".equals(kind)) {
            StickerItem sticker = StickerItem.fromJson(item);
            sticker.setDownloadType(1);
            sticker.setImageUrl(item.optString("preview"));
            return sticker;
        }
        if ("theme".equals(kind)) {
            return toTheme(item);
        }
        StoreItem storeItem;
        if ("pip".equals(kind)) {
            ExtraStoreItem pip = new ExtraStoreItem();
            pip.setStatId(item.optInt("mapid"));
            pip.setBannerUrls(item.optString("image"));
            storeItem = pip;
        } else {
            FilterStoreItem filter = new FilterStoreItem();
            filter.setStatId(item.optInt("mapid"));
            filter.setBannerUrls(item.optString("image"));
            // The filter's image string is recorded in FilterUtils.urlMap under its package name,
            // replacing any earlier entry for the same package.
            FilterUtils.urlMap.put(item.optString("packagename"), item.optString("image"));
            storeItem = filter;
        }
        // These shared fields are set only for pip and filter items, since the sticker and theme
        // branches have already returned.
        storeItem.setName(item.optString("name"));
        storeItem.setPackageName(item.optString("packagename"));
        storeItem.setDownloadUrl(item.optString("downloadurl"));
        storeItem.setType(item.optInt("paytype"));
        storeItem.setIcon(item.optString("icon"));
        storeItem.setImageUrl(item.optString("preview"));
        // An item counts as installed when the file from DownloadManager.getPackageFile for its
        // package exists as a regular file.
        storeItem.setInstalled(DownloadManager.getPackageFile(storeItem.getPackageName()).isFile());
        return storeItem;
    }

    private static ThemeItem toTheme(JSONObject item) {
        ThemeItem theme = new ThemeItem();
        theme.setMapId(item.optInt("mapid"));
        theme.setName(item.optString("name"));
        theme.setPackageName(item.optString("packagename"));
        theme.setDownloadUrl(item.optString("downloadurl"));
        theme.setType(item.optInt("paytype"));
        theme.setSize(item.optString("size"));
        JSONArray previews = item.optJSONArray("previews");
        // Without a previews array the theme gets an empty array, not null.
        String[] urls = new String[previews == null ? 0 : previews.length()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = previews.optString(i);
        }
        theme.setPreviewUrls(urls);
        return theme;
    }

    private <T> void deliver(final DataCallback<T> callback, final T data, final int id, final int page,
            final int total, final boolean isAll) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Flag 1 goes with any non-null data, an empty list included, and -1 with null;
                // the callback is called without a null check, so it must not be null.
                callback.onResult(data != null ? 1 : -1, data, id, page, total, isAll);
            }
        });
    }

    /** Sends a purchase's receipt (Play's purchase data) for the account to the server. */
    public void uploadPurchase(final String account, final String receipt, Activity activity) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The server's reply is not read, so the caller learns nothing of a failure.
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
                // Themes and sticker packs share the item endpoint, so an item of another kind is
                // treated as not found and gives -1.
                deliver(callback, item != null && "theme".equals(item.optString("kind")) ? toTheme(item) : null);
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
                // The pack comes from StickerItem.fromJson alone, without the download type and
                // image url that toStoreItem adds to stickers.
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
                // The flag follows whether the items array is present, not the list size: an empty
                // array gives 1 with an empty list, and a missing one gives -1 with an empty list.
                final int flag = items != null ? 1 : -1;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reference is read on the main thread at delivery, so a callback
                        // collected while the request ran gets nothing.
                        LoadCallback<List<RecommendItem>> cb = callback.get();
                        if (cb != null) {
                            cb.onLoaded(flag, list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Works like the DataCallback deliver but for LoadCallback: flag 1 with a non-null result, -1
     * with null.
     */
    private <T> void deliver(final LoadCallback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(result != null ? 1 : -1, result);
            }
        });
    }
}
