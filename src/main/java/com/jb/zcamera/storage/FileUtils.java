package com.jb.zcamera.storage;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Files of the app's pictures and videos.
 */
public class FileUtils {

    /** The name a dynamic photo (a short looping video made by the camera) starts with. */
    public static final String DYNAMIC_PREFIX = "DYNAMIC_";

    /** Whether the file at {@code path} is a dynamic photo, told by its name. */
    public static boolean isDynamicFile(String path) {
        return path != null && new File(path).getName().startsWith(DYNAMIC_PREFIX);
    }

    /** The folder the app saves its pictures in, made if missing. */
    public static String getSaveDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Told where a picture was saved, its media URI and its rotation. */
    public interface SaveCallback {
        void onSaved(String path, Uri uri, int orientation);
    }
}
