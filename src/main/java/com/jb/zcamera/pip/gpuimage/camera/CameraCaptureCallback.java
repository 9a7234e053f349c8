package com.jb.zcamera.pip.gpuimage.camera;

/**
 * Told of the camera's shot and of its failures.
 */
public interface CameraCaptureCallback {

    /** The shot as the camera gave it (JPEG). */
    void onPictureTaken(byte[] data);

    void onError(String description, Exception e);
}
