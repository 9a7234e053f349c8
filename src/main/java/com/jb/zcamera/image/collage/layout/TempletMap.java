/*
 * Builds the classic collage templates once, when the class loads, and groups them by how many
 * pictures they hold, with keys from 1 to 9. Each template is built either from explicit polygons
 * or from an equal grid. Each polygon is a flat list of x, y pairs in fractions of the collage's
 * width and height. Templates are listed in each group in the order they are added.
 */
package com.jb.zcamera.image.collage.layout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The classic collage templates, keyed by how many pictures they hold (1 to 9).
 */
public class TempletMap {

    /**
     * A static shared map that is filled only by the initializer below.
     */
    public static final HashMap<Integer, ArrayList<CollageItem>> itemsByCount = new HashMap<Integer, ArrayList<CollageItem>>();

    static {
        add(1, grid(1, 1));
        // A single cell inset by a tenth of the width and height on every side.
        add(1, cells(r(0.1F, 0.1F, 0.9F, 0.9F)));
        add(2, grid(2, 1));
        add(2, grid(1, 2));
        // Two quadrilaterals that share a slanted edge running from (0.6, 0) at the top to (0.4,
        // 1) at the bottom.
        add(2, cells(new float[]{0, 0, 0.6F, 0, 0.4F, 1, 0, 1}, new float[]{0.6F, 0, 1, 0, 1, 1, 0.4F, 1}));
        add(3, grid(3, 1));
        add(3, grid(1, 3));
        add(3, cells(r(0, 0, 1, 0.5F), r(0, 0.5F, 0.5F, 1), r(0.5F, 0.5F, 1, 1)));
        add(3, cells(r(0, 0, 0.5F, 1), r(0.5F, 0, 1, 0.5F), r(0.5F, 0.5F, 1, 1)));
        add(4, grid(2, 2));
        add(4, grid(4, 1));
        add(4, cells(r(0, 0, 1, 0.6F), r(0, 0.6F, 1 / 3F, 1), r(1 / 3F, 0.6F, 2 / 3F, 1), r(2 / 3F, 0.6F, 1, 1)));
        add(5, cells(r(0, 0, 0.5F, 0.5F), r(0.5F, 0, 1, 0.5F), r(0, 0.5F, 1 / 3F, 1), r(1 / 3F, 0.5F, 2 / 3F, 1),
                r(2 / 3F, 0.5F, 1, 1)));
        add(5, cells(r(0, 0, 1, 0.5F), r(0, 0.5F, 0.25F, 1), r(0.25F, 0.5F, 0.5F, 1), r(0.5F, 0.5F, 0.75F, 1),
                r(0.75F, 0.5F, 1, 1)));
        add(6, grid(2, 3));
        add(6, grid(3, 2));
        add(7, cells(r(0, 0, 1, 1 / 3F), r(0, 1 / 3F, 1 / 3F, 2 / 3F), r(1 / 3F, 1 / 3F, 2 / 3F, 2 / 3F),
                r(2 / 3F, 1 / 3F, 1, 2 / 3F), r(0, 2 / 3F, 1 / 3F, 1), r(1 / 3F, 2 / 3F, 2 / 3F, 1), r(2 / 3F, 2 / 3F, 1, 1)));
        add(8, grid(2, 4));
        add(8, grid(4, 2));
        add(9, grid(3, 3));
    }

    private static void add(int count, CollageItem item) {
        // A count's list is created the first time a template with that count is added.
        ArrayList<CollageItem> list = itemsByCount.get(count);
        if (list == null) {
            list = new ArrayList<CollageItem>();
            itemsByCount.put(count, list);
        }
        list.add(item);
    }

    private static CollageItem cells(float[]... cells) {
        return new CollageItem(cells);
    }

    /** A rectangle cell as a four-corner polygon. */
    private static float[] r(float left, float top, float right, float bottom) {
        // Corners in the order top-left, top-right, bottom-right, bottom-left.
        return new float[]{left, top, right, top, right, bottom, left, bottom};
    }

    /** Equal cells in {@code columns} x {@code rows}, row by row. */
    private static CollageItem grid(int columns, int rows) {
        // For example, grid(2, 3) gives six cells. Cell 3, at x 1 and y 1, spans 0.5 to 1 across
        // and 1/3 to 2/3 down.
        float[][] cells = new float[columns * rows][];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                // Multiplying by 1F makes the division a float division, so the fractions are not
                // truncated to 0.
                cells[y * columns + x] = r(x * 1F / columns, y * 1F / rows, (x + 1) * 1F / columns, (y + 1) * 1F / rows);
            }
        }
        return new CollageItem(cells);
    }
}
