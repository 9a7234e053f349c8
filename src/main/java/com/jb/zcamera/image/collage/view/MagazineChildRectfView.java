package com.jb.zcamera.image.collage.view;

import android.content.Context;

/**
 * One cell of a magazine collage: a rectangle of the page, with square corners.
 */
public class MagazineChildRectfView extends CollagePathView {

    public MagazineChildRectfView(Context context) {
        super(context);
    }
}
