package com.jb.zcamera.share;

/**
 * Told when the user has left the share sheet a picture was offered in.
 */
public interface ShareCallback {
    void onShareFinished();
}
