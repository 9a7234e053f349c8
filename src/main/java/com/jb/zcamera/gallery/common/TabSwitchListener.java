package com.jb.zcamera.gallery.common;

/**
 * Told by a gallery page when its load finished, and asked to reload a page.
 */
public interface TabSwitchListener {

    void onLoadFinish(int position);

    void reload(int position);
}
