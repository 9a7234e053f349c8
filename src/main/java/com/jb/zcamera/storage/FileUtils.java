package com.jb.zcamera.storage;

import java.io.File;

/**
 * Files of the app's pictures and videos.
 */
public class FileUtils {

    /** The name a dynamic photo (a short looping video made by the camera) starts with. */
    public static final String DYNAMIC_PREFIX = "DYNAMIC_";

    /** Hears where a picture was saved; result 1 when it was, 0 when not. */
    public interface SaveCallback {
        void onSaveResult(String imagePath, android.net.Uri uri, int result);
    }

    /** The folder the user chose for saved pictures. */
    public static String getSaveDirectory() {
        return com.jb.zcamera.camera.CameraFeatures.getSavePath();
    }

    /** Whether the file at {@code path} is a dynamic photo, told by its name. */
    public static boolean isDynamicFile(String path) {
        return path != null && new File(path).getName().startsWith(DYNAMIC_PREFIX);
    }
}
