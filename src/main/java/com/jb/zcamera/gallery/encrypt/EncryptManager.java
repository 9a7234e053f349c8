package com.jb.zcamera.gallery.encrypt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.jb.zcamera.image.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The private box's files: each is kept AES-encrypted; sharing or printing one works on a
 * decrypted copy in the cache.
 */
public class EncryptManager {

    private static final byte[] KEY = {
            0x3a, 0x71, 0x0c, 0x5e, 0x22, 0x6b, 0x19, 0x48, 0x7d, 0x04, 0x33, 0x56, 0x2f, 0x61, 0x0e, 0x45};
    private static final byte[] IV = new byte[16];

    /** The folder that holds the private box's folders; a restore copies into it. */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

    /** The private box's encrypted files and their database. */
    public static final String DATA_PATH = ROOT_PATH + ".privatedata";

    /** Where a backup is unpacked before it replaces the private data. */
    public static final String TEMP_PATH = ROOT_PATH + ".privatetemp";

    /** Where items moved out of the box go when their first place is gone. */
    private static final String RESTORE_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getPath() + File.separator + "Camera";

    /** Decrypted copies of private items, made for sharing. */
    static final String TEMP_DIR = "private_share";

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    /** Writes {@code src} encrypted to {@code dst}, as the private box keeps it. */
    public static void encryptFile(File src, File dst) throws IOException, GeneralSecurityException {
        try (InputStream in = new CipherInputStream(new FileInputStream(src), cipher(Cipher.ENCRYPT_MODE));
             OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    /**
     * Decrypts the private item at {@code uri} into the cache, named as a picture or a video.
     *
     * @return the decrypted copy, or null when the item cannot be read
     */
    public static File decryptToFile(Context context, Uri uri, boolean isImage) {
        File dir = new File(context.getCacheDir(), TEMP_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String name = uri.getLastPathSegment();
        File out = new File(dir, (name == null ? "private" : name) + (isImage ? ".jpg" : ".mp4"));
        try (InputStream in = new CipherInputStream(context.getContentResolver().openInputStream(uri),
                cipher(Cipher.DECRYPT_MODE));
             OutputStream os = new FileOutputStream(out)) {
            copy(in, os);
            return out;
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }

    /** Whether {@code uri} names a file of the private box. */
    public static boolean isPrivateUri(Uri uri) {
        return uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null
                && uri.getPath().startsWith(DATA_PATH + File.separator);
    }

    /** Moves the picture at {@code path} (gallery item {@code uri}) into the private box. */
    public static void encryptImage(Context context, Uri uri, String path, String name, EncryptListener listener) {
        encrypt(context, uri, path, name, false, listener);
    }

    /** Moves the video at {@code path} (gallery item {@code uri}) into the private box. */
    public static void encryptVideo(Context context, Uri uri, String path, String name, EncryptListener listener) {
        encrypt(context, uri, path, name, true, listener);
    }

    /**
     * Encrypts the file into {@link #DATA_PATH}, records it in the box's database and removes the
     * plain item from the gallery. The listener gets the private item's address, or null.
     */
    private static void encrypt(Context context, Uri uri, String path, String name, boolean isVideo,
                                EncryptListener listener) {
        Uri newUri = null;
        File src = path == null ? null : new File(path);
        File dir = new File(DATA_PATH);
        if (src != null && src.isFile() && (dir.isDirectory() || dir.mkdirs())) {
            File dst = new File(dir, name);
            try {
                encryptFile(src, dst);
                com.jb.zcamera.image.BitmapBean bean = uri == null ? null : ImageUtils.getBitmapBean(context, uri);
                ContentValues values = new ContentValues();
                values.put(EncryptManager2.COLUMN_FILE, dst.getPath());
                values.put(EncryptManager2.COLUMN_SOURCE, src.getPath());
                values.put(EncryptManager2.COLUMN_TYPE, bean != null ? bean.mType
                        : (isVideo ? com.jb.zcamera.image.MediaTypes.VIDEO : com.jb.zcamera.image.MediaTypes.IMAGE));
                values.put(EncryptManager2.COLUMN_DATE, bean != null && bean.mDate > 0 ? bean.mDate : src.lastModified());
                values.put(EncryptManager2.COLUMN_DEGREE, bean != null ? bean.mDegree : 0);
                if (EncryptManager2.getInstance().getDatabase().getWritable()
                        .insert(EncryptManager2.TABLE, null, values) != -1) {
                    ImageUtils.deleteMedia(context, uri, src.getPath());
                    newUri = Uri.fromFile(dst);
                } else {
                    dst.delete();
                }
            } catch (Exception e) {
                new File(dir, name).delete();
            }
        }
        if (listener != null) {
            listener.onFinish(uri, newUri);
        }
    }

    /**
     * Saves an edited private picture straight into the box, encrypted as JPEG at
     * {@code quality} under {@code name}; moving it out later puts it in {@code dir}, named as the
     * app names saved pictures (marked when it was saved without a watermark). The listener gets
     * the private item's address.
     *
     * @return false when it could not be saved
     */
    public static boolean saveEncryptedBitmap(Context context, android.graphics.Bitmap bitmap, int quality,
                                              String dir, String name, boolean noWatermark,
                                              EncryptListener listener) {
        File dataDir = new File(DATA_PATH);
        if (bitmap == null || (!dataDir.isDirectory() && !dataDir.mkdirs())) {
            return false;
        }
        File dst = new File(dataDir, name);
        try (OutputStream out = new javax.crypto.CipherOutputStream(new FileOutputStream(dst),
                cipher(Cipher.ENCRYPT_MODE))) {
            if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("not encoded");
            }
        } catch (Exception e) {
            dst.delete();
            return false;
        }
        String sourceName = "zcamera-" + ImageUtils.formatTime(System.currentTimeMillis()) + ".jpg";
        if (noWatermark) {
            sourceName = com.jb.zcamera.utils.FileUtils.toNoWatermarkFileName(sourceName);
        }
        ContentValues values = new ContentValues();
        values.put(EncryptManager2.COLUMN_FILE, dst.getPath());
        values.put(EncryptManager2.COLUMN_SOURCE, new File(dir, sourceName).getPath());
        values.put(EncryptManager2.COLUMN_TYPE, com.jb.zcamera.image.MediaTypes.IMAGE);
        values.put(EncryptManager2.COLUMN_DATE, System.currentTimeMillis());
        values.put(EncryptManager2.COLUMN_DEGREE, 0);
        if (EncryptManager2.getInstance().getDatabase().getWritable().insert(EncryptManager2.TABLE, null, values) == -1) {
            dst.delete();
            return false;
        }
        if (listener != null) {
            listener.onFinish(null, Uri.fromFile(dst));
        }
        return true;
    }

    /**
     * Moves a picture file the app just made (not yet in the gallery) into the private box under
     * {@code name}; moving it out later puts it in the save folder under its file name. The
     * listener gets the private item's address, or null.
     */
    public static void encryptNewImage(Context context, String path, String name, String mimeType, long size,
                                       int width, int height, int degree, EncryptListener listener) {
        Uri newUri = null;
        File src = new File(path);
        File dir = new File(DATA_PATH);
        if (src.isFile() && (dir.isDirectory() || dir.mkdirs())) {
            File dst = new File(dir, name);
            try {
                encryptFile(src, dst);
                ContentValues values = new ContentValues();
                values.put(EncryptManager2.COLUMN_FILE, dst.getPath());
                values.put(EncryptManager2.COLUMN_SOURCE,
                        new File(com.jb.zcamera.storage.FileUtils.getSaveDirectory(), src.getName()).getPath());
                values.put(EncryptManager2.COLUMN_TYPE, mimeType != null && mimeType.endsWith("gif")
                        ? com.jb.zcamera.image.MediaTypes.GIF : com.jb.zcamera.image.MediaTypes.IMAGE);
                values.put(EncryptManager2.COLUMN_DATE, System.currentTimeMillis());
                values.put(EncryptManager2.COLUMN_DEGREE, degree);
                if (EncryptManager2.getInstance().getDatabase().getWritable()
                        .insert(EncryptManager2.TABLE, null, values) != -1) {
                    src.delete();
                    newUri = Uri.fromFile(dst);
                } else {
                    dst.delete();
                }
            } catch (Exception e) {
                new File(dir, name).delete();
            }
        }
        if (listener != null) {
            listener.onFinish(null, newUri);
        }
    }

    public static void decryptImage(Context context, Uri uri, EncryptListener listener) {
        decrypt(context, uri, listener);
    }

    public static void decryptVideo(Context context, Uri uri, EncryptListener listener) {
        decrypt(context, uri, listener);
    }

    /**
     * Writes the private item back to its first place (or the camera folder), adds it to the
     * gallery and removes it from the box. The listener gets the gallery file's address, or null.
     */
    private static void decrypt(Context context, Uri uri, EncryptListener listener) {
        Uri newUri = null;
        SQLiteDatabase db = EncryptManager2.getInstance().getDatabase().getWritable();
        String file = uri == null ? null : uri.getPath();
        String source = null;
        if (file != null) {
            Cursor cursor = db.query(EncryptManager2.TABLE, new String[]{EncryptManager2.COLUMN_SOURCE},
                    EncryptManager2.COLUMN_FILE + "=?", new String[]{file}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    source = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (source != null) {
            File dst = new File(source);
            if (dst.exists() || (!dst.getParentFile().isDirectory() && !dst.getParentFile().mkdirs())) {
                File dir = new File(RESTORE_DIR);
                dir.mkdirs();
                dst = new File(dir, System.currentTimeMillis() + "_" + dst.getName());
            }
            try (InputStream in = new CipherInputStream(new FileInputStream(file), cipher(Cipher.DECRYPT_MODE));
                 OutputStream out = new FileOutputStream(dst)) {
                copy(in, out);
                db.delete(EncryptManager2.TABLE, EncryptManager2.COLUMN_FILE + "=?", new String[]{file});
                new File(file).delete();
                MediaScannerConnection.scanFile(context, new String[]{dst.getPath()}, null, null);
                newUri = Uri.fromFile(dst);
            } catch (Exception e) {
                dst.delete();
            }
        }
        if (listener != null) {
            listener.onFinish(uri, newUri);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
