/*
 * Fills the view with a translucent colour, erases a rectangle to form a see-through hole, then
 * draws an optional arrow drawable and a line of text. On finger-up the cover hides itself and
 * tells the listener whether the tap landed in the hole. It consumes all touches.
 */
package com.jb.zcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dimming cover with a clear hole over the thing a tip points at, a line of text and an arrow.
 * A tap in the hole counts as a click on it; any tap closes the cover.
 */
public class TipCoverView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF transparentRect;
    private int bgColor = 0x99000000;
    private String text;
    private float textX;
    private float textY;
    private Drawable drawable;
    private int drawableX;
    private float drawableY;
    private TipVisibleListener listener;

    public TipCoverView(Context context) {
        this(context, null);
    }

    public TipCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a software layer, the CLEAR paint erases pixels in this view's own layer. The views
        // beneath then show through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setVisibleListener(TipVisibleListener listener) {
        this.listener = listener;
    }

    public void setTransparentRect(RectF rect) {
        transparentRect = rect;
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    /** The text's baseline at y; an x below 0 centres it. */
    public void setText(int resId, float x, float y) {
        text = getResources().getString(resId);
        textX = x;
        textY = y;
        invalidate();
    }

    /** The arrow with its left at x and its top at y. */
    public void setDrawable(Drawable drawable, int x, float y) {
        this.drawable = drawable;
        drawableX = x;
        drawableY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(bgColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (transparentRect != null) {
            // CLEAR sets these pixels to fully transparent, removing the dim colour inside the
            // rectangle.
            canvas.drawRect(transparentRect, clearPaint);
        }
        if (drawable != null) {
            int top = (int) drawableY;
            drawable.setBounds(drawableX, top, drawableX + drawable.getIntrinsicWidth(),
                    top + drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        if (text != null) {
            // A negative x centres the text. For example, a width of 1080 with text 400 wide
            // starts it at 340.
            float x = textX < 0 ? (getWidth() - textPaint.measureText(text)) / 2 : textX;
            canvas.drawText(text, x, textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-up acts. The cover is hidden before the listener runs, so the listener may
        // show it again.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setVisibility(View.GONE);
            if (listener != null) {
                // A tap inside the hole is reported as a click on the highlighted item, since the
                // cover still swallows the touch itself.
                if (transparentRect != null && transparentRect.contains(event.getX(), event.getY())) {
                    listener.onClick();
                } else {
                    listener.onDismiss();
                }
            }
        }
        // Returning true for every event consumes the whole gesture, so nothing below the cover
        // receives it.
        return true;
    }
}
