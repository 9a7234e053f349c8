package com.jb.zcamera.image;

import android.widget.ImageView;

import com.jb.zcamera.gallery.util.BitmapCache;

/**
 * A preview page that shows its picture's thumbnail until the picture itself is ready.
 */
public interface ThumbnailView {

    /** The view showing the thumbnail. */
    ImageView getDisplayView();

    /**
     * Shows the thumbnail of the file from the cache's store, read in the background; the
     * callback (may be null) is told when it cannot be read.
     */
    void loadDiskCache(BitmapCache cache, String path, LoadCallback callback);
}
