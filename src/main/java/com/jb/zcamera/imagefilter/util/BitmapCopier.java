package com.jb.zcamera.imagefilter.util;

import android.graphics.Bitmap;

/**
 * Copies a picture into a new mutable ARGB bitmap that a filter may draw into, leaving the source
 * as it is.
 */
public class BitmapCopier {

    public static Bitmap copy(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }
}
