/*
 * Draws the inherited colour circle, then, when checked, a white stroke ring on top using the
 * inherited paint and radius(). setChecked invalidates, so the ring appears or vanishes on the
 * next draw.
 */
package com.jb.zcamera.ui.coverflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.jb.zcamera.image.compose.CircleColorView;

/**
 * A colour swatch that can be checked: a checked one is ringed in white.
 */
public class CheckableCircleColorView extends CircleColorView {

    private boolean checked;

    public CheckableCircleColorView(Context context) {
        this(context, null);
    }

    public CheckableCircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (checked) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is a fifth of the radius on a circle at 0.7 of it. With a radius of 50,
            // the ring spans 30 to 40 from the centre.
            paint.setStrokeWidth(radius() / 5f);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius() * 0.7f, paint);
        }
    }
}
