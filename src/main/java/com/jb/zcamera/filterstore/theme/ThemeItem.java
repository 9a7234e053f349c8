package com.jb.zcamera.filterstore.theme;

import com.jb.zcamera.extra.bean.ExtraBean;

/**
 * A theme of the store: a theme app to install, with its size and preview pictures (URLs).
 */
public class ThemeItem extends ExtraBean {

    private static final long serialVersionUID = 1L;

    private String size;
    private String[] previewUrls;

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

    /** A theme as the store server lists it. */
    public static ThemeItem fromJson(org.json.JSONObject json) {
        ThemeItem item = new ThemeItem();
        item.setName(json.optString("name"));
        item.setPackageName(json.optString("packagename"));
        item.setDownloadUrl(json.optString("downloadurl"));
        item.setType(json.optInt("type"));
        item.setIcon(json.optString("icon"));
        item.setImageUrl(json.optString("preview"));
        item.size = json.optString("size");
        org.json.JSONArray previews = json.optJSONArray("previews");
        if (previews != null) {
            item.previewUrls = new String[previews.length()];
            for (int i = 0; i < previews.length(); i++) {
                item.previewUrls[i] = previews.optString(i);
            }
        }
        return item;
    }
}
