package com.jb.zcamera.image.collage.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A collage background the background bar offers: a colour or a picture.
 */
public interface BackgroundItem {

    /** The background as a drawable, for the bar's thumbnail. */
    Drawable getDrawable(Context context);
}
