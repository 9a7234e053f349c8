/*
 * Holds a device photo's file path, kept in the inherited image path, with its pixel size and
 * orientation for the topic page's picker.
 */
package com.jb.zcamera.community.bean;

/**
 * A recent photo of the device, offered on the topic page for posting.
 */
public class LocalImage extends TopicImage {

    private static final long serialVersionUID = 1L;

    private int width;
    private int height;
    private int orientation;

    /**
     * Writes the inherited image path, so getImagePath returns this path; the URL is left
     * untouched.
     */
    public void setPath(String path) {
        setImagePath(path);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
