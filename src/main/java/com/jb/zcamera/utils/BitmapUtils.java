package com.jb.zcamera.utils;

import android.graphics.Rect;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Shrinks {@code rect} about its centre to the largest rectangle of aspect {@code ratio}
     * (width / height) that fits in it, e.g. 400x300 at ratio 1 becomes the centred 300x300.
     */
    public static void scaleRect(Rect rect, float ratio) {
        int width = rect.width();
        int height = rect.height();
        if (width > height * ratio) {
            int newWidth = (int) (height * ratio);
            rect.left += (width - newWidth) / 2;
            rect.right = rect.left + newWidth;
        } else {
            int newHeight = (int) (width / ratio);
            rect.top += (height - newHeight) / 2;
            rect.bottom = rect.top + newHeight;
        }
    }

    /** A new rectangle: {@code rect} cut about its centre to aspect {@code ratio} (width / height). */
    public static Rect cropRectToRatio(Rect rect, float ratio) {
        Rect result = new Rect(rect);
        scaleRect(result, ratio);
        return result;
    }
}
