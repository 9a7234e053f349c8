package com.jb.zcamera.image.collage.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * A solid colour background.
 */
public class ColorBackground implements BackgroundItem {

    private final int color;

    public ColorBackground(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** A new drawable of the colour, for the collage to own. */
    public ColorDrawable getColorDrawable() {
        return new ColorDrawable(color);
    }

    @Override
    public Drawable getDrawable(Context context) {
        return getColorDrawable();
    }
}
