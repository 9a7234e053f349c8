package com.jb.zcamera.extra.model;

/**
 * A sticker pack the app knows of: its name, package, kind and version. Type 2 is the app's own
 * sticker set with the market sticker app; package types 0 (an installed sticker app) and 1 (a
 * downloaded resource pack, kept at its resource path).
 */
public class ExtraPackageInfo {

    public static final int TYPE_APP = 0;
    public static final int TYPE_RESOURCE = 1;
    public static final int TYPE_OWN = 2;

    private final String name;
    private final String packageName;
    private final int type;
    private final int versionCode;
    private String resourcePath;

    public ExtraPackageInfo(String name, String packageName, int type, int versionCode) {
        this.name = name;
        this.packageName = packageName;
        this.type = type;
        this.versionCode = versionCode;
    }

    public static ExtraPackageInfo create(String name, String packageName, int type, int versionCode) {
        return new ExtraPackageInfo(name, packageName, type, versionCode);
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isType(int t) {
        return type == t;
    }

    public boolean isPackageType(int t) {
        return type == t;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
}
