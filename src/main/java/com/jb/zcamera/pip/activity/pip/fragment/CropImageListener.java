package com.jb.zcamera.pip.activity.pip.fragment;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Told of pictures loaded for PiP: when the load starts and the bitmaps it gave.
 */
public interface CropImageListener {

    void cropImageStarted(int source);

    void cropImageDidProcessed(ArrayList<Bitmap> results, int source);
}
