package com.jb.zcamera.image.emoji.bean;

import android.content.res.Resources;

/**
 * One sticker of a source: its drawable (by id in the app, or by name in another package's
 * resources), the size it is placed at, and where it comes from (source type 1 the app's own, 2
 * the market app, 3 a sticker app, 4 a downloaded pack).
 */
public class EmojiItemData {

    public static final int SOURCE_OWN = 1;

    private final int resId;
    private final String name;
    private final String packageName;
    private final Resources resources;
    private final int sourceType;
    private final int width;
    private final int height;
    private final boolean recent;

    public EmojiItemData(int resId, String name, int width, int height) {
        this(resId, name, width, height, false);
    }

    /** A sticker of the app's own set; {@code recent} for the recent page. */
    public EmojiItemData(int resId, String name, int width, int height, boolean recent) {
        this.resId = resId;
        this.name = name;
        // The app's own stickers belong to the source registered under the app's package.
        this.packageName = com.jb.zcamera.CameraApp.getApplication().getPackageName();
        this.resources = null;
        this.sourceType = SOURCE_OWN;
        this.width = width;
        this.height = height;
        this.recent = recent;
    }

    public EmojiItemData(Resources resources, String name, String packageName, int sourceType,
            int width, int height) {
        this(resources, name, packageName, sourceType, width, height, false);
    }

    public EmojiItemData(Resources resources, String name, String packageName, int sourceType,
            int width, int height, boolean recent) {
        this.resId = resources != null ? resources.getIdentifier(name, "drawable", packageName) : 0;
        this.name = name;
        this.packageName = packageName;
        this.resources = resources;
        this.sourceType = sourceType;
        this.width = width;
        this.height = height;
        this.recent = recent;
    }

    public String getName() {
        return name;
    }

    /** The package of its source (the app's own for its own stickers). */
    public String getPackageName() {
        return packageName;
    }

    public int getResId() {
        return resId;
    }

    /** The resources its drawable is in; null for the app's own. */
    public Resources getResources() {
        return resources;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isSourceType(int type) {
        return sourceType == type;
    }

    /** Whether it comes from source type {@code flag}. */
    public boolean hasFlag(int flag) {
        return sourceType == flag;
    }

    /** The editor's name for {@link #isSourceType(int)}. */
    public boolean isType(int type) {
        return sourceType == type;
    }

    /** The editor's name for {@link #getName()}: the sticker's label. */
    public String getText() {
        return name;
    }

    public boolean isRecent() {
        return recent;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
