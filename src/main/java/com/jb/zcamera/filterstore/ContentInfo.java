/*
 * Holds one store filter or PiP template for the downloads and details screens. It is filled
 * either from a store front item through the from factories, or from a server JSON object through
 * fromJson. Both store front factories share the private from(StoreItem), which copies the common
 * fields and derives the lock. Each factory then adds its stat id and banner images, and the PiP
 * factory also marks resType as a template. The rest is plain field access, and because the class
 * is Serializable, every non-static field is written when an instance is serialized.
 */
package com.jb.zcamera.filterstore;

import java.io.Serializable;

/**
 * A filter or PiP template of the store as the server describes it, with the state the app keeps
 * for it on this device (downloaded, unlocked, selected).
 */
public class ContentInfo implements Serializable {

    /**
     * Kept fixed, because Java serialization rejects a stream whose version id differs from the
     * class's.
     */
    private static final long serialVersionUID = 1L;

    /** {@link #getResType()} of a PiP template (FilterStoreActivity.TYPE_FLAG_PIP). */
    private static final int RES_TYPE_PIP = 1;

    private int id;
    /**
     * Statistics id: the store item's stat id, or "mapid" from JSON; toString prints it.
     */
    private int mapId;
    private String name;
    private String packageName;
    private String author;
    private String color;
    /**
     * Every factory sets imagePath and image from the same source, but setImageUrl changes only
     * imagePath and setImage changes only image.
     */
    private String imagePath;
    private String icon;
    private String image;
    private String previewUrl;
    private String downloadUrl;
    private String url;
    private String fileName;
    private String size;
    private String prefix;
    private String description;
    private String title;
    private String price;
    private String productId;
    private int stype;
    private int type;
    private int resType;
    private int payType;
    private int unlockType;
    /**
     * 1 means locked; 0, the default, means no lock.
     */
    private int hasLock;
    private int status;
    private int progress;
    private boolean unlocked;
    private boolean installed;
    private boolean local;
    private boolean selected;
    private boolean purchased;

    /** A filter of the store front as the downloads and the details screen take it. */
    public static ContentInfo from(com.jb.zcamera.store.filter.FilterStoreItem item) {
        ContentInfo info = from((com.jb.zcamera.extra.bean.StoreItem) item);
        info.mapId = item.getStatId();
        // The banner URLs fill both image fields, on top of the fields the shared copy already
        // set.
        info.image = info.imagePath = item.getBannerUrls();
        return info;
    }

    /** A PiP template of the store front as the downloads and the details screen take it. */
    public static ContentInfo from(com.jb.zcamera.store.extra.ExtraStoreItem item) {
        ContentInfo info = from((com.jb.zcamera.extra.bean.StoreItem) item);
        info.mapId = item.getStatId();
        info.image = info.imagePath = item.getBannerUrls();
        // Marks the result as a template so that isPip returns true; the filter factory leaves
        // resType at 0.
        info.resType = RES_TYPE_PIP;
        return info;
    }

    private static ContentInfo from(com.jb.zcamera.extra.bean.StoreItem item) {
        ContentInfo info = new ContentInfo();
        info.name = item.getName();
        info.packageName = item.getPackageName();
        info.downloadUrl = item.getDownloadUrl();
        info.icon = item.getIcon();
        info.previewUrl = item.getImageUrl();
        // payType takes the store item's type unchanged.
        info.payType = item.getType();
        info.purchased = item.isPurchased();
        // A paid item stays locked until it is bought.
        if (item.hasPayType(1) && !item.isPurchased()) {
            // A paid item that is not bought gets hasLock 1 and unlockType 3. A free or bought
            // item keeps 0 for both, so getLockFlag returns 0.
            info.hasLock = 1;
            info.unlockType = 3;
        }
        // Only installed is copied here; unlocked and selected stay false until set.
        info.installed = item.isInstalled();
        return info;
    }

    public static ContentInfo fromJson(org.json.JSONObject json) {
        ContentInfo info = new ContentInfo();
        // Missing keys read as 0 or as empty strings, so a sparse object still yields an instance,
        // with no lock.
        info.id = json.optInt("id");
        info.mapId = json.optInt("mapid");
        info.name = json.optString("name");
        info.packageName = json.optString("packagename");
        info.author = json.optString("author");
        info.color = json.optString("color");
        // The single "image" key fills both imagePath and image, as the store front factories do.
        info.imagePath = json.optString("image");
        info.icon = json.optString("icon");
        info.image = json.optString("image");
        info.previewUrl = json.optString("preview");
        info.downloadUrl = json.optString("downloadurl");
        info.size = json.optString("size");
        info.description = json.optString("description");
        info.price = json.optString("price");
        info.productId = json.optString("productid");
        info.stype = json.optInt("stype");
        info.type = json.optInt("type");
        info.resType = json.optInt("restype");
        info.payType = json.optInt("paytype");
        info.unlockType = json.optInt("unlocktype");
        // Unlike the store front path, the lock comes straight from the server's "haslock" and is
        // not checked against purchases here; purchased stays false.
        info.hasLock = json.optInt("haslock");
        return info;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAuthor() {
        return author;
    }

    /** The colour (#rrggbb) behind the filter's preview. */
    public String getBackgroundColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /** The preview images: "background##image", or one image. */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconUrl(String iconUrl) {
        // Writes the same field as setIcon; getIconUrl reads it back.
        this.icon = iconUrl;
    }

    public String getIconUrl() {
        return icon;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    /** Sets the preview images ({@link #getImagePath()}). */
    public void setImageUrl(String imageUrl) {
        this.imagePath = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** Where the downloaded package lies on this device. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public boolean isPip() {
        // True only when resType is exactly 1; any other value is treated as a filter.
        return resType == RES_TYPE_PIP;
    }

    /** 0 free, 1 paid. */
    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /** How a locked item is unlocked (3: by a purchase). */
    public int getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    /** 1 when the item is locked until unlocked or bought. */
    public int getLockFlag() {
        return hasLock;
    }

    public void setHasLock(int hasLock) {
        this.hasLock = hasLock;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    @Override
    public String toString() {
        // Shows only the stat id, package name and name.
        return "ContentInfo{" + mapId + ", " + packageName + ", " + name + "}";
    }
}
