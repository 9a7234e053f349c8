package com.jb.zcamera.filterstore.theme;

import com.jb.zcamera.extra.bean.ExtraBean;

/**
 * A theme of the store: a theme app to install, with its size and preview pictures (URLs).
 */
public class ThemeItem extends ExtraBean {

    private static final long serialVersionUID = 1L;

    private int mapId;
    private String size;
    private String[] previewUrls;

    /** The server's id of the theme. */
    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String[] getPreviewUrls() {
        return previewUrls;
    }

    public void setPreviewUrls(String[] previewUrls) {
        this.previewUrls = previewUrls;
    }

    public String[] getPreviewImages() {
        return previewUrls;
    }
}
