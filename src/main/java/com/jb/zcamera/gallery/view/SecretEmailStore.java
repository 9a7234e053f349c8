/*
 * Writes and reads the recovery address as UTF-8 text in a single file, and each save replaces the
 * old contents.
 */
package com.jb.zcamera.gallery.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the private box's recovery address in its hidden file.
 */
public class SecretEmailStore {

    public static boolean saveEmail(String email, String path) {
        File file = new File(path);
        // Creates the hidden folder on first save.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(email.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            // Any write error yields false.
            return false;
        } finally {
            close(out);
        }
    }

    /** The saved address, or null if there is none. */
    public static String readEmail(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized to the file's length; the loop keeps reading because one read
            // may return fewer bytes.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the file ends early, only the bytes actually read are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * A failing close is ignored, so it cannot change the result already returned.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
