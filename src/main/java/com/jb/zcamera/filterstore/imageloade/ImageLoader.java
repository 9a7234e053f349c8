package com.jb.zcamera.filterstore.imageloade;

import com.bumptech.glide.Glide;
import com.jb.zcamera.CameraApp;

/**
 * The loader behind the store's network images ({@link KPNetworkImageView}).
 */
public class ImageLoader {

    private static ImageLoader sInstance;

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    /** Drops the images kept in memory when the store closes. */
    public void release() {
        Glide.get(CameraApp.getApplication()).clearMemory();
    }
}
