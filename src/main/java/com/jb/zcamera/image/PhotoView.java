package com.jb.zcamera.image;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

/**
 * A preview page showing one downloaded photo or GIF, fitted to the page.
 */
public class PhotoView extends GifImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
