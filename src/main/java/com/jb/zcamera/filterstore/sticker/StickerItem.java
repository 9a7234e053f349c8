package com.jb.zcamera.filterstore.sticker;

import com.jb.zcamera.extra.bean.ExtraBean;

/**
 * A sticker pack of the store: a sticker app to install, or a package the app downloads itself
 * (a zip file), with its icon, preview pictures and GIF previews (URLs).
 */
public class StickerItem extends ExtraBean {

    private static final long serialVersionUID = 1L;

    private int mapId;
    private String iconUrl;
    private String[] previewUrls;
    private String[] gifList;
    private String downloadCount;
    private int payType;
    private boolean unlocked;
    private boolean appInstalled;
    private boolean zipInstalled;
    private String sourcePath;

    public static StickerItem fromJson(org.json.JSONObject json) {
        StickerItem item = new StickerItem();
        item.setName(json.optString("name"));
        item.setPackageName(json.optString("packagename"));
        item.setDownloadUrl(json.optString("downloadurl"));
        item.setType(json.optInt("type"));
        item.mapId = json.optInt("mapid");
        item.iconUrl = json.optString("icon");
        item.downloadCount = json.optString("size");
        item.payType = json.optInt("paytype");
        item.previewUrls = strings(json.optJSONArray("previews"));
        item.gifList = strings(json.optJSONArray("gifs"));
        return item;
    }

    private static String[] strings(org.json.JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    public int getMapId() {
        return mapId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The preview pictures: URLs, or drawable names inside an installed pack. */
    public String[] getPreviewImages() {
        return previewUrls;
    }

    public String[] getGifList() {
        return gifList;
    }

    /** The size text shown on the details page. */
    public String getDownloadCount() {
        return downloadCount;
    }

    /** 0 free, 1 paid (its own pay type, not the store's item type). */
    public boolean hasPayType(int payType) {
        return this.payType == payType;
    }

    /** Unlocked by a purchase of the pack or marked unlocked. */
    public boolean isUnlocked() {
        return unlocked || isBought();
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setAppInstalled(boolean appInstalled) {
        this.appInstalled = appInstalled;
    }

    public void setZipInstalled(boolean zipInstalled) {
        this.zipInstalled = zipInstalled;
    }

    /** Installed as an app, as a downloaded package, or marked installed. */
    @Override
    public boolean isInstalled() {
        return appInstalled || zipInstalled || super.isInstalled();
    }

    /** Where the downloaded package lies on this device, or null. */
    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}
