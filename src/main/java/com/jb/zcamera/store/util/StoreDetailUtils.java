package com.jb.zcamera.store.util;

import android.app.Activity;
import android.content.Intent;

import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.filterstore.theme.ThemeDetailActivity;
import com.jb.zcamera.filterstore.theme.ThemeItem;

/**
 * Opens the detail screen of a store item.
 */
public class StoreDetailUtils {

    /** Opens a theme's detail screen. */
    public static void openTheme(Activity activity, StoreItem item) {
        openDetail(activity, item, 0);
    }

    /**
     * Opens the item's detail screen, telling it where it was opened from ({@code entrance}). Only
     * themes have a detail screen here.
     */
    public static void openDetail(Activity activity, StoreItem item, int entrance) {
        if (item instanceof ThemeItem) {
            Intent intent = new Intent(activity, ThemeDetailActivity.class);
            intent.putExtra("extra_data", item);
            intent.putExtra("extra_entrance", entrance);
            activity.startActivity(intent);
        }
    }
}
