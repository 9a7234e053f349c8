package com.jb.zcamera.gallery.util;

import com.jb.zcamera.image.MediaTypes;

/**
 * Maps MIME types to the gallery's media kinds ({@link MediaTypes}).
 */
public class MimeTypeUtil {

    /** The media kind of {@code mimeType}, or -1 when it is neither picture nor video. */
    public static int getMediaType(String mimeType) {
        if (mimeType == null) {
            return -1;
        }
        String mime = mimeType.toLowerCase();
        if (mime.equals("image/jpeg") || mime.equals("image/jpg")) {
            return MediaTypes.JPEG;
        } else if (mime.equals("image/png")) {
            return MediaTypes.PNG;
        } else if (mime.equals("image/gif")) {
            return MediaTypes.GIF;
        } else if (mime.startsWith("image/")) {
            return MediaTypes.IMAGE;
        } else if (mime.startsWith("video/")) {
            return MediaTypes.VIDEO;
        }
        return -1;
    }

    public static boolean isImage(int type) {
        return MediaTypes.isImage(type);
    }

    public static boolean isVideo(int type) {
        return MediaTypes.isVideo(type);
    }
}
