/*
 * A PiP template of the store: fromJson copies the server's JSON fields into a new item, with
 * optString and optInt so absent keys give empty text or 0. It also records the preview address as
 * the package's thumbnail in PipUrls.THUMB_URLS. The inherited name, package, download and image
 * fields sit beside the template's own fields. The cell's DownloadHolder is attached later through
 * setDownloadHolder.
 */
package com.jb.zcamera.filterstore.pip;

import com.jb.zcamera.extra.bean.ExtraBean;
import com.jb.zcamera.filterstore.download.DownloadHolder;
import com.jb.zcamera.pip.PipUrls;

import org.json.JSONObject;

/**
 * A PiP template of the store's PiP page: the server's description of it, and the download
 * button of the cell that shows it.
 */
public class PipItem extends ExtraBean {

    private static final long serialVersionUID = 1L;

    private int localId;
    private int mapId;
    private String url;
    private String iconUrl;
    private String previewUrl;
    private String description;
    private String size;
    private String price;
    private int payType;
    private int resType;
    private int unlockType;
    /**
     * Transient, so Java serialization skips it; a deserialized item has no holder until the cell
     * sets one again.
     */
    private transient DownloadHolder downloadHolder;

    /** A template as the server lists it. */
    public static PipItem fromJson(JSONObject json) {
        PipItem item = new PipItem();
        item.setName(json.optString("name"));
        item.setPackageName(json.optString("packagename"));
        item.setDownloadUrl(json.optString("downloadurl"));
        // The "preview" value goes both into the inherited image URL and into previewUrl, so both
        // getters give the same address for server items.
        item.setImageUrl(json.optString("preview"));
        item.mapId = json.optInt("mapid");
        item.iconUrl = json.optString("icon");
        item.previewUrl = json.optString("preview");
        item.description = json.optString("description");
        item.size = json.optString("size");
        item.price = json.optString("price");
        item.payType = json.optInt("paytype");
        item.resType = json.optInt("restype");
        item.unlockType = json.optInt("unlocktype");
        // Keyed by package name, so a later template with the same package replaces the earlier
        // thumbnail.
        PipUrls.THUMB_URLS.put(item.getPackageName(), item.getImageUrl());
        return item;
    }

    /** Sets the template's id on the server (its map id). */
    public void setId(int id) {
        // No separate id field exists; this overwrites the map id that fromJson read from "mapid".
        this.mapId = id;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getMapId() {
        return mapId;
    }

    /** The address of the template's package. */
    public String getUrl() {
        // fromJson never sets url, so server items give their "downloadurl" here until setUrl is
        // called.
        return url != null ? url : getDownloadUrl();
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(int price) {
        // Stored as text, e.g. 3 becomes "3", to match the string that fromJson reads.
        this.price = String.valueOf(price);
    }

    /** 0 free, 1 paid. */
    public int getPayType() {
        return payType;
    }

    public int getResType() {
        return resType;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public DownloadHolder getDownloadHolder() {
        return downloadHolder;
    }

    public void setDownloadHolder(DownloadHolder downloadHolder) {
        this.downloadHolder = downloadHolder;
    }
}
