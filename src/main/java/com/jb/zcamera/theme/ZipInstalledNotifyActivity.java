package com.jb.zcamera.theme;

/**
 * A themed screen that also hears of sticker packages being installed or removed.
 */
public class ZipInstalledNotifyActivity extends CustomThemeActivity {

    @Override
    protected void onPackageChanged(String packageName, boolean installed) {
        super.onPackageChanged(packageName, installed);
        if (installed) {
            onStickerInstalled(packageName, true);
        } else {
            onStickerUninstalled(packageName, true);
        }
    }

    public void onStickerInstalled(String packageName, boolean isSucceed) {
    }

    public void onStickerUninstalled(String packageName, boolean isSucceed) {
    }
}
