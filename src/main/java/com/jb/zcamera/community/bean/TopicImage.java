package com.jb.zcamera.community.bean;

/**
 * A picture offered for a topic: a local file or a URL.
 */
public class TopicImage implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String imagePath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
