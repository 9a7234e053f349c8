package com.jb.zcamera.extra.util;

/**
 * Told when one item from the store server has been loaded: flag 1 with the item, any other flag
 * when it failed.
 */
public interface LoadCallback<T> {

    void onLoaded(int flag, T result);
}
