package com.jb.zcamera.utils;

import android.graphics.RectF;
import android.view.View;

/**
 * Rectangles of views.
 */
public class RectUtils {

    /** The view's rectangle in its parent. */
    public static RectF getViewRect(View view) {
        return new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** The view's rectangle on the screen. */
    public static RectF getRectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
