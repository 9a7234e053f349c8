package com.jb.zcamera.image;

/**
 * Told when a preview page's thumbnail could not be loaded.
 */
public interface LoadCallback {
    void onFailed();
}
