package com.jb.zcamera.image;

import android.content.Context;

/**
 * A preview page showing a picture (or a GIF) under its thumbnail.
 */
public class BitmapImageView extends PreviewPageView {

    private final PhotoViewer imageView;

    public BitmapImageView(Context context) {
        super(context);
        imageView = new PhotoViewer(context);
        setContent(imageView);
    }

    public PhotoViewer getImageView() {
        return imageView;
    }
}
