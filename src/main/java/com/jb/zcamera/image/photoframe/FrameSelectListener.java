package com.jb.zcamera.image.photoframe;

import android.graphics.drawable.Drawable;

/**
 * Told of the frame the user picked in the frame bar.
 */
public interface FrameSelectListener {

    void onFrameSelected(Drawable frame);
}
