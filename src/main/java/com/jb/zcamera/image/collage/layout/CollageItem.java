package com.jb.zcamera.image.collage.layout;

/**
 * A classic collage template: one cell per picture, each a polygon given as x, y pairs in
 * fractions of the collage's width and height.
 */
public class CollageItem {

    private final float[][] cells;

    public CollageItem(float[]... cells) {
        this.cells = cells;
    }

    /** The cells' polygons, in picture order. */
    public float[][] getCells() {
        return cells;
    }

    public int getCount() {
        return cells.length;
    }
}
