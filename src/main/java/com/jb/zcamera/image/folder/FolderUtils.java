/*
 * Small file-system helpers built on java.io.File. Deletion works recursively, and the result of a
 * delete is whether the path is gone at the end. copyDirectory walks the source tree with
 * copyFile, carrying on past failed entries and reporting whether every entry was copied.
 */
package com.jb.zcamera.image.folder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Deletes and copies files and folders.
 */
public class FolderUtils {

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A path that does not exist already counts as deleted and returns true.
        return !file.exists() || file.delete();
    }

    /** Deletes {@code dir} with everything under it. */
    public static boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            // The children's results are ignored; if any child stays behind, the folder is not
            // empty, its own delete fails, and false is returned.
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return !dir.exists() || dir.delete();
    }

    /** Deletes the file or folder at {@code path}. */
    public static boolean deletePath(String path) {
        File file = new File(path);
        return file.isDirectory() ? deleteDirectory(file) : deleteFile(path);
    }

    /** Copies what is in folder {@code src} into folder {@code dst}, keeping the tree. */
    public static boolean copyDirectory(String src, String dst) {
        File from = new File(src);
        File to = new File(dst);
        // The destination is created, parents included, when missing; false if it cannot be made
        // or the source is not a folder.
        if (!from.isDirectory() || (!to.isDirectory() && !to.mkdirs())) {
            return false;
        }
        File[] children = from.listFiles();
        if (children == null) {
            return false;
        }
        boolean ok = true;
        // Every entry is tried even after one fails; ok turns false at the first failure and stays
        // false.
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                ok &= copyDirectory(child.getPath(), target.getPath());
            } else {
                ok &= copyFile(child, target);
            }
        }
        return ok;
    }

    private static boolean copyFile(File src, File dst) {
        // Any existing file at dst is overwritten; both streams are closed even when copying
        // fails.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
