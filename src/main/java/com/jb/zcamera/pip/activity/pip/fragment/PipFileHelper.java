package com.jb.zcamera.pip.activity.pip.fragment;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files of PiP pictures: a shot on its way to the PiP editor goes to the app's cache, a saved
 * picture to the camera folder as {@code zcamera-<time>.jpg}.
 */
public class PipFileHelper {

    public static File createImageFile(boolean temporary, Context context) throws IOException {
        File dir = temporary ? new File(context.getCacheDir(), "pip")
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "zcamera-" + System.currentTimeMillis() + ".jpg");
        if (!file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }
}
