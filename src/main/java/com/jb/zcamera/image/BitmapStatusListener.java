package com.jb.zcamera.image;

/**
 * Told how loading a preview page's picture went.
 */
public interface BitmapStatusListener {

    /** The picture was read; its size as shown (after turning). */
    void onSizeLoaded(BitmapBean bean, int width, int height);

    /** The file could not be read. */
    void onLoadFailed(BitmapBean bean);
}
