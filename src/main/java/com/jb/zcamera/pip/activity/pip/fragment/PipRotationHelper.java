/*
 * Finds the mounting angle of the first camera with the wanted facing, falling back to 270 for
 * front or 90 for back when there is none. It combines that angle with the display's rotation into
 * the degrees a picture must turn to stand upright.
 */
package com.jb.zcamera.pip.activity.pip.fragment;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * How far a camera's picture must turn to stand upright on the screen as it is held.
 */
public class PipRotationHelper {

    public static int getRotation(Activity activity, boolean frontFacing) {
        int facing = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int orientation = frontFacing ? 270 : 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                orientation = info.orientation;
                break;
            }
        }
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        // Front adds the display angle and back subtracts it. A back camera at 90 on a display
        // turned 90 gives (90 - 90 + 360) % 360 = 0; a front one at 270 gives (270 + 90) % 360 =
        // 0.
        return frontFacing ? (orientation + degrees) % 360 : (orientation - degrees + 360) % 360;
    }
}
