package com.jb.zcamera.image.emoji.source;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The stickers of an installed sticker app: its string array {@code emoji_names} names the
 * drawables, its drawable {@code emoji_icon} is the tab icon. An app whose label starts with "*"
 * is a pack that installs as resources rather than as an app of its own ("asterisk").
 */
public class PackageEmojiSource extends EmojiData {

    private String appName = "";
    private int versionCode;
    private final boolean free;

    public PackageEmojiSource(Context context, String packageName, boolean free) {
        super(context, packageName);
        this.free = free;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            ApplicationInfo app = info.applicationInfo;
            if (app != null) {
                appName = String.valueOf(pm.getApplicationLabel(app));
                resources = pm.getResourcesForApplication(app);
            }
            if (resources != null) {
                int id = resources.getIdentifier("emoji_names", "array", packageName);
                if (id != 0) {
                    emojiNames = resources.getStringArray(id);
                    loaded = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            loaded = false;
        }
    }

    public boolean isAsterisk() {
        return appName.startsWith("*");
    }

    /** The editor's name for {@link #isAsterisk()}: recorded as a pack of type 1. */
    public boolean isFirstInstall() {
        return isAsterisk();
    }

    @Override
    public boolean isApk() {
        return !isAsterisk();
    }

    public String getAppName() {
        return appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getTitle() {
        return isAsterisk() ? appName.substring(1) : appName;
    }

    @Override
    public int getIconResId() {
        return resources != null ? resources.getIdentifier("emoji_icon", "drawable", packageName) : 0;
    }

    @Override
    public boolean isFree() {
        return free || isDownloaded();
    }
}
