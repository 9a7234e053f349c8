package com.jb.zcamera.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: gives them the selected theme's drawables and colours and the
 * user's primary and emphasis colours, and calls {@link #onThemeChanged()} and
 * {@link #onColorChanged()} when either changed while the screen was away.
 */
public class CustomThemeActivity extends FragmentActivity {

    private int appliedThemeVersion;
    private int appliedColorVersion;
    private boolean foreground;

    /** Tells the screen of installed and removed packages: themes, and stickers in subclasses. */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            String packageName = intent.getData().getSchemeSpecificPart();
            onPackageChanged(packageName, Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager manager = ThemeManager.getInstance();
        appliedThemeVersion = manager.getThemeVersion();
        appliedColorVersion = manager.getColorVersion();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    protected void onPackageChanged(String packageName, boolean installed) {
        ThemeManager manager = ThemeManager.getInstance();
        boolean current = packageName.equals(manager.getSelectedPackage());
        if (installed) {
            if (manager.isThemePackage(packageName)) {
                onThemeInstalled(packageName, current);
            }
        } else {
            onThemeUninstalled(packageName, current);
            if (current) {
                manager.setSelectedPackage(ThemeManager.DEFAULT_THEME);
                onCurrentThemeUpdated(ThemeManager.DEFAULT_THEME);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
        ThemeManager manager = ThemeManager.getInstance();
        if (appliedThemeVersion != manager.getThemeVersion()) {
            appliedThemeVersion = manager.getThemeVersion();
            onThemeChanged();
        }
        if (appliedColorVersion != manager.getColorVersion()) {
            appliedColorVersion = manager.getColorVersion();
            onColorChanged();
        }
    }

    @Override
    protected void onPause() {
        foreground = false;
        super.onPause();
    }

    /** Whether the screen is resumed, in front of the user. */
    public boolean isIsForground() {
        return foreground;
    }

    public int getPrimaryColor() {
        return ThemeManager.getInstance().getPrimaryColor();
    }

    public int getEmphasisColor() {
        return ThemeManager.getInstance().getEmphasisColor();
    }

    public void setPrimaryColor(int color) {
        ThemeManager.getInstance().setPrimaryColor(color);
        appliedColorVersion = ThemeManager.getInstance().getColorVersion();
    }

    public void setEmphasisColor(int color) {
        ThemeManager.getInstance().setEmphasisColor(color);
        appliedColorVersion = ThemeManager.getInstance().getColorVersion();
    }

    public boolean isDefaultTheme() {
        return ThemeManager.getInstance().isDefaultTheme();
    }

    /** The theme's drawable of that name, else the app's own. */
    public Drawable getThemeDrawable(int id) {
        ThemeManager manager = ThemeManager.getInstance();
        int themeId = manager.getThemeResourceId(id);
        return themeId != 0 ? manager.getThemeResources().getDrawable(themeId) : getResources().getDrawable(id);
    }

    /** The theme's drawable {@code id}; under the default theme, or where the theme lacks it, the app's {@code defaultId}. */
    public Drawable getThemeDrawable(int id, int defaultId) {
        ThemeManager manager = ThemeManager.getInstance();
        int themeId = manager.getThemeResourceId(id);
        return themeId != 0 ? manager.getThemeResources().getDrawable(themeId) : getResources().getDrawable(defaultId);
    }

    /** The theme's colour of that name, else the app's own. */
    public int getThemeColor(int id) {
        return getThemeColor(id, id);
    }

    /** The theme's colour {@code id}; under the default theme, or where the theme lacks it, the app's {@code defaultId}. */
    public int getThemeColor(int id, int defaultId) {
        ThemeManager manager = ThemeManager.getInstance();
        int themeId = manager.getThemeResourceId(id);
        return themeId != 0 ? manager.getThemeResources().getColor(themeId) : getResources().getColor(defaultId);
    }

    /** The selected theme changed: restyle the screen from its theme drawables and colours. */
    public void onThemeChanged() {
    }

    /** The user's primary or emphasis colour changed. */
    public void onColorChanged() {
    }

    public void onThemeInstalled(String packageName, boolean isCurrent) {
    }

    public void onThemeUninstalled(String packageName, boolean isCurrent) {
    }

    /** Another theme is now the selected one. */
    public void onCurrentThemeUpdated(String packageName) {
        appliedThemeVersion = ThemeManager.getInstance().getThemeVersion();
        onThemeChanged();
    }
}
