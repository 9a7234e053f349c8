/*
 * Draws the network picture into an offscreen layer, then composites the shape onto it with
 * DST_IN. Only pixels where the shape is opaque survive. Without a shape, the picture is drawn
 * unchanged.
 */
package com.jb.zcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;

/**
 * A picture from a URL cut to a shape: only what lies under the shape drawable is drawn.
 */
public class ShapeUrlImageView extends KPNetworkImageView {

    private final Paint maskPaint = new Paint();
    private Drawable shape;

    public ShapeUrlImageView(Context context) {
        super(context);
        // DST_IN keeps what is already drawn only where the incoming shape has alpha, scaling it
        // by that alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public ShapeUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setShapeResouce(int resId) {
        shape = getResources().getDrawable(resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No shape has been set, so nothing is masked.
        if (shape == null) {
            super.onDraw(canvas);
            return;
        }
        // The first layer isolates the picture, so the mask only cuts into the picture and not
        // into whatever lies behind the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // The second layer collects the shape. When it is restored, it merges into the first layer
        // through maskPaint's DST_IN.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        shape.setBounds(0, 0, getWidth(), getHeight());
        shape.draw(canvas);
        // Pops both layers in order, masking the picture and then drawing the result onto the real
        // canvas.
        canvas.restoreToCount(layer);
    }
}
