package com.jb.zcamera.gallery.common;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.image.folder.FolderUtils;

import java.io.File;

/**
 * What the gallery holds while it is open; released when the gallery closes.
 */
public class GalleryController {

    private static GalleryController sInstance;

    public static synchronized GalleryController getInstance() {
        if (sInstance == null) {
            sInstance = new GalleryController();
        }
        return sInstance;
    }

    /** Removes the decrypted copies of private items made while the gallery was open. */
    public void release() {
        FolderUtils.deleteDirectory(new File(CameraApp.getApplication().getCacheDir(), "private_share"));
    }
}
