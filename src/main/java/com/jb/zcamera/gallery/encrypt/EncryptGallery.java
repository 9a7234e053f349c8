package com.jb.zcamera.gallery.encrypt;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.image.folder.FolderUtils;

import java.io.File;

/**
 * The private box as the camera sees it: when the camera comes back, the decrypted copies made
 * to share private items are removed, so no private picture stays readable outside the box.
 */
public class EncryptGallery {

    private static EncryptGallery sInstance;

    public static synchronized EncryptGallery getInstance() {
        if (sInstance == null) {
            sInstance = new EncryptGallery();
        }
        return sInstance;
    }

    public void refresh() {
        File dir = new File(CameraApp.getApplication().getCacheDir(), EncryptManager.TEMP_DIR);
        if (dir.isDirectory()) {
            FolderUtils.deleteDirectory(dir);
        }
    }
}
