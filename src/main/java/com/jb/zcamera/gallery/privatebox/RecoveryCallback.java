package com.jb.zcamera.gallery.privatebox;

/**
 * Hears that a recovery code was sent to the private box's e-mail address.
 */
public interface RecoveryCallback {
    void onCodeSent();
}
