package com.jb.zcamera.filterstore.manager;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the store's animated filter previews into their views.
 */
public class FilterManager {

    private static FilterManager sInstance;

    public static synchronized FilterManager getInstance() {
        if (sInstance == null) {
            sInstance = new FilterManager();
        }
        return sInstance;
    }

    /** Shows the GIF at the address in the view. */
    public void loadGif(String url, ImageView view) {
        Glide.with(view.getContext()).load(url).into(view);
    }

    /** Plays the GIF at the address in the view from its start. */
    public void playGif(String url, ImageView view) {
        Glide.with(view.getContext()).load(url).skipMemoryCache(true).into(view);
    }

    /** Drops the previews the store kept in memory. */
    public void release() {
        Glide.get(com.jb.zcamera.CameraApp.getApplication()).clearMemory();
    }
}
