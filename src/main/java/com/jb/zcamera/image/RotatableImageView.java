package com.jb.zcamera.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A preview page showing a picture loaded from an address.
 */
public class RotatableImageView extends ImageView {

    public RotatableImageView(Context context) {
        super(context);
    }

    public RotatableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
