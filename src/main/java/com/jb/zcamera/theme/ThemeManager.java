package com.jb.zcamera.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.jb.zcamera.CameraApp;
import com.seals.camera360.selfie.beauty.R;

import java.util.List;

/**
 * Keeps the selected theme (an installed theme package, or the app's own default theme) and the
 * user's primary and emphasis colours, and finds theme resources by name in the theme package.
 */
public class ThemeManager {

    /** The action a theme package's activity declares, which makes it a theme of this app. */
    public static final String ACTION_THEME = "com.jb.zcamera.action.THEME";

    /** The package name the store and "my themes" give the app's own default theme. */
    public static final String DEFAULT_THEME = "com.jb.zcamera.default_theme";

    private static final String PREFS = "theme_prefs";
    private static final String KEY_PACKAGE = "theme_package";
    private static final String KEY_PRIMARY = "primary_color";
    private static final String KEY_EMPHASIS = "emphasis_color";

    private static ThemeManager sInstance;

    private final Context context;
    private final SharedPreferences prefs;
    /** Counts changes of theme and of colours, so a screen knows whether to restyle on resume. */
    private int themeVersion;
    private int colorVersion;

    private ThemeManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ThemeManager getInstance() {
        if (sInstance == null || sInstance.context != CameraApp.getApplication()) {
            sInstance = new ThemeManager(CameraApp.getApplication());
        }
        return sInstance;
    }

    public String getSelectedPackage() {
        return prefs.getString(KEY_PACKAGE, DEFAULT_THEME);
    }

    public void setSelectedPackage(String packageName) {
        prefs.edit().putString(KEY_PACKAGE, packageName).apply();
        themeVersion++;
    }

    public boolean isDefaultTheme() {
        String selected = getSelectedPackage();
        return DEFAULT_THEME.equals(selected) || context.getPackageName().equals(selected);
    }

    public int getPrimaryColor() {
        return prefs.getInt(KEY_PRIMARY, context.getResources().getColor(R.color.primary_color));
    }

    public int getEmphasisColor() {
        return prefs.getInt(KEY_EMPHASIS, context.getResources().getColor(R.color.accent_color));
    }

    public void setPrimaryColor(int color) {
        prefs.edit().putInt(KEY_PRIMARY, color).apply();
        colorVersion++;
    }

    public void setEmphasisColor(int color) {
        prefs.edit().putInt(KEY_EMPHASIS, color).apply();
        colorVersion++;
    }

    public static List<ResolveInfo> queryInstalledThemes(Context context) {
        return context.getPackageManager().queryIntentActivities(new Intent(ACTION_THEME), 0);
    }

    public boolean isThemePackage(String packageName) {
        for (ResolveInfo info : queryInstalledThemes(context)) {
            if (packageName.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    int getThemeVersion() {
        return themeVersion;
    }

    int getColorVersion() {
        return colorVersion;
    }

    /**
     * The id, in the selected theme package, of the app resource {@code id} (same type and name),
     * or 0 when the default theme is on or the theme lacks it.
     */
    int getThemeResourceId(int id) {
        Resources theme = getThemeResources();
        if (theme == null) {
            return 0;
        }
        Resources own = context.getResources();
        return theme.getIdentifier(own.getResourceEntryName(id), own.getResourceTypeName(id), getSelectedPackage());
    }

    Resources getThemeResources() {
        if (isDefaultTheme()) {
            return null;
        }
        try {
            return context.getPackageManager().getResourcesForApplication(getSelectedPackage());
        } catch (PackageManager.NameNotFoundException e) {
            // The theme was uninstalled: the default theme is back.
            setSelectedPackage(DEFAULT_THEME);
            return null;
        }
    }

    /** The theme's colour of that name, else the app's own. */
    public int getColor(int id) {
        int themeId = getThemeResourceId(id);
        return themeId != 0 ? getThemeResources().getColor(themeId) : context.getResources().getColor(id);
    }

    /** The theme's drawable of that name, else the app's own. */
    public Drawable getDrawable(int id) {
        return getDrawable(id, id);
    }

    /** The theme's drawable {@code id}; under the default theme, or where the theme lacks it, the app's {@code defaultId}. */
    public Drawable getDrawable(int id, int defaultId) {
        int themeId = getThemeResourceId(id);
        return themeId != 0 ? getThemeResources().getDrawable(themeId) : context.getResources().getDrawable(defaultId);
    }

    /** The theme's picture of that name, else the app's own; null when it is no picture. */
    public Bitmap getBitmap(int id) {
        int themeId = getThemeResourceId(id);
        return themeId != 0 ? BitmapFactory.decodeResource(getThemeResources(), themeId)
                : BitmapFactory.decodeResource(context.getResources(), id);
    }
}
