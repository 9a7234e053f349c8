package com.jb.zcamera.store.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jb.zcamera.extra.bean.StoreItem;

/**
 * Opens the store on one of its pages (1 filters, 2 stickers, 4 PiP scenes) for a result. The
 * store answers with {@code extra_name}, {@code extra_package_name} and {@code extra_return_type}
 * of the item the user chose to apply.
 */
public class StoreNavigator {

    private static final String STORE_ACTIVITY = "com.jb.zcamera.store.activity.StoreActivity";
    private static final String STICKER_DETAIL_ACTIVITY = "com.jb.zcamera.filterstore.sticker.StickerDetailActivity";
    private static final String FILTER_STORE_ACTIVITY = "com.jb.zcamera.filterstore.activity.FilterStoreActivity";
    /** The filter store's entry flag for a filter whose file is missing. */
    private static final int FILTER_FILE_MISSING = 2002;

    private static Intent storeIntent(Context context, int page) {
        Intent intent = new Intent();
        intent.setClassName(context, STORE_ACTIVITY);
        intent.putExtra("extra_first_page", page);
        return intent;
    }

    public static void openStore(Activity activity, int requestCode, int page, boolean fromEdit) {
        Intent intent = storeIntent(activity, page);
        intent.putExtra("extra_start_from_edit", fromEdit);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the store on {@code page} (3 themes); a result goes to the caller's own caller. */
    public static void openStore(Activity activity, int page) {
        activity.startActivity(storeIntent(activity, page).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
    }

    /** From the camera: the result goes to the fragment. */
    public static void openStoreForResult(Fragment fragment, int requestCode, int page) {
        Intent intent = storeIntent(fragment.getActivity(), page);
        intent.putExtra("extra_start_from_camera", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** From the home page: the store on {@code page}, for a result. */
    public static void startStoreForResult(Activity activity, int requestCode, int page) {
        openStore(activity, requestCode, page, false);
    }

    /** The store on {@code page}, with no result expected. */
    public static void startStore(Activity activity, int page) {
        openStore(activity, page);
    }

    /**
     * The filter store on {@code page} for a result; it goes back to where it came from (not to
     * the camera) when it closes.
     */
    public static void openFilterStore(Activity activity, int requestCode, int page) {
        activity.startActivityForResult(filterStoreIntent(activity, page, requestCode), requestCode);
    }

    /** The filter store, told that a chosen filter's file is missing: it offers the download again. */
    public static void openFilterStoreForDownload(Activity activity, int requestCode, int page) {
        activity.startActivityForResult(filterStoreIntent(activity, page, FILTER_FILE_MISSING), requestCode);
    }

    private static Intent filterStoreIntent(Context context, int page, int entry) {
        Intent intent = new Intent();
        intent.setClassName(context, FILTER_STORE_ACTIVITY);
        // The filter store counts its pages from 0 (filters), the store's keys from 1.
        intent.putExtra("extra_first_page", page - 1);
        intent.putExtra("into_filter_store_flag", entry);
        return intent;
    }

    /** The store's page of the sticker pack {@code packageName}. */
    public static void openStoreDetail(Activity activity, String packageName) {
        activity.startActivity(stickerDetailIntent(activity, packageName));
    }

    /** The same from the main screen: the page goes back to it. */
    public static void openStoreDetailFromMain(Activity activity, String packageName) {
        activity.startActivity(stickerDetailIntent(activity, packageName).putExtra("isfrommainactivity", true));
    }

    private static Intent stickerDetailIntent(Context context, String packageName) {
        com.jb.zcamera.filterstore.sticker.StickerItem item = new com.jb.zcamera.filterstore.sticker.StickerItem();
        item.setPackageName(packageName);
        Intent intent = new Intent();
        intent.setClassName(context, "com.jb.zcamera.filterstore.sticker.StickerDetailActivity");
        intent.putExtra("extra_data", item);
        return intent;
    }

    public static void startStore(Activity activity, int requestCode, int page) {
        openStore(activity, requestCode, page, true);
    }

    /**
     * The category a store page shows, from the id of the store's root category: page key k (1
     * filters, 2 stickers, 3 themes, 4 PiP templates, 6 and 7 the featured tabs) is category
     * root + k; -1 for a key no page has.
     */
    public static int findIndex(int pageKey, int rootId) {
        if (pageKey < 1 || pageKey > 7 || pageKey == 5) {
            return -1;
        }
        return rootId + pageKey;
    }

    /**
     * Items per row for a category type: 2 one wide banner cell per row, 3 two cells, any other
     * three cells.
     */
    public static int getColumnCount(int categoryType) {
        if (categoryType == 2) {
            return 1;
        } else if (categoryType == 3) {
            return 2;
        }
        return 3;
    }

    private static Intent stickerDetailIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, STICKER_DETAIL_ACTIVITY);
        return intent;
    }

    /** A sticker pack's details; {@code fromEdit}: opened from the editor, which it returns to. */
    public static void openDetail(Activity activity, StoreItem item, boolean fromEdit) {
        Intent intent = stickerDetailIntent(activity);
        intent.putExtra("extra_data", item);
        intent.putExtra("extra_start_from_edit", fromEdit);
        activity.startActivity(intent);
    }

    /** A sticker pack's details, opened from the entrance (7 my stickers). */
    public static void openDetail(Activity activity, StoreItem item, int entrance) {
        Intent intent = stickerDetailIntent(activity);
        intent.putExtra("extra_data", item);
        intent.putExtra("extra_entrance", entrance);
        intent.putExtra("camera_entrance", true);
        activity.startActivity(intent);
    }

    public static void openDetailForEdit(Activity activity, StoreItem item, int entrance, boolean fromEdit) {
        Intent intent = stickerDetailIntent(activity);
        intent.putExtra("extra_data", item);
        intent.putExtra("extra_entrance", entrance);
        intent.putExtra("extra_start_from_edit", fromEdit);
        activity.startActivity(intent);
    }

    /** A theme's details, opened from the entrance (1 a list, 2 a "more" list, 4 a banner). */
    public static void openTheme(Activity activity, StoreItem item, int entrance) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.jb.zcamera.filterstore.theme.ThemeDetailActivity");
        intent.putExtra("extra_data", item);
        intent.putExtra("extra_entrance", entrance);
        activity.startActivity(intent);
    }

    /** The details of the sticker pack the server knows by map id. */
    public static void openStickerDetail(Context context, int mapId, int entrance, boolean fromEdit) {
        Intent intent = stickerDetailIntent(context);
        intent.putExtra("extra_map_id", mapId);
        intent.putExtra("extra_entrance", entrance);
        intent.putExtra("extra_start_from_edit", fromEdit);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** From the home screen or the camera: an installed pack opens in the camera. */
    public static void openStickerDetailFromMain(Activity activity, int mapId) {
        Intent intent = stickerDetailIntent(activity);
        intent.putExtra("extra_map_id", mapId);
        intent.putExtra("isfrommainactivity", true);
        activity.startActivity(intent);
    }

    /** From the editor: an installed pack opens in the editor. */
    public static void openStickerDetailFromEdit(Activity activity, int mapId) {
        Intent intent = stickerDetailIntent(activity);
        intent.putExtra("extra_map_id", mapId);
        intent.putExtra("isfromeditactivity", true);
        activity.startActivity(intent);
    }
}
