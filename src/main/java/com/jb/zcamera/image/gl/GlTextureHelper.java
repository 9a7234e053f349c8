package com.jb.zcamera.image.gl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the still-picture pages of a preview and frees the pictures of pages far from the current
 * one. (It stands for the helper that shares OpenGL textures between pages.)
 */
public class GlTextureHelper {

    /** Pages further than this from the current page lose their picture. */
    private static final int KEEP_DISTANCE = 1;

    public GlTextureHelper(Activity activity) {
    }

    /** A new still-picture page. */
    public TiledBitmapView obtainTiledView(Activity activity) {
        return new TiledBitmapView(activity);
    }

    /**
     * Frees the pictures of the container's still-picture pages that are more than one page away
     * from the current one.
     */
    public void recycleInvisible(ViewGroup container, int current) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TiledBitmapView) {
                TiledBitmapView page = (TiledBitmapView) child;
                if (page.getPosition() >= 0 && Math.abs(page.getPosition() - current) > KEEP_DISTANCE) {
                    page.getImageView().recycle();
                }
            }
        }
    }
}
