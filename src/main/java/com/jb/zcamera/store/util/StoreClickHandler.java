package com.jb.zcamera.store.util;

/**
 * Told when the user taps a store page's failure view to load it again.
 */
public interface StoreClickHandler {

    void onRetry();
}
