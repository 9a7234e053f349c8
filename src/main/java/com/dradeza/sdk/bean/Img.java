package com.dradeza.sdk.bean;

import com.dradeza.sdk.util.NotProguard;

/**
 * An ad's image: its address and size.
 */
@NotProguard
public class Img {

    private String url;
    private int width;
    private int height;

    @Override
    public String toString() {
        return "{\"url\":\"" + url + "\", \"width\":" + width + ", \"height\":" + height + "}";
    }
}
