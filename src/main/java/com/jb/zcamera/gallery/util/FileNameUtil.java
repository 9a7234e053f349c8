package com.jb.zcamera.gallery.util;

import android.os.Environment;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Files on the shared storage.
 */
public class FileNameUtil {

    /** The shared storage is mounted and writable. */
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The comment of the zip archive at {@code path}, or null when it has none or is no zip. */
    public static String readComment(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            return zip.getComment();
        } catch (IOException e) {
            return null;
        }
    }
}
