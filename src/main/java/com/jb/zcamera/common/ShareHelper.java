package com.jb.zcamera.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Shares a picture through the apps that take one.
 */
public class ShareHelper {
    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /** Offers the picture, with an optional text, to the apps that can share it. */
    public void share(View anchor, Uri imageUri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Back while sharing: the system's chooser handles its own back key, so nothing is left here. */
    public boolean handleBackKey() {
        return false;
    }
}
