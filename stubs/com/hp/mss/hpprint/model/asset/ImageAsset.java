package com.hp.mss.hpprint.model.asset;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the HP print SDK's picture to print, with its printed size.
 */
public class ImageAsset {

    public enum MeasurementUnits {
        INCHES
    }

    private final Bitmap bitmap;
    private final MeasurementUnits units;
    private final float width;
    private final float height;

    public ImageAsset(Context context, Bitmap bitmap, MeasurementUnits units, float width, float height) {
        this.bitmap = bitmap;
        this.units = units;
        this.width = width;
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
