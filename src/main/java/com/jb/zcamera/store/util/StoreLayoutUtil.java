package com.jb.zcamera.store.util;

import android.content.res.Resources;

/**
 * Sizes shared by the store's cells.
 */
public class StoreLayoutUtil {

    /** The space under each cell and between the cells of a row, in pixels. */
    public static int itemSpacing = (int) (8 * Resources.getSystem().getDisplayMetrics().density);
}
