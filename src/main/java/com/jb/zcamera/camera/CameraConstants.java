package com.jb.zcamera.camera;

import com.jb.zcamera.camera.collage.Collage;

/**
 * Constants of the camera page.
 */
public class CameraConstants {

    /** The collage the camera starts with: a single shot. */
    public static final Collage DEFAULT_COLLAGE = Collage.of(0);
}
