/*
 * Opens a downloaded pack file without installing it, builds a Resources over it, and reads its
 * sticker names and title by the resource names a sticker app uses. All loading happens in the
 * constructor; later name and icon lookups go through the package read from the archive.
 */
package com.jb.zcamera.image.emoji.source;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.lang.reflect.Method;

/**
 * A sticker pack downloaded from the store as a resource package file (an APK kept at
 * {@code resourcePath}, read without installing): the same resource names as a sticker app.
 */
public class ResourceEmojiSource extends EmojiData {

    private final boolean free;
    private String resourcePackage;
    private String title = "";

    public ResourceEmojiSource(Context context, String packageName, String resourcePath, boolean free) {
        super(context, packageName);
        this.free = free;
        resourcePackage = packageName;
        // With no file, resources stay null, names stay empty and loaded stays false, so
        // getResourceId and the icon give 0.
        if (resourcePath == null || !new File(resourcePath).isFile()) {
            return;
        }
        try {
            // Resources in the file are keyed by the package inside it, which can differ from the
            // package the pack was recorded under.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(resourcePath, 0);
            if (info != null) {
                resourcePackage = info.packageName;
            }
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assets, resourcePath);
            Resources base = context.getResources();
            // Built with the app's display metrics and configuration, so the pack's drawables
            // resolve for the device's density.
            resources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
            int id = resources.getIdentifier("emoji_names", "array", resourcePackage);
            if (id != 0) {
                emojiNames = resources.getStringArray(id);
                loaded = true;
            }
            int titleId = resources.getIdentifier("emoji_title", "string", resourcePackage);
            if (titleId != 0) {
                title = resources.getString(titleId);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any reflective or runtime failure ends here with the source unloaded instead of
            // throwing out of the constructor.
            loaded = false;
        }
    }

    @Override
    protected String resourcePackage() {
        return resourcePackage;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** The resource the pack shows for itself in the store: its icon. */
    public int getResourceId() {
        return getIconResId();
    }

    @Override
    public int getIconResId() {
        return getResourceId("emoji_icon");
    }

    @Override
    public boolean isFree() {
        return free || isDownloaded();
    }
}
