/*
 * Fills the largest circle that fits the view, centred, in the set colour; subclasses can change
 * the radius or reuse the paint.
 */
package com.jb.zcamera.image.compose;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch of one colour.
 */
public class CircleColorView extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The style and colour are set on every draw because subclasses can also use and change
        // the paint.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), paint);
    }

    protected float radius() {
        // Half of the shorter side; e.g. 40 x 30 px gives a radius of 15.
        return Math.min(getWidth(), getHeight()) / 2f;
    }
}
