package com.jb.zcamera.gallery.view;

import android.os.Environment;

import java.io.File;

/**
 * Where the private box keeps its files on the shared storage.
 */
public class GalleryPaths {

    /** The private box's folder, hidden from media scanners by its leading dot. */
    public static final String DIR_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + ".privatebox";

    /** The address recovery codes are sent to. */
    public static final String EMAIL_FILE = DIR_PATH + File.separator + ".email";
}
