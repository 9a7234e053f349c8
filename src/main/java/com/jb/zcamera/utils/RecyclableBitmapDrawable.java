package com.jb.zcamera.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A drawable of a bitmap that may be recycled elsewhere: once its bitmap is recycled it draws
 * nothing instead of failing.
 */
public class RecyclableBitmapDrawable extends BitmapDrawable {

    public RecyclableBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public RecyclableBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    /** Frees the bitmap; the drawable draws nothing afterwards. */
    public void recycle() {
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            super.draw(canvas);
        }
    }
}
