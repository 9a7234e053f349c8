package com.jb.zcamera.filterstore;

import java.io.Serializable;

/**
 * One entry of a filter list: a built-in filter, a filter from the store, the original picture,
 * or the store entry. The store also keeps its records of filters and PiP templates as items
 * (see {@link #FilterItem(int, String, String)}): where the item came from, its addresses and its
 * download status.
 */
public class FilterItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A filter built into the app; {@link #getPresetName()} names it. */
    public static final int TYPE_PRESET = 1;
    /** A filter from the store, drawn from its code and parameters. */
    public static final int TYPE_DYNAMIC = 2;
    /** The store entry at the head of a list. */
    public static final int TYPE_TAKE_PHOTO = 3;
    /** No filter. */
    public static final int TYPE_ORIGINAL = 4;
    /** A filter kept in a file: the store's filters, each in its folder. */
    public static final int TYPE_FILE = TYPE_DYNAMIC;

    /**
     * Details by URL: the details screen shows the item's own image addresses. A store record of
     * this type was downloaded from the store ({@link #TYPE_DOWNLOADED}).
     */
    public static final int TYPE_DETAIL_URL = 0;
    /** Details by map id: the details screen asks the server for the item's images. */
    public static final int TYPE_MAP_ID = 1;
    /** A store record downloaded from the store. */
    public static final int TYPE_DOWNLOADED = TYPE_DETAIL_URL;
    /** A store record of an item kept on this device (its thumbnail comes from the app's list). */
    public static final int TYPE_LOCAL = 2;
    /** A store record of an item that comes with the app. */
    public static final int TYPE_BUILT_IN = 3;
    /** {@code ContentInfo.getResType()} of a PiP template; its details go by map id. */
    public static final int RES_TYPE_PIP = TYPE_MAP_ID;

    /** Download status of a store record. */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADED = 1;
    public static final int STATUS_FAILED = 2;

    private final int type;
    private final String code;
    private final String name;
    private final String presetName;
    private final String param;
    private final int bgColor;

    private String packageName;
    private int localId;
    private int id;
    private int mapId;
    private String title;
    private String subtitle;
    private String url;
    private String zipUrl;
    private String imagePath;
    private String imageUrl;
    private String iconUrl;
    private String previewUrl;
    private String description;
    private String size;
    private int payType;
    private boolean unlocked;
    private int status;

    public FilterItem(int type, String code, String name, String presetName, String param, int bgColor) {
        this.type = type;
        this.code = code;
        this.name = name;
        this.presetName = presetName;
        this.param = param;
        this.bgColor = bgColor;
    }

    /** A store record of the type ({@link #TYPE_DOWNLOADED}, {@link #TYPE_LOCAL}, {@link #TYPE_BUILT_IN}). */
    public FilterItem(int type, String packageName, String name) {
        this(type, null, name, null, null, 0);
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    /** The filter's name, shown under its icon and sent back by the store. */
    public String getName() {
        return name;
    }

    /** The package of a filter installed from the store (its folder's name); null for the others. */
    public String getPackageName() {
        if (packageName != null) {
            return packageName;
        }
        return type == TYPE_DYNAMIC ? code : null;
    }

    /** Where a store filter is kept (its folder, or the zip package the store downloaded); null for the others. */
    public String getPath() {
        if (type != TYPE_FILE) {
            return null;
        } else if (zipUrl != null) {
            return zipUrl;
        }
        return new java.io.File(com.jb.zcamera.image.filter.FilterUtils.getInstalledDir(
                com.jb.zcamera.CameraApp.getApplication()), getPackageName()).getPath();
    }

    public String getPresetName() {
        return presetName;
    }

    public String getParam() {
        return param;
    }

    /** The colour of the filter's label and of its intensity bar. */
    public int getBgColor() {
        return bgColor;
    }

    /** The record's number in the store's local list. */
    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    /** The item's id on the server. */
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /** The address the item's package is downloaded from. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The item's package (a zip file) on this device. */
    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    /** The item's picture saved on this device. */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** The item's picture on the server. */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /** 0 free, 1 paid. */
    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /** {@link #STATUS_NONE}, {@link #STATUS_DOWNLOADED} or {@link #STATUS_FAILED}. */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
