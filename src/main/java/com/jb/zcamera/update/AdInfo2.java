package com.jb.zcamera.update;

/**
 * A newer version of the app that the server offers: its version name, where to get it and what
 * it brings.
 */
public class AdInfo2 {

    private final String version;
    private final String url;
    private final String description;

    public AdInfo2(String version, String url, String description) {
        this.version = version;
        this.url = url;
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
