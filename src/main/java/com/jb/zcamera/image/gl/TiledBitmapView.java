package com.jb.zcamera.image.gl;

import android.content.Context;

import com.jb.zcamera.image.PreviewPageView;

/**
 * A preview page for a still picture, drawn by a {@link TileImageView} under its thumbnail.
 */
public class TiledBitmapView extends PreviewPageView {

    private final TileImageView imageView;

    public TiledBitmapView(Context context) {
        super(context);
        imageView = new TileImageView(context);
        setContent(imageView);
    }

    public TileImageView getImageView() {
        return imageView;
    }

    /** Lets go of the picture and shows the thumbnail layer again, for reuse. */
    public void recycle() {
        imageView.recycle();
        getDisplayView().setVisibility(VISIBLE);
        setPosition(-1);
    }
}
