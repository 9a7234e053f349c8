/*
 * Draws a colour circle with a faint copy of it at alpha 0x40 stacked right beneath, as its
 * reflection.
 */
package com.jb.zcamera.ui.coverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.jb.zcamera.image.compose.CircleColorView;

/**
 * An item of the colour cover flow: a colour swatch over a faint reflection of itself.
 */
public class CircleReflectedColorView extends CircleColorView {

    public CircleReflectedColorView(Context context, int color) {
        super(context);
        setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        paint.setStyle(Paint.Style.FILL);
        // setColor also restores the colour's own alpha, so each draw starts opaque again after
        // the reflection lowered it.
        paint.setColor(getColor());
        canvas.drawCircle(getWidth() / 2f, r, r, paint);
        paint.setAlpha(0x40);
        canvas.drawCircle(getWidth() / 2f, 3 * r, r, paint);
    }

    @Override
    protected float radius() {
        // Both circles must fit in the height. A 100x300 view gets min(100, 150) / 2 = 50, with
        // circles centred at y 50 and 150.
        return Math.min(getWidth(), getHeight() / 2) / 2f;
    }
}
