package com.jb.zcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The editor's picture with a crop window over it. The window is kept in the picture's own
 * pixels; a fixed aspect ratio centres the largest window of that ratio, and
 * {@link #getCroppedImage()} cuts it out of the picture.
 */
public class AnimationCropImageView extends ImageView {

    private final Rect cropRect = new Rect();
    private final Paint overlayPaint = new Paint();
    private boolean overlayVisible = false;
    private int aspectX = 0;
    private int aspectY = 0;

    public AnimationCropImageView(Context context) {
        this(context, null);
    }

    public AnimationCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setStyle(Paint.Style.STROKE);
        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setStrokeWidth(3);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetCropRect();
    }

    /** Shows or hides the crop window. */
    public void setCropOverlayViewVisibility(int visibility) {
        overlayVisible = visibility == VISIBLE;
        invalidate();
    }

    /** Fixes the window to {@code x:y}; 0 for either frees it (the whole picture). */
    public void setFixedAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        resetCropRect();
    }

    /** Sets the crop window in the picture's pixels. */
    public void setCropRect(Rect rect) {
        Bitmap bitmap = getBitmap();
        cropRect.set(rect);
        if (bitmap != null && !cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    public Rect getCropRect() {
        return new Rect(cropRect);
    }

    /** The part of the picture inside the crop window, or the picture itself if that is all of it. */
    public Bitmap getCroppedImage() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || cropRect.isEmpty()) {
            return bitmap;
        }
        if (cropRect.left == 0 && cropRect.top == 0 && cropRect.width() == bitmap.getWidth()
                && cropRect.height() == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    private void resetCropRect() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            cropRect.setEmpty();
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            cropRect.set(0, 0, w, h);
        } else if ((long) w * aspectY > (long) h * aspectX) {
            int cw = h * aspectX / aspectY;
            cropRect.set((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
        } else {
            int ch = w * aspectY / aspectX;
            cropRect.set(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayVisible && !cropRect.isEmpty() && getDrawable() != null) {
            RectF r = new RectF(cropRect);
            getImageMatrix().mapRect(r);
            r.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(r, overlayPaint);
        }
    }
}
