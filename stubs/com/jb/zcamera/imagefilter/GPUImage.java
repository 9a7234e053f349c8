package com.jb.zcamera.imagefilter;

import android.graphics.Bitmap;

/**
 * Stand-in for the filter library's OpenGL image holder (no GL under a JVM test): keeps the
 * picture to draw.
 */
public class GPUImage {

    private Bitmap image;

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap getImage() {
        return image;
    }

    public void deleteImage() {
        image = null;
    }
}
