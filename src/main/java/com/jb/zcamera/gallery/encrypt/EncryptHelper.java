package com.jb.zcamera.gallery.encrypt;

import android.net.Uri;

import com.jb.zcamera.CameraApp;

import java.io.File;

/**
 * Makes private items readable by code that only knows their address.
 */
public class EncryptHelper {

    /**
     * When {@code uri} is a private-box item, puts its decrypted copy in the cache so that the
     * picture can be read; other addresses are left alone.
     */
    public static File prepareUri(String uri) {
        Uri parsed = Uri.parse(uri);
        if (!EncryptManager.isPrivateUri(parsed)) {
            return null;
        }
        return EncryptManager.decryptToFile(CameraApp.getApplication(), parsed, true);
    }
}
