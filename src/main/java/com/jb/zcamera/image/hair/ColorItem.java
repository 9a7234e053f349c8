/*
 * Wraps one ARGB colour value so a colour list can give it out both as the raw int and as a flat
 * swatch drawable.
 */
package com.jb.zcamera.image.hair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.jb.zcamera.image.collage.util.BackgroundItem;

/**
 * A hair colour of the list.
 */
public class ColorItem implements BackgroundItem {

    private final int color;

    public ColorItem(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public Drawable getDrawable(Context context) {
        // Makes a new ColorDrawable on each call; the context is not used.
        return new ColorDrawable(color);
    }
}
