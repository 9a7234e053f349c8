package com.jb.zcamera.gallery.view;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The private box keeps only a hash of its PIN; a typed PIN is checked against that hash.
 */
public class PasswordHasher {

    public static byte[] hash(String password) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The typed PIN hashes to the stored hash; nothing matches a missing hash. */
    public static boolean matches(String password, byte[] storedHash) {
        return password != null && storedHash != null && MessageDigest.isEqual(hash(password), storedHash);
    }
}
