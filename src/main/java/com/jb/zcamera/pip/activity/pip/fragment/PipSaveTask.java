/*
 * Compresses a bitmap to JPEG at quality 95 into the file at path, then tells the listener, if
 * there is one, whether that worked.
 */
package com.jb.zcamera.pip.activity.pip.fragment;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a PiP picture as a JPEG, on the caller's thread.
 */
public class PipSaveTask {

    public void save(Bitmap bitmap, String path, Context context, ProcessResultListener listener) {
        boolean saved;
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A file that cannot be opened or written counts as a failure, as does compress
            // returning false.
            saved = false;
        }
        if (listener != null) {
            if (saved) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        }
    }
}
