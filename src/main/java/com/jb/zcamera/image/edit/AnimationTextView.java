package com.jb.zcamera.image.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The label under a filter icon: its colour fills it from the bottom as far as its progress (0
 * to 100), so the selected filter's label is full and the others show only a strip.
 */
public class AnimationTextView extends TextView {

    /** The strip an unselected label keeps, in percent of its height. */
    private static final int MIN_FILL = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private ValueAnimator animator;

    public AnimationTextView(Context context) {
        this(context, null);
    }

    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setBgColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the fill at once; {@code showText} false hides the name (a button covers it). */
    public void setProgressAndCancelAnimation(int progress, boolean showText) {
        if (animator != null) {
            animator.cancel();
        }
        setTextColor(showText ? Color.WHITE : Color.TRANSPARENT);
        setFill(progress);
    }

    /** Fills the label to 100 over {@code duration} ms. */
    public void startInAnimation(int duration, boolean showText) {
        animateTo(100, duration, showText);
    }

    /** Empties the label to 0 over {@code duration} ms. */
    public void startOutAnimation(int duration, boolean showText) {
        animateTo(0, duration, showText);
    }

    private void animateTo(int target, int duration, boolean showText) {
        if (animator != null) {
            animator.cancel();
        }
        setTextColor(showText ? Color.WHITE : Color.TRANSPARENT);
        animator = ValueAnimator.ofInt(progress, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFill((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setFill(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int fill = MIN_FILL + (100 - MIN_FILL) * progress / 100;
        canvas.drawRect(0, getHeight() * (100 - fill) / 100f, getWidth(), getHeight(), paint);
        super.onDraw(canvas);
    }
}
