package com.jb.zcamera.community.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jb.zcamera.CameraApp;

/**
 * Chooses between a picture's thumbnail and its full size: off Wi-Fi the community loads
 * thumbnails, which the server makes when the address carries the thumbnail suffix.
 */
public class NetworkUtil {

    /** The width of a thumbnail asked for with width 0. */
    private static final int DEFAULT_THUMBNAIL_WIDTH = 480;

    /** True when the device is online through anything but Wi-Fi. */
    public static boolean shouldUseThumbnail() {
        ConnectivityManager manager = (ConnectivityManager) CameraApp.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /** The suffix that asks for a thumbnail of this width (0: the default width). */
    public static String getThumbnailSuffix(int width) {
        return "?thumbnail=" + (width > 0 ? width : DEFAULT_THUMBNAIL_WIDTH);
    }
}
