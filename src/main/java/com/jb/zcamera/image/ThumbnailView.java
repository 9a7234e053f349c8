package com.jb.zcamera.image;

import android.widget.ImageView;

import com.jb.zcamera.gallery.util.BitmapCache;

/**
 * A preview page that shows the item's thumbnail until the full picture is loaded.
 */
public interface ThumbnailView {

    /** The view the thumbnail is shown in. */
    ImageView getDisplayView();

    /**
     * Shows the thumbnail of {@code path} kept on disk by {@code cache}; {@code callback}, when
     * given, is told if there is none.
     */
    void loadDiskCache(BitmapCache cache, String path, LoadCallback callback);
}
