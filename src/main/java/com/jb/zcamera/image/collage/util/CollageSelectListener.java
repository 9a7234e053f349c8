package com.jb.zcamera.image.collage.util;

import com.jb.zcamera.image.collage.layout.CollageItem;

/**
 * Told which template, shape or background the user picked in a collage bar.
 */
public interface CollageSelectListener {

    void onTempletSelected(CollageItem item);

    void onRatioSelected(CollageRatioHolder.CollageMode ratio);

    void onBackgroundSelected(BackgroundItem item);
}
