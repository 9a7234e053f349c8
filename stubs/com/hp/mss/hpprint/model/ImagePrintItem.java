package com.hp.mss.hpprint.model;

import com.hp.mss.hpprint.model.asset.ImageAsset;

/**
 * Stand-in for the HP print SDK's print item: a picture and how it fills the page.
 */
public class ImagePrintItem {

    public enum ScaleType {
        CENTER_CROP
    }

    public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

    private final ScaleType scaleType;
    private final ImageAsset asset;

    public ImagePrintItem(ScaleType scaleType, ImageAsset asset) {
        this.scaleType = scaleType;
        this.asset = asset;
    }

    public ImageAsset getAsset() {
        return asset;
    }
}
