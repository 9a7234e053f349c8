/*
 * Holds a pixel width and height that are fixed at construction; no range or sign is checked.
 */
package com.jb.zcamera.camera.size;

/**
 * A width and height in pixels.
 */
public class PreviewSize {

    private final int width;
    private final int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
