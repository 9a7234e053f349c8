package com.jb.zcamera.image;

/**
 * The kinds of media a {@link BitmapBean} holds ({@code mType}).
 */
public class MediaTypes {

    /** A still picture of another format. */
    public static final int IMAGE = 0;
    public static final int JPEG = 1;
    public static final int PNG = 2;
    public static final int GIF = 3;
    public static final int VIDEO = 4;
    /** A short looping video the camera makes. */
    public static final int DYNAMIC_VIDEO = 5;

    /** A picture, still or animated. */
    public static boolean isImage(int type) {
        return type >= IMAGE && type <= GIF;
    }

    /** A picture that does not move. */
    public static boolean isStillImage(int type) {
        return type >= IMAGE && type <= PNG;
    }

    /**
     * A picture a preview shows from its downloaded file rather than as a decoded still, so that
     * it can move: a GIF.
     */
    public static boolean isPhoto(int type) {
        return type == GIF;
    }

    public static boolean isGif(int type) {
        return type == GIF;
    }

    public static boolean isVideo(int type) {
        return type == VIDEO || type == DYNAMIC_VIDEO;
    }
}
