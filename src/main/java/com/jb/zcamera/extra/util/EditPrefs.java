package com.jb.zcamera.extra.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The editor's guide: whether it is still to be shown, and the step it is at; the store's new
 * item (its page and icon) that the store entries show until it is opened; the watermark switch.
 */
public class EditPrefs {

    private static final String PREFS = "edit_prefs";
    private static final String KEY_GUIDE_STEP = "guide_step";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";

    private static final String KEY_NEW_STORE_ITEM = "new_store_item";
    private static final String KEY_NEW_STORE_ITEM_TAB = "new_store_item_tab";
    private static final String KEY_NEW_STORE_ITEM_ICON = "new_store_item_icon";
    private static final String KEY_WATERMARK = "watermark_enabled";

    /** Told when a new store item arrives: its store page and the address of its icon. */
    public interface EmojiDownloadListener {
        void onDownloadResult(int tab, String icon);
    }

    private static final ArrayList<WeakReference<EmojiDownloadListener>> sListeners =
            new ArrayList<WeakReference<EmojiDownloadListener>>();

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True while the guide is to be shown. */
    public static boolean hasPendingGuide() {
        return prefs().getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public static int getGuideStep() {
        return prefs().getInt(KEY_GUIDE_STEP, 0);
    }

    /** False takes the guide off. */
    public static void setGuideShown(boolean shown) {
        prefs().edit().putBoolean(KEY_GUIDE_SHOWN, shown).apply();
    }

    /** The listener is held weakly: its owner keeps it alive. */
    public static synchronized void addDownloadListener(WeakReference<EmojiDownloadListener> listener) {
        sListeners.add(listener);
    }

    /** Records the store's new item and tells the listeners still alive. */
    public static void setNewStoreItem(int tab, String icon) {
        prefs().edit().putBoolean(KEY_NEW_STORE_ITEM, true).putInt(KEY_NEW_STORE_ITEM_TAB, tab)
                .putString(KEY_NEW_STORE_ITEM_ICON, icon).apply();
        ArrayList<EmojiDownloadListener> alive = new ArrayList<EmojiDownloadListener>();
        synchronized (EditPrefs.class) {
            for (int i = sListeners.size() - 1; i >= 0; i--) {
                EmojiDownloadListener l = sListeners.get(i).get();
                if (l == null) {
                    sListeners.remove(i);
                } else {
                    alive.add(l);
                }
            }
        }
        for (EmojiDownloadListener l : alive) {
            l.onDownloadResult(tab, icon);
        }
    }

    public static boolean hasNewStoreItem() {
        return prefs().getBoolean(KEY_NEW_STORE_ITEM, false);
    }

    /** False once the store was opened for the item. */
    public static void setHasNewStoreItem(boolean has) {
        prefs().edit().putBoolean(KEY_NEW_STORE_ITEM, has).apply();
    }

    /** The store page of the new item (1 filters, 2 stickers, ...). */
    public static int getNewStoreItemTab() {
        return prefs().getInt(KEY_NEW_STORE_ITEM_TAB, 1);
    }

    public static String getNewStoreItemIcon() {
        return prefs().getString(KEY_NEW_STORE_ITEM_ICON, null);
    }

    /** Whether saved pictures carry the app's watermark (on until turned off). */
    public static boolean isWatermarkEnabled() {
        return prefs().getBoolean(KEY_WATERMARK, true);
    }
}
