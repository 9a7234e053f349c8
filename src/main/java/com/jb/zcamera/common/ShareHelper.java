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
    private boolean sharing;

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

    /**
     * Offers the picture to the apps that can share it; the callback is told at once that the
     * sheet was handed over (the system gives no answer about what the user did with it).
     */
    public void shareImage(View anchor, Uri imageUri, com.jb.zcamera.share.ShareCallback callback) {
        sharing = true;
        share(anchor, imageUri, null);
        if (callback != null) {
            callback.onShareFinished();
        }
    }

    /** True from a share until the user comes back to the screen. */
    public boolean isSharing() {
        return sharing;
    }

    public void resetShare() {
        sharing = false;
    }

    /** Back while sharing: the system's chooser handles its own back key, so nothing is left here. */
    public boolean handleBackKey() {
        return false;
    }
}
