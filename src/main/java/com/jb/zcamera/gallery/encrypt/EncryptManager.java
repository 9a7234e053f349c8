package com.jb.zcamera.gallery.encrypt;

import android.content.Context;
import android.net.Uri;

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

    /** Decrypted copies of private items, made for sharing. */
    private static final String TEMP_DIR = "private_share";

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

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
