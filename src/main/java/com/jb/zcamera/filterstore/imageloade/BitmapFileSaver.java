package com.jb.zcamera.filterstore.imageloade;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jb.zcamera.CameraApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the app's own pictures: photos taken or picked for the community, downloaded images,
 * filter packages. Everything lives in the app's external files folder.
 */
public class BitmapFileSaver {

    private static int sCounter;

    private static String folder(String name) {
        File root = CameraApp.getApplication().getExternalFilesDir(null);
        if (root == null) {
            root = CameraApp.getApplication().getFilesDir();
        }
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The folder of saved and temporary images, ending with a separator. */
    public static String getImageDirectory() {
        return folder("image");
    }

    /** The file a picture made for sharing is written to before it is shared. */
    public static String getShareImagePath() {
        return getImageDirectory() + "share.png";
    }

    /** The folder of downloaded filter packages (zip files), ending with a separator. */
    public static String getFilterRootPath() {
        return folder("filter");
    }

    /** A new JPEG file name, different at each call. */
    public static synchronized String generateFileName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "IMG_" + time + "_" + (sCounter++) + ".jpg";
    }

    /** The name of the file a cropped picture is written to. */
    public static String getOutputFileName() {
        return "clip_" + generateFileName();
    }

    /** The file name under which the content of {@code url} is kept. */
    public static String getFileName(String url) {
        return "url_" + Integer.toHexString(url.hashCode()) + "_" + url.length();
    }

    /** The full path of {@code name} in the image folder, or null when no such file is there. */
    public static String getExistingFilePath(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(getImageDirectory(), name);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    /** Writes the bitmap as a JPEG into the image folder; its path, or null when it fails. */
    public static String save(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = new File(getImageDirectory(), generateFileName());
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * Writes a still of the picture or video file at {@code path} (a video gives its first frame)
     * as a new JPEG into the image folder; its path, or null when the file cannot be read.
     */
    public static String save(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            bitmap = android.media.ThumbnailUtils.createVideoThumbnail(path,
                    android.provider.MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return save(bitmap);
    }

    public static String saveBitmap(Bitmap bitmap) {
        return save(bitmap);
    }

    /** Copies the stream into the file kept for {@code url}; its path, or null when it fails. */
    public static String saveToFile(InputStream in, String url) {
        File file = new File(getImageDirectory(), getFileName(url));
        File part = new File(file.getPath() + ".part");
        OutputStream out = null;
        try {
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            return part.renameTo(file) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            part.delete();
            return null;
        } finally {
            close(out);
            close(in);
        }
    }

    /** Deletes a file; true when it is gone. */
    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static boolean removeFile(String path) {
        return delete(path);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
