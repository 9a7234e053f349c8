package com.jb.zcamera.camera.collage;

import android.graphics.RectF;

/**
 * A collage layout of the camera: its type and the cells its shots fill, in fractions of the
 * picture (left, top, right, bottom in 0..1). Type 0 is a single shot, no collage.
 */
public class Collage {

    /** The layouts offered in the collage panel, by type. */
    public static final Collage[] ALL = {
            new Collage(0, new RectF(0, 0, 1, 1)),
            new Collage(1, new RectF(0, 0, 1, 0.5f), new RectF(0, 0.5f, 1, 1)),
            new Collage(2, new RectF(0, 0, 0.5f, 1), new RectF(0.5f, 0, 1, 1)),
            new Collage(3, new RectF(0, 0, 1, 1 / 3f), new RectF(0, 1 / 3f, 1, 2 / 3f),
                    new RectF(0, 2 / 3f, 1, 1)),
            new Collage(4, new RectF(0, 0, 0.5f, 0.5f), new RectF(0.5f, 0, 1, 0.5f),
                    new RectF(0, 0.5f, 0.5f, 1), new RectF(0.5f, 0.5f, 1, 1)),
    };

    private final int type;
    private final RectF[] cells;

    public Collage(int type, RectF... cells) {
        this.type = type;
        this.cells = cells;
    }

    /** The collage of a type; an unknown type gives the single shot. */
    public static Collage of(int type) {
        for (Collage c : ALL) {
            if (c.type == type) {
                return c;
            }
        }
        return ALL[0];
    }

    public int getType() {
        return type;
    }

    public int getCellCount() {
        return cells.length;
    }

    public RectF getCell(int index) {
        return cells[index];
    }
}
