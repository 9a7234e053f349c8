package com.jb.zcamera.ui.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A gallery of pictures in a row, one centred and its neighbours at the sides, moved by flinging.
 */
@SuppressWarnings("deprecation")
public class TwoWayGallery extends Gallery {

    public TwoWayGallery(Context context) {
        super(context);
    }

    public TwoWayGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The size of one picture of the gallery. */
    public static class GalleryLayoutParams extends Gallery.LayoutParams {

        public GalleryLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
