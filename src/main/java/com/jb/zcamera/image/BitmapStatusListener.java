package com.jb.zcamera.image;

/**
 * Told what loading an item's picture found: its size, or that it cannot be read.
 */
public interface BitmapStatusListener {

    void onSizeLoaded(BitmapBean bean, int width, int height);

    void onLoadFailed(BitmapBean bean);
}
