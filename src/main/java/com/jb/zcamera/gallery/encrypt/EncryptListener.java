package com.jb.zcamera.gallery.encrypt;

import android.net.Uri;

/**
 * Told when an item was moved into or out of the private box; {@code newUri} is null on failure.
 */
public interface EncryptListener {

    void onFinish(Uri oldUri, Uri newUri);
}
