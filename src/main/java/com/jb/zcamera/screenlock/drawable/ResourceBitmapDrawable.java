package com.jb.zcamera.screenlock.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable at the density of the given resources.
 */
public class ResourceBitmapDrawable extends BitmapDrawable {

    public ResourceBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
