package com.jb.zcamera.image.shareimage;

import android.graphics.Bitmap;

/**
 * Given a bitmap decoded in the background, or null, on the main thread.
 */
public interface BitmapCallback {

    void onBitmapLoaded(Bitmap bitmap);
}
