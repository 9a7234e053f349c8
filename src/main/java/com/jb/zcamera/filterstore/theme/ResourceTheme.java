package com.jb.zcamera.filterstore.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.filterstore.store.ResourceProvider;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * A theme on this device: an installed theme app, or the app's own default theme (type 2). Its
 * title is the app's label; its previews are the theme app's drawables named theme_preview_1,
 * theme_preview_2, … and are loaded from there by name.
 */
public class ResourceTheme extends ThemeItem {

    private static final long serialVersionUID = 1L;

    /** The package name that stands for the app's own default theme. */
    public static final String DEFAULT_THEME = "com.jb.zcamera.default_theme";

    private static final int MAX_PREVIEWS = 9;

    public ResourceTheme(String packageName) {
        setPackageName(packageName);
        Context context = CameraApp.getApplication();
        if (DEFAULT_THEME.equals(packageName)) {
            setType(2);
            setName(context.getString(R.string.theme_default_name));
            setInstalled(true);
            return;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            setName(label != null ? label.toString() : packageName);
            setInstalled(true);
        } catch (PackageManager.NameNotFoundException e) {
            setName(packageName);
            setInstalled(false);
        }
        Resources res = ResourceProvider.getInstance().getPackageResources(packageName);
        ArrayList<String> names = new ArrayList<String>();
        if (res != null) {
            for (int i = 1; i <= MAX_PREVIEWS; i++) {
                String name = "theme_preview_" + i;
                if (res.getIdentifier(name, "drawable", packageName) == 0) {
                    break;
                }
                names.add(name);
            }
        }
        setPreviewUrls(names.toArray(new String[names.size()]));
    }

    /** A theme recorded in the store's list. */
    public ResourceTheme(com.jb.zcamera.extra.bean.ExtraEmojiInfo info) {
        this(info.getPackageName());
        if (!DEFAULT_THEME.equals(info.getPackageName())) {
            setType(info.getType());
        }
        setPaid(info.isPaid() || isPaid());
    }

    public String getIconUrl() {
        return getIcon();
    }

    public String getTitle() {
        return getName();
    }
}
