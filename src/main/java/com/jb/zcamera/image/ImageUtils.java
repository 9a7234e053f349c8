package com.jb.zcamera.image;

import android.content.res.Resources;

/**
 * Picture helpers of the editor and the gallery.
 */
public class ImageUtils {

    /** The width of the screen in pixels. */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
