package com.jb.zcamera.image.collage.layout;

import android.graphics.RectF;

/**
 * One magazine layout: a rectangle per picture, in fractions of the collage's width and height.
 */
public class CollageRegion {

    private final RectF[] rects;

    public CollageRegion(RectF... rects) {
        this.rects = rects;
    }

    /** The picture rectangles, in picture order. */
    public RectF[] getRects() {
        return rects;
    }
}
