package com.jb.zcamera.image.collage.layout;

/**
 * A classic collage template: one cell per picture, each a polygon given as x, y pairs in
 * fractions of the collage's width and height.
 */
public class CollageItem {

    /** Mirror flags of a cell: its picture mirrored left to right, top to bottom. */
    public static final int MIRROR_HORIZONTAL = 1;
    public static final int MIRROR_VERTICAL = 2;

    private final float[][] cells;
    private int[] mirrors;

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

    /** For a mirror template: how each cell shows the one picture (MIRROR_* flags, in cell order). */
    public CollageItem setMirrors(int... mirrors) {
        this.mirrors = mirrors;
        return this;
    }

    /** The MIRROR_* flags of the cell at {@code index}; 0 when it is shown as it is. */
    public int getMirror(int index) {
        return mirrors == null || index >= mirrors.length ? 0 : mirrors[index];
    }
}
