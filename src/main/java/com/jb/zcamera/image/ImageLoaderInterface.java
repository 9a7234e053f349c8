package com.jb.zcamera.image;

import android.view.View;

/**
 * Loads the pictures of a preview's pages: the page's own picture into its view, and pictures of
 * pages about to be shown into memory beforehand.
 */
public interface ImageLoaderInterface {

    /** Loads the bean's picture into the page view on the calling thread. */
    void loadImmediately(BitmapBean bean, View page, BitmapStatusListener listener, boolean isPrivate);

    /** Loads the bean's picture into the page view in the background. */
    void load(BitmapBean bean, View page, BitmapStatusListener listener, boolean isPrivate);

    /** Reads the bean's picture into memory in the background, for a later load. */
    void preload(BitmapBean bean, BitmapStatusListener listener, boolean isPrivate);

    /** Stops the loads and frees the pictures in memory. */
    void release();
}
