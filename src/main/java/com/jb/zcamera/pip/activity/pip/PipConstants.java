package com.jb.zcamera.pip.activity.pip;

/**
 * Keys of the PiP screens.
 */
public class PipConstants {

    /** The PiP camera's shot, kept in {@link PipBitmapCache} for the PiP editor. */
    public static final String FORE_BITMAP_KEY = "pip_fore_bitmap";
}
