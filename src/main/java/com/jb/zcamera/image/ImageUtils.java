package com.jb.zcamera.image;

import android.content.res.Resources;

/**
 * Picture helpers of the editor and the gallery.
 */
public class ImageUtils {

    /** The width of the screen in pixels. */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    /** The height of the screen in pixels. */
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /** Density-independent pixels in pixels, rounded. */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
