package com.jb.zcamera;

import android.graphics.Bitmap;

/**
 * Hands a picture too big for an intent from one screen to the next.
 */
public class ImageHolder {

    private static final ImageHolder INSTANCE = new ImageHolder();

    private Bitmap bitmap;

    public static ImageHolder getInstance() {
        return INSTANCE;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
