package com.jb.zcamera.image.hair;

import java.util.ArrayList;
import java.util.List;

/**
 * The hair colours offered, the first one chosen at the start.
 */
public class ColorSource {

    private static final int[] COLORS = {
            0xFF8B4513, 0xFFB22222, 0xFFDAA520, 0xFF800080, 0xFF1E90FF, 0xFF2E8B57, 0xFFFF69B4, 0xFF000000
    };

    public static List<ColorItem> getColorList() {
        List<ColorItem> list = new ArrayList<ColorItem>();
        for (int color : COLORS) {
            list.add(new ColorItem(color));
        }
        return list;
    }

    /** The beauty screen's name for {@link #getColorList()}. */
    public static List<ColorItem> getColors() {
        return getColorList();
    }
}
