/*
 * Draws a line with a round thumb and turns touch x into a portion from 0 to 1. Each down or move
 * sets the portion and reports it to the listener. setPortion moves the thumb silently. isTouch
 * tells whether a finger is currently down.
 */
package com.jb.zcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with a round thumb. Dragging reports the thumb's place as a portion of the
 * bar, 0 at the left to 1 at the right.
 */
public class MySeekBar extends View {

    /** Told of each new portion the finger sets. */
    public interface SeekBarListener {
        void onProgressChanged(float maxPortion);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarListener listener;
    private float portion;
    private boolean touching;

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density converts the 2 dp stroke into pixels, so the track looks equally thick on every
        // screen.
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x99FFFFFF);
        trackPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public void setSeekBarListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public float getPortion() {
        return portion;
    }

    /** Moves the thumb without telling the listener. */
    public void setPortion(float portion) {
        // Clamps out-of-range input, e.g. -0.3 becomes 0 and 1.4 becomes 1, so the thumb never
        // leaves the track.
        this.portion = Math.max(0, Math.min(1, portion));
        invalidate();
    }

    public boolean isTouch() {
        return touching;
    }

    /**
     * Half the height, so the thumb fits vertically and the track is inset by this much at both
     * ends.
     */
    private float radius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float y = getHeight() / 2f;
        canvas.drawLine(r, y, getWidth() - r, y, trackPaint);
        // The thumb centre runs from r to width minus r. With a width of 300 and a height of 40, r
        // is 20 and a portion of 0.5 puts the centre at 150. It is drawn at 0.8 of r, leaving a
        // margin.
        canvas.drawCircle(r + portion * (getWidth() - 2 * r), y, r * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Stops parents such as a sliding root from intercepting the rest of this drag.
                // The down event then falls through, so a tap also moves the thumb.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                float r = radius();
                float width = getWidth() - 2 * r;
                // With a width of 300 and r = 20, x = 150 gives 130/260 = 0.5, and x = 10 gives a
                // negative value that setPortion clamps to 0. A zero-width view yields 0 instead
                // of dividing by zero.
                setPortion(width > 0 ? (event.getX() - r) / width : 0);
                if (listener != null) {
                    listener.onProgressChanged(portion);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                return true;
            default:
                return true;
        }
    }
}
