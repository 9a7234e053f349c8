package com.jb.zcamera.pip.activity.pip.fragment;

import android.graphics.Bitmap;

/**
 * Told how the making of a PiP background goes.
 */
public interface PipCropListener {

    void onPipCropProgressUpdate(int percent);

    void onPipCropError(Exception exception);

    /** {@code source}: the source code the task was given. */
    void onPipCropFinish(Bitmap bitmap, int source);
}
