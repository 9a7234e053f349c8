/*
 * Holds one recommended sticker pack as an immutable value. StoreNetUtil.loadRecommendStickers
 * fills it from the server's mapid, name, packagename, icon and description fields, with the
 * description becoming the summary and missing text fields becoming empty strings.
 */
package com.jb.zcamera.store.bean;

/**
 * A sticker pack the store recommends under a sticker's details.
 */
public class RecommendItem {

    private final int mapId;
    private final String name;
    private final String packageName;
    private final String iconUrl;
    private final String summary;

    public RecommendItem(int mapId, String name, String packageName, String iconUrl, String summary) {
        this.mapId = mapId;
        this.name = name;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.summary = summary;
    }

    public int getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSummary() {
        return summary;
    }
}
