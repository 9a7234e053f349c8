/*
 * Carries the display data for one ad: text fields, an icon URL, an Img object, a call-to-action
 * label, a fractional star rating and an integer type. Every field is set and read through plain
 * accessors with no checks, so any of them may be null or zero.
 */
package com.dradeza.sdk.bean;

import com.dradeza.sdk.util.NotProguard;

@NotProguard
public class AdInfo {

    private String title;

    private String desc;

    private String iconUrl;

    private Img img;

    private String callToActionText;

    //允许浮点数
    private double starRating;

    private int type;

    public double getStarRating() {
        return starRating;
    }

    public void setStarRating(double starRating) {
        this.starRating = starRating;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Img getImg() {
        return img;
    }

    public void setImg(Img img) {
        this.img = img;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public void setCallToActionText(String callToActionText) {
        this.callToActionText = callToActionText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Builds JSON-like text by hand. Every value, numbers included, is wrapped in quotes,
        // except img, which is inlined through its own toString and prints as null when unset.
        return "{" +
                "\"title\":\"" + title + '\"' +
                ", \"desc\":\"" + desc+ '\"' +
                ", \"iconUrl\":\"" + iconUrl + '\"' +
                ", \"callToActionText\":\"" + callToActionText+ '\"' +
                ", \"starRating\":\"" + starRating + '\"' +
                ", \"type\":\"" + type + '\"' +
                ", \"img\":" + img +
                '}';
    }
}
