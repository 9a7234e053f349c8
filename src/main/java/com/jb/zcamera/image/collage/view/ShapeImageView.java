/*
 * Draws the ImageView's picture masked by a shape drawable stretched to the view's size, using two
 * offscreen layers and DST_IN compositing. With no shape it draws like a plain ImageView.
 */
package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to a shape: only where the shape drawable is opaque does the picture show.
 */
public class ShapeImageView extends ImageView {

    private Drawable shape;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps what is already drawn only where the incoming layer is opaque, scaling its
        // alpha by the mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /** The shape, from a drawable resource. */
    public void setShapeResouce(int resId) {
        setShapeDrawable(getResources().getDrawable(resId));
    }

    public void setShapeDrawable(Drawable drawable) {
        shape = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape == null) {
            super.onDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // The shape gets its own layer so that, on restore, that layer is composited through
        // maskPaint onto the picture's layer. The mask must be restored before the outer layer for
        // it to cut the picture.
        int mask = canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        shape.setBounds(0, 0, getWidth(), getHeight());
        shape.draw(canvas);
        canvas.restoreToCount(mask);
        canvas.restoreToCount(layer);
    }
}
