package com.jb.zcamera.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts other apps' screens.
 */
public class ActivityUtil {

    /** The request code of a picture picked from the gallery. */
    public static final int REQUEST_GALLERY = 3021;

    /** Lets the user pick a picture; the result comes with {@link #REQUEST_GALLERY}. */
    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }
}
