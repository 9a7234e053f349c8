package com.jb.zcamera.gallery.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The gallery's thumbnails by file path: the recent ones in memory, all of them as small JPEG
 * files in a cache folder, so a preview can show one at once.
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> memory;
    private final File diskDir;

    public BitmapCache(File diskDir, int maxBytes) {
        this.diskDir = diskDir;
        memory = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** The thumbnail of {@code path} held in memory, or null. */
    public Bitmap get(String path) {
        return path == null ? null : memory.get(path);
    }

    /** Keeps the thumbnail of {@code path} in memory, and on disk when {@code onDisk}. */
    public void put(String path, Bitmap bitmap, boolean onDisk) {
        if (path == null || bitmap == null) {
            return;
        }
        memory.put(path, bitmap);
        if (onDisk && (diskDir.isDirectory() || diskDir.mkdirs())) {
            File file = diskFile(path);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            } catch (Exception e) {
                file.delete();
            }
        }
    }

    /** The thumbnail of {@code path} kept on disk, now also in memory; null when there is none. */
    public Bitmap getFromDisk(String path) {
        if (path == null) {
            return null;
        }
        File file = diskFile(path);
        Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            memory.put(path, bitmap);
        }
        return bitmap;
    }

    private File diskFile(String path) {
        return new File(diskDir, Integer.toHexString(path.hashCode()) + "_" + path.length() + ".jpg");
    }
}
