/*
 * Touches become a progress through progressAt, and setProgressInternal clamps and stores it,
 * tells the listener and asks for a redraw. onDraw places the track, the thumb and, while
 * tracking, the number, all from that single value. The height is split: the number bubble fills
 * the top half and the track runs at three quarters of the height, with half a thumb of margin at
 * each end. Each optional drawable replaces a painted fallback: a line for the progress and a
 * circle for the thumb.
 */
package com.jb.zcamera.image.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar from 0 to 100 that shows its number above the thumb while it is dragged. Its
 * progress line takes a colour of its own (a filter's) or the default one.
 */
public class CustomNumSeekBar extends View {

    /**
     * Upper bound of progress, with 0 as the lower bound; progressAt and onDraw both scale by it.
     */
    private static final int MAX = 100;

    private int progress;
    private SeekBarListener listener;
    private Drawable numBg, touchThumb, progressDrawable, progressBg;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the fallback line and circle, and its stroke width also sets the thickness of the
     * drawable track.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int defaultColor = Color.WHITE;
    /**
     * Set from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw shows the number only while it
     * is set.
     */
    private boolean tracking;

    public CustomNumSeekBar(Context context) {
        this(context, null);
    }

    public CustomNumSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        // Sizes are in dp scaled by density, e.g. a density of 2 gives 24 px text and a 6 px line.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        linePaint.setColor(defaultColor);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        setProgressInternal(value, false);
    }

    private void setProgressInternal(int value, boolean fromUser) {
        // Clamps out-of-range input, e.g. -5 to 0 and 130 to 100. The listener hears only real
        // changes, but the view is redrawn either way.
        value = Math.max(0, Math.min(MAX, value));
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
        invalidate();
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /** The progress line in {@code color}. */
    public void setColorStyle(int color) {
        linePaint.setColor(color);
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }

    /** The progress line back in the default colour. */
    public void setDefaultColorStyle() {
        linePaint.setColor(defaultColor);
        if (progressDrawable != null) {
            progressDrawable.clearColorFilter();
        }
        invalidate();
    }

    /** Sets the default colour and shows it. */
    public void setDefaultColorStyle(int color) {
        defaultColor = color;
        setDefaultColorStyle();
    }

    public void setNumBgTumb(Drawable drawable) {
        numBg = drawable;
        invalidate();
    }

    public void setTouchTumb(Drawable drawable) {
        touchThumb = drawable;
        invalidate();
    }

    public void setProgressTumb(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    public void setProgressBgTumb(Drawable drawable) {
        progressBg = drawable;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * The thumb is a square half as tall as the view. Height 80 and width 300 give a 40 px thumb,
     * a track starting at 20 px and a track 260 px wide.
     */
    private int thumbSize() {
        return getHeight() / 2;
    }

    private float trackLeft() {
        return thumbSize() / 2f;
    }

    private float trackWidth() {
        // At least 1, so progressAt never divides by zero when the view is narrower than its
        // thumb.
        return Math.max(1, getWidth() - thumbSize());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it neither tracks nor consumes the gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgressInternal(progressAt(event.getX()), true);
                // Stops a scrolling parent from taking over the drag once it has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgressInternal(progressAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point counts as a last move. tracking is cleared only after it, then
                // the stop callback runs and the redraw drops the number.
                setProgressInternal(progressAt(event.getX()), true);
                tracking = false;
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int progressAt(float x) {
        // Inverse of the thumb x in onDraw. In the 300x80 example, x 150 gives round(130 / 260 *
        // 100) = 50. Points past either end give values outside 0..100, which setProgressInternal
        // clamps.
        return Math.round((x - trackLeft()) / trackWidth() * MAX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        int thumb = thumbSize();
        float cy = h * 3 / 4f;
        float left = trackLeft();
        float x = left + trackWidth() * progress / MAX;
        int line = (int) linePaint.getStrokeWidth();
        if (progressBg != null) {
            // The band is line pixels thick, centred on cy. The extra bottom pixel keeps it at
            // least 1 px tall when line is 1.
            progressBg.setBounds((int) left, (int) cy - line / 2, (int) (left + trackWidth()), (int) cy + line / 2 + 1);
            progressBg.draw(canvas);
        }
        if (progressDrawable != null) {
            progressDrawable.setBounds((int) left, (int) cy - line / 2, (int) x, (int) cy + line / 2 + 1);
            progressDrawable.draw(canvas);
        } else {
            canvas.drawLine(left, cy, x, cy, linePaint);
        }
        if (touchThumb != null) {
            touchThumb.setBounds((int) (x - thumb / 2), (int) (cy - thumb / 2), (int) (x + thumb / 2), (int) (cy + thumb / 2));
            touchThumb.draw(canvas);
        } else {
            // Without a thumb drawable, the circle's radius is a quarter of the thumb size.
            canvas.drawCircle(x, cy, thumb / 4f, linePaint);
        }
        if (tracking) {
            if (numBg != null) {
                numBg.setBounds((int) (x - thumb / 2), 0, (int) (x + thumb / 2), h / 2);
                numBg.draw(canvas);
            }
            // Subtracting half of ascent plus descent centres the digits on h / 4, the middle of
            // the bubble.
            canvas.drawText(String.valueOf(progress), x, h / 4f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
