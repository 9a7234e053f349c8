package com.jb.zcamera.image.collage;

import com.jb.zcamera.image.collage.view.CollagePathView;
import com.jb.zcamera.image.collage.view.MagazineChildRectfView;

/**
 * The screen hosting a collage: shows the floating cover of a dragged cell and the cell's pop
 * menu. A classic cell comes as the first view argument, a magazine cell as the second; the other
 * is null. Points are in the collage layout's coordinates.
 */
public interface CollageCoverCallback {

    /** A cell was pressed long: its cover lifts where it is, around the point. */
    void showCollageCover(CollagePathView view, MagazineChildRectfView imageView, float rawX, float rawY);

    /** A cell is dragged from the start: its cover, moved by tranX, tranY, follows the point. */
    void showMoveCover(CollagePathView view, MagazineChildRectfView imageView, float rawX, float rawY,
            float tranX, float tranY);

    void moveCollageCover(float rawX, float rawY);

    /** The drag ended without a swap: the cover goes back. */
    void closeCollageCover();

    /** The drag ended in a swap: the cover goes at once. */
    void closeCollageCoverAndChangBitmap();

    void showPopView(CollagePathView view);

    void showPopView(MagazineChildRectfView imageView);

    void closePopView();
}
