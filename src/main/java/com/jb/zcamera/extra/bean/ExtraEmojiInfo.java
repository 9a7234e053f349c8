package com.jb.zcamera.extra.bean;

/**
 * A sticker pack the editor offers as emoji: its name, package, icon, whether it is bought and its
 * state (1 shown, 0 removed). As an entry of the sticker pack list it also has a type (2 the app's
 * own set with the market sticker app, 0 an installed sticker app, 1 a downloaded pack kept at its
 * resource path) and a version.
 */
public class ExtraEmojiInfo {

    private String name;
    private String packageName;
    private String icon;
    private boolean paid;
    private int state = 1;
    private int type;
    private int sourceType;
    private int versionCode;
    private String resourcePath;
    private int resourceId;

    public static ExtraEmojiInfo create(String name, String packageName, String icon, boolean paid) {
        ExtraEmojiInfo info = new ExtraEmojiInfo();
        info.name = name;
        info.packageName = packageName;
        info.icon = icon;
        info.paid = paid;
        return info;
    }

    /** An entry of the sticker pack list: {@code type} is its pack type (0 app, 1 downloaded, 2 own). */
    public static ExtraEmojiInfo create(String name, String packageName, int type, int versionCode) {
        ExtraEmojiInfo info = create(name, packageName, (String) null, false);
        info.type = type;
        info.sourceType = type;
        info.versionCode = versionCode;
        return info;
    }

    /** A pack or theme of the given kind, bought or not. */
    public static ExtraEmojiInfo create(String name, String packageName, int type, boolean paid) {
        ExtraEmojiInfo info = create(name, packageName, (String) null, paid);
        info.type = type;
        return info;
    }

    /**
     * An entry of the sticker pack list as "my stickers" saves it: its pack type ({@code mode}, 0
     * app, 1 downloaded) and where a downloaded pack is kept.
     */
    public static ExtraEmojiInfo createDetailed(String id, String packageName, String name, boolean paid,
            int versionCode, int mode, String resourcePath) {
        ExtraEmojiInfo info = create(name, packageName, mode, versionCode);
        info.paid = paid;
        info.resourcePath = resourcePath;
        return info;
    }

    /** A pack offered for purchase, with its kind and icon. */
    public static ExtraEmojiInfo create(String name, String packageName, int type, String icon) {
        ExtraEmojiInfo info = create(name, packageName, icon, false);
        info.type = type;
        return info;
    }

    /** A pack offered for purchase that is a downloaded resource pack ({@code sourceType} 1). */
    public static ExtraEmojiInfo create(String name, String packageName, int type, String icon, int sourceType,
            int state, int resourceId) {
        ExtraEmojiInfo info = create(name, packageName, type, icon);
        info.sourceType = sourceType;
        info.state = state;
        info.resourceId = resourceId;
        return info;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isPaid() {
        return paid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public boolean isType(int type) {
        return this.type == type;
    }

    /** 0 an installed sticker app, 1 a downloaded resource pack. */
    public int getSourceType() {
        return sourceType;
    }

    public boolean isSourceType(int sourceType) {
        return this.sourceType == sourceType;
    }

    /** The key the sticker pack list records it under with its package: its pack type. */
    public int getId() {
        return sourceType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /** Where a downloaded pack is kept. */
    public String getResourcePackage() {
        return resourcePath;
    }

    public void setResourcePackage(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public int getResourceId() {
        return resourceId;
    }
}
