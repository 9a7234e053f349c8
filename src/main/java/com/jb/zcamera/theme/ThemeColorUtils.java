package com.jb.zcamera.theme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The theme colours the user can choose: each primary colour with the four emphasis colours that
 * go with it. The first group holds the app's own colours.
 */
public class ThemeColorUtils {

    public static final Map<Integer, int[]> colorGroups = new LinkedHashMap<>();

    static {
        colorGroups.put(0xFF2E7D6B, new int[]{0xFFF2A33A, 0xFFFFFFFF, 0xFF80CBC4, 0xFFFFEB3B});
        colorGroups.put(0xFF1E88E5, new int[]{0xFFFFC107, 0xFFFFFFFF, 0xFF90CAF9, 0xFFFF5252});
        colorGroups.put(0xFFE53935, new int[]{0xFFFFEB3B, 0xFFFFFFFF, 0xFFFFCDD2, 0xFF69F0AE});
        colorGroups.put(0xFF8E24AA, new int[]{0xFFFFD740, 0xFFFFFFFF, 0xFFE1BEE7, 0xFF64FFDA});
        colorGroups.put(0xFF212121, new int[]{0xFFFF9800, 0xFFFFFFFF, 0xFFBDBDBD, 0xFF00E5FF});
        colorGroups.put(0xFFF06292, new int[]{0xFFFFFFFF, 0xFF880E4F, 0xFFFFF59D, 0xFF4DD0E1});
    }

    /** Where {@code primaryColor} is among the primary colours, 0 when it is none of them. */
    public static int getPrimaryColorIndex(int primaryColor) {
        int index = new ArrayList<>(colorGroups.keySet()).indexOf(primaryColor);
        return Math.max(0, index);
    }

    /** Where {@code emphasisColor} is in the group of {@code primaryColor}, 0 when it is not there. */
    public static int getEmphasisColorIndex(int primaryColor, int emphasisColor) {
        int[] colors = colorGroups.get(primaryColor);
        if (colors != null) {
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] == emphasisColor) {
                    return i;
                }
            }
        }
        return 0;
    }
}
