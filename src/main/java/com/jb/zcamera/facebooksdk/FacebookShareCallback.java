package com.jb.zcamera.facebooksdk;

/**
 * Outcome of a Facebook link share or video upload made through {@link FacebookShareHelper}.
 */
public interface FacebookShareCallback {

    void onShareSuccess();

    void onShareFailed();
}
