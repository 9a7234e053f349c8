package com.jb.zcamera.image.edit;

/**
 * What the editor does when a tool's result is confirmed or dropped.
 */
public interface EditCallback {

    /** The tool's pending result becomes the current picture. */
    void onConfirm();

    /** The tool's pending result is dropped and the current picture shown again. */
    void onCancel();
}
