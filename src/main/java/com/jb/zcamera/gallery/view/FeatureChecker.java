package com.jb.zcamera.gallery.view;

import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.privatebox.PasswordRecord;

/**
 * The private box's PIN switch: on while a PIN is saved and turned on.
 */
public class FeatureChecker {

    public static boolean isEnabled() {
        PasswordRecord record = EncryptManager2.getInstance().getPasswordRecord();
        return record != null && record.isEnabled();
    }
}
