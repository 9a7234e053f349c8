package com.jb.zcamera.image.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.imagefilter.filter.GPUImageDynamicFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;
import com.jb.zcamera.imagefilter.filter.IDynamicFilter;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The filters of the editor, the PiP editor and the camera: the list shown in their filter bars,
 * the filter object for an item, and its intensity.
 */
public class FilterUtils {

    /** Codes of the built-in filters. */
    /** The store's banner pictures of filters ("background##picture"), by package name. */
    public static final java.util.Map<String, String> urlMap = new java.util.concurrent.ConcurrentHashMap<>();

    public static final String[] filterCodes = {"Vivid", "Warm", "Cool", "Mono", "Retro", "Fade"};
    /** Icons of the built-in filters, in the order of {@link #filterCodes}. */
    public static final int[] iconResIds = {R.drawable.filter_vivid, R.drawable.filter_warm,
            R.drawable.filter_cool, R.drawable.filter_mono, R.drawable.filter_retro, R.drawable.filter_fade};
    /** Label colours of the built-in filters, in the order of {@link #filterCodes}. */
    private static final int[] colorResIds = {R.color.filter_vivid, R.color.filter_warm,
            R.color.filter_cool, R.color.filter_mono, R.color.filter_retro, R.color.filter_fade};

    private static final String PREFS = "filter_utils";
    private static final String KEY_NEW_STYLE = "store_new_style";

    /**
     * The list of a filter bar: the store entry first unless the store has its own button, then
     * the original, then the built-in filters, then the filters installed from the store (each in
     * its folder under files/filters, holding {@code icon.png} and an optional {@code param}), then
     * those the store downloaded as zip packages, by the names its records hold.
     */
    public static ArrayList<FilterItem> getFilterItems(Context context) {
        ArrayList<FilterItem> items = new ArrayList<FilterItem>();
        if (!ShareRecorder.isStoreEntranceSeparate()) {
            items.add(new FilterItem(FilterItem.TYPE_TAKE_PHOTO, null, context.getString(R.string.filter_store_entry),
                    null, null, 0));
        }
        String original = context.getString(R.string.xa);
        items.add(new FilterItem(FilterItem.TYPE_ORIGINAL, original, original, null, null,
                context.getResources().getColor(R.color.original_tv_bg)));
        for (int i = 0; i < filterCodes.length; i++) {
            items.add(new FilterItem(FilterItem.TYPE_PRESET, filterCodes[i], filterCodes[i], filterCodes[i], null,
                    context.getResources().getColor(colorResIds[i])));
        }
        File[] installed = getInstalledDir(context).listFiles();
        if (installed != null) {
            java.util.Arrays.sort(installed);
            for (File dir : installed) {
                if (dir.isDirectory()) {
                    items.add(new FilterItem(FilterItem.TYPE_DYNAMIC, dir.getName(), dir.getName(), null,
                            readParam(new File(dir, "param")), context.getResources().getColor(R.color.filter_store)));
                }
            }
        }
        for (FilterItem record : com.jb.zcamera.filterstore.data.FilterStore.getInstance().getLocalFilters()) {
            FilterItem item = new FilterItem(FilterItem.TYPE_DYNAMIC, record.getPackageName(), record.getName(), null,
                    null, context.getResources().getColor(R.color.filter_store));
            item.setZipUrl(record.getZipUrl());
            items.add(item);
        }
        return items;
    }

    /** The folder the store installs filters into. */
    public static File getInstalledDir(Context context) {
        return new File(context.getFilesDir(), "filters");
    }

    private static String readParam(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * The filter that draws an item, at full intensity: none for the store entry.
     */
    public static GPUImageFilter createFilter(Context context, FilterItem item) {
        if (item == null) {
            return null;
        }
        switch (item.getType()) {
            case FilterItem.TYPE_PRESET:
                return new GPUImageLookupFilter(item.getPresetName());
            case FilterItem.TYPE_DYNAMIC:
                return new GPUImageDynamicFilter(item.getCode(), item.getParam());
            case FilterItem.TYPE_ORIGINAL:
                return new GPUImageFilter();
            default:
                return null;
        }
    }

    public static void destroyFilter(GPUImageFilter filter) {
        if (filter != null) {
            filter.destroy();
        }
    }

    /** The icon of a store filter, from its folder. */
    public static void loadFilterIcon(KPNetworkImageView imageView, Context context, String code, String param) {
        File icon = new File(new File(getInstalledDir(context), code), "icon.png");
        imageView.setImageUrl(icon.exists() ? android.net.Uri.fromFile(icon).toString() : null);
    }

    /** Built-in and store filters have an intensity the seek bar sets. */
    public static boolean isAdjustable(GPUImageFilter filter) {
        return filter instanceof GPUImageLookupFilter;
    }

    /** A built-in filter: its intensity is set and the filter applied again. */
    public static boolean isIntensityFilter(GPUImageFilter filter) {
        return filter instanceof GPUImageLookupFilter && !(filter instanceof IDynamicFilter);
    }

    /** A store filter, whose intensity is its progress. */
    public static boolean isProgressFilter(GPUImageFilter filter) {
        return filter instanceof IDynamicFilter;
    }

    /**
     * An animated store filter: swapping it out restarts its animation, so a compare drops its
     * intensity to 0 and redraws instead.
     */
    public static boolean isBadFilter(GPUImageFilter filter) {
        return filter instanceof IDynamicFilter;
    }

    /** 0 to 1; 1 for filters without intensity. */
    public static float getIntensity(GPUImageFilter filter) {
        return filter instanceof GPUImageLookupFilter ? ((GPUImageLookupFilter) filter).getIntensity() : 1.0f;
    }

    public static void setIntensity(GPUImageFilter filter, float intensity) {
        if (filter instanceof GPUImageLookupFilter) {
            ((GPUImageLookupFilter) filter).setIntensity(intensity);
        }
    }

    /** The store entry shows its "new" icon until the user opens the store from a list. */
    public static boolean isNewStyle() {
        return prefs().getBoolean(KEY_NEW_STYLE, true);
    }

    public static void reset() {
        prefs().edit().putBoolean(KEY_NEW_STYLE, false).apply();
    }

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static final String PREFS_STORE = "filter_store_prefs";
    private static final String KEY_NEW_FILTER = "new_filter";

    /** True while the store has a filter the user has not seen (a red dot on the filters tab). */
    public static boolean hasNewFilter() {
        return com.jb.zcamera.CameraApp.getApplication().getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE)
                .getBoolean(KEY_NEW_FILTER, false);
    }

    public static void clearNewFilter() {
        com.jb.zcamera.CameraApp.getApplication().getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_NEW_FILTER, false).apply();
    }
}
