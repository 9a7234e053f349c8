package com.jb.zcamera.utils;

import com.jb.zcamera.gallery.common.GalleryActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs folders into one zip archive and unpacks it again: the gallery's backup and restore of
 * the private box. Entries are named from each folder's parent, so unpacking recreates the
 * folders themselves. Every file counts one step on the progress counter.
 */
public class FileCopyUtil {

    /**
     * Packs the folders {@code dirs} (missing ones are skipped) into {@code destPath}, with
     * {@code comment} as the archive comment.
     */
    public static boolean pack(String[] dirs, String destPath, GalleryActivity.ProgressCounter counter,
            String comment) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            for (String dir : dirs) {
                File folder = new File(dir);
                if (folder.isDirectory()) {
                    packFile(out, folder, folder.getName(), counter);
                }
            }
            out.setComment(comment);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void packFile(ZipOutputStream out, File file, String name,
            GalleryActivity.ProgressCounter counter) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    packFile(out, child, name + "/" + child.getName(), counter);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
        if (counter != null) {
            counter.increment();
        }
    }

    /** Unpacks the archive {@code zipPath} into the folder {@code destDir}. */
    public static boolean unpack(String zipPath, String destDir, GalleryActivity.ProgressCounter counter) {
        File root = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            String rootPath = root.getCanonicalPath();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
                if (counter != null) {
                    counter.increment();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
