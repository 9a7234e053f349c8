package com.jb.zcamera.adloader;

/**
 * A loaded full-screen ad: its picture and where a tap leads.
 */
public class AdInfo2 {

    private final String imageUrl;
    private final String clickUrl;

    public AdInfo2(String imageUrl, String clickUrl) {
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
