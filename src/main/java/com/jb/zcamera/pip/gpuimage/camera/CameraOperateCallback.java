package com.jb.zcamera.pip.gpuimage.camera;

/**
 * Told what the camera view did: a setting the camera refused, a switch of camera, a shot with
 * the front camera (the screen may have to light the face), the preview's frame rate, and a
 * downward swipe on the preview.
 */
public interface CameraOperateCallback {

    void onParametersError();

    void onSwitchCamera();

    /** {@code value}: the shot needs light from the screen if the place is dark. */
    void showOverlayIfDark(boolean value);

    void onFpsChange(int value);

    void onDismissRequested();
}
