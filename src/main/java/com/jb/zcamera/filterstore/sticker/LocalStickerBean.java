package com.jb.zcamera.filterstore.sticker;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;

import java.io.File;

/**
 * A sticker pack this device has: an installed sticker app (mode 0) or a pack downloaded from the
 * store (mode 1, kept in a file). It is bought only when its record says so or a purchase succeeds.
 */
public class LocalStickerBean extends StickerItem {

    private static final long serialVersionUID = 1L;

    private int mode;
    private int version;
    private String filePath;

    public LocalStickerBean(ExtraEmojiInfo info) {
        setName(info.getName());
        setPackageName(info.getPackageName());
        setIcon(info.getIcon());
        setType(info.getType());
        setBought(info.isPaid());
        mode = info.getSourceType();
        version = info.getVersionCode();
        filePath = info.getResourcePackage();
        setSourcePath(filePath);
    }

    /** An installed sticker app. */
    public LocalStickerBean(String packageName) {
        setPackageName(packageName);
        setName(packageName);
        try {
            PackageManager pm = CameraApp.getApplication().getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            version = info.versionCode;
            if (info.applicationInfo != null) {
                setName(String.valueOf(pm.getApplicationLabel(info.applicationInfo)));
            }
            setAppInstalled(true);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed (any more)
        }
    }

    /** Its key: the package name. */
    public String getId() {
        return getPackageName();
    }

    public int getMode() {
        return mode;
    }

    public boolean isMode(int mode) {
        return this.mode == mode;
    }

    public int getVersion() {
        return version;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isLocalFileExists() {
        return filePath != null && new File(filePath).isFile();
    }

    public boolean isApkInstalled() {
        try {
            CameraApp.getApplication().getPackageManager().getPackageInfo(getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Recorded once the pack is bought or downloaded: it may be used. */
    public void setDownloaded(boolean downloaded) {
        setBought(downloaded);
    }

    public void setPurchased(boolean purchased) {
        setBought(purchased);
    }
}
