package com.jb.zcamera.image.collage.util;

import android.graphics.Bitmap;

/**
 * Told which magazine template the user picked: its cover, its index among the templates for the
 * picture count, and the page's width over height.
 */
public interface MagazineChangeListener {

    void onMagazineSelected(Bitmap cover, int index, float layoutScale);
}
