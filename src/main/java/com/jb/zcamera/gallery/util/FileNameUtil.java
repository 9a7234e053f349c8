package com.jb.zcamera.gallery.util;

import android.os.Environment;

/**
 * Files on the shared storage.
 */
public class FileNameUtil {

    /** The shared storage is mounted and writable. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
