package com.jb.zcamera.storage;

import android.content.Context;

import java.io.File;

/**
 * The editor's name for {@link FileUtils}' save folder and save callback, plus the folder of
 * the temporary picture a publish hands on.
 */
public class StorageUtils extends FileUtils {

    /** The folder the app saves its pictures in. */
    public static String getSaveDirPath() {
        return getSaveDirectory();
    }

    /** The app's own folder for the picture being published, made if missing. */
    public static File getPublishTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "publish");
        dir.mkdirs();
        return dir;
    }
}
