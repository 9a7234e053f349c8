package com.jb.zcamera.storage;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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

    /** Kinds of output {@link #getOutputFile} makes a file for. */
    public static final int OUTPUT_IMAGE = 1;
    public static final int OUTPUT_VIDEO = 2;
    public static final int OUTPUT_GIF = 4;

    public static String getGifMimeType() {
        return "image/gif";
    }

    /**
     * A new file in the app's work folder for an output of the given kind (OUTPUT_*), named as
     * the app names its pictures; it is copied to the gallery once complete.
     */
    public static File getOutputFile(Context context, int type) {
        File dir = new File(context.getCacheDir(), "output");
        dir.mkdirs();
        String ext = type == OUTPUT_GIF ? ".gif" : type == OUTPUT_VIDEO ? ".mp4" : ".jpg";
        return new File(dir, "zcamera-" + com.jb.zcamera.image.ImageUtils.formatTime(System.currentTimeMillis()) + ext);
    }

    /**
     * Copies {@code file} into the save folder under its own name (its extension taken from
     * {@code mimeType} when it has none).
     *
     * @return the copy, or null when it could not be written
     */
    public static File copyToGallery(Context context, File file, String mimeType) {
        String name = file.getName();
        if (name.indexOf('.') < 0 && mimeType != null && mimeType.indexOf('/') > 0) {
            name = name + "." + mimeType.substring(mimeType.indexOf('/') + 1);
        }
        File dst = new File(getSaveDirectory(), name);
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return dst;
        } catch (Exception e) {
            dst.delete();
            return null;
        }
    }

    /**
     * Adds the picture file at {@code path} to the media store.
     *
     * @return its media URI, or null when the store refused it
     */
    public static Uri insertMediaStore(Context context, String name, String mimeType, long dateTaken,
                                       Location location, int orientation, int size, String path,
                                       int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, name);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.SIZE, size);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        try {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
