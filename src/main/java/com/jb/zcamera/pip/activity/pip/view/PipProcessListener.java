package com.jb.zcamera.pip.activity.pip.view;

import android.graphics.Bitmap;

/**
 * The owner of a {@link PipProcessView}: told of the composed picture, a failed save, and the
 * user leaving.
 */
public interface PipProcessListener {

    void onSaveFinished(Bitmap bitmap);

    void onSaveFailed();

    void onExit();
}
