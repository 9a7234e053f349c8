package com.jb.zcamera.image.shareimage;

import java.io.File;

/**
 * Given a file made ready in the background (a private item decrypted for sharing), or null.
 */
public interface FileCallback {

    void onFileReady(File file);
}
