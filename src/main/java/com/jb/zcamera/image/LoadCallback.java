package com.jb.zcamera.image;

/**
 * Told when a thumbnail could not be shown.
 */
public interface LoadCallback {

    void onFailed();
}
