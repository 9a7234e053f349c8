package com.jb.zcamera.gallery.util;

import android.net.Uri;
import android.text.TextUtils;

import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.utils.HttpUtil;

import java.io.ByteArrayInputStream;

/**
 * Media addresses and the files the device keeps for them.
 */
public class UrlUtils {

    /**
     * The local file of a media address: a file address or a plain path gives that path; a
     * server address gives the copy kept in the image folder, downloaded first when it is not
     * there and {@code download} is 1. Null when there is no such file. Blocks when it downloads.
     */
    public static String getLocalPath(String url, int download) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String kept = BitmapFileSaver.getExistingFilePath(BitmapFileSaver.getFileName(url));
        if (kept != null || download != 1) {
            return kept;
        }
        byte[] data = HttpUtil.get(url);
        return data == null ? null : BitmapFileSaver.saveToFile(new ByteArrayInputStream(data), url);
    }
}
