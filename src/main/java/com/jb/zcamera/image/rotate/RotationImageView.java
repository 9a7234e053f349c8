package com.jb.zcamera.image.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The editor's picture while the rotate tool is open: turns by quarter turns and flips, shows
 * the result, and {@link #getCurrentBitmap()} draws it into a new bitmap.
 */
public class RotationImageView extends ImageView {

    private int degree = 0;
    private boolean flipH = false;
    private boolean flipV = false;

    public RotationImageView(Context context) {
        this(context, null);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns a quarter to the right ({@code clockwise}) or to the left. */
    public void rotate(boolean clockwise) {
        degree = (degree + (clockwise ? 90 : 270)) % 360;
        updateView();
    }

    public void flipHorizontal() {
        flipH = !flipH;
        updateView();
    }

    public void flipVertical() {
        flipV = !flipV;
        updateView();
    }

    /** Back to the picture as it came. */
    public void restore() {
        degree = 0;
        flipH = false;
        flipV = false;
        updateView();
    }

    private Matrix buildMatrix() {
        Matrix matrix = new Matrix();
        matrix.postScale(flipH ? -1 : 1, flipV ? -1 : 1);
        matrix.postRotate(degree);
        return matrix;
    }

    private void updateView() {
        setRotation(degree);
        setScaleX(flipH ? -1 : 1);
        setScaleY(flipV ? -1 : 1);
    }

    /** The picture turned and flipped, or the picture itself when nothing changed. */
    public Bitmap getCurrentBitmap() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (degree == 0 && !flipH && !flipV) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), buildMatrix(), true);
    }
}
