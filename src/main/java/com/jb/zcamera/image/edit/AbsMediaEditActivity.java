package com.jb.zcamera.image.edit;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeManager;

/**
 * Base of the picture editor: what its tool bars call on it (the bottom bars, the seek bar, the
 * filter on the preview) and the sticker packages installed or removed while it is open.
 */
public abstract class AbsMediaEditActivity extends CustomThemeActivity {

    /**
     * Shows the main bottom bar ({@code isShow}) or the inside bar of a tool, of type
     * {@link BottomInsideBarView#TYPE_NAME} or {@link BottomInsideBarView#TYPE_PROGRESS}.
     */
    public abstract void showBottomBar(boolean isShow, int type);

    /** The inside bar with the tool's or filter's name. */
    public abstract void showInsideBottomBarWithName(String nameText);

    /** The inside bar with a seek bar at {@code progress} (0 to 100) in {@code color}. */
    public abstract void showInsideBottomBarWithProgress(int progress, int color);

    /** The inside bar's seek bar, 0 to 100. */
    public abstract int getSeekBarProgress();

    /** Draws the preview through {@code filter}. */
    protected abstract void applyFilter(GPUImageFilter filter);

    /** Draws the preview again after the applied filter changed. */
    protected abstract void refreshGpuImage();

    @Override
    protected void onPackageChanged(String packageName, boolean installed) {
        super.onPackageChanged(packageName, installed);
        if (installed) {
            if (!ThemeManager.getInstance().isThemePackage(packageName)) {
                onStickerInstalled(packageName, false);
            }
        } else {
            onStickerUninstalled(packageName, true);
        }
    }

    /** A package that may hold stickers was installed; {@code outOfDate}: it needs an update. */
    public void onStickerInstalled(String pkgName, boolean outOfDate) {
    }

    /** A package that may hold stickers was removed; {@code permanent}: not for an update. */
    public void onStickerUninstalled(String pkgName, boolean permanent) {
    }
}
