package com.jb.zcamera.image.photoframe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The picture in its frame: the picture fills the view and the frame, set as the background, is
 * drawn over it.
 */
public class PhotoFrameView extends View {

    private Drawable srcImage;

    public PhotoFrameView(Context context) {
        super(context);
    }

    public PhotoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSrcImage(Drawable drawable) {
        srcImage = drawable;
        invalidate();
    }

    /** Takes the frame off. */
    public void reset() {
        setBackgroundDrawable(null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (srcImage != null) {
            srcImage.setBounds(0, 0, getWidth(), getHeight());
            srcImage.draw(canvas);
        }
        super.draw(canvas);
    }

    /** The picture at its own size with {@code frame} drawn over it; null without a picture. */
    public Bitmap getDestBitmap(Drawable frame) {
        if (srcImage == null || srcImage.getIntrinsicWidth() <= 0 || srcImage.getIntrinsicHeight() <= 0) {
            return null;
        }
        int width = srcImage.getIntrinsicWidth();
        int height = srcImage.getIntrinsicHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect srcBounds = srcImage.copyBounds();
        srcImage.setBounds(0, 0, width, height);
        srcImage.draw(canvas);
        srcImage.setBounds(srcBounds);
        if (frame != null) {
            Rect frameBounds = frame.copyBounds();
            frame.setBounds(0, 0, width, height);
            frame.draw(canvas);
            frame.setBounds(frameBounds);
        }
        return result;
    }
}
