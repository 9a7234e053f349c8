/*
 * Converts dp to whole pixels by multiplying by the display density and rounding to nearest: 3 dp
 * at density 1.5 gives 5.
 */
package com.jb.zcamera.utils;

import android.content.Context;

/**
 * Converts dp to pixels.
 */
public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        return dpToPx(context.getResources().getDisplayMetrics().density, dp);
    }

    public static int dpToPx(float density, float dp) {
        return (int) (dp * density + 0.5f);
    }
}
