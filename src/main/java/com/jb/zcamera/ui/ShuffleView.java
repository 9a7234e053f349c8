/*
 * Adds itself to the activity's content frame and loops a 0-to-1 progress value every four
 * seconds. Each frame redraws eight circles in equal columns, staggered in height and rising with
 * progress. isShowing requires a running animator, a parent and visibility.
 */
package com.jb.zcamera.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.seals.camera360.selfie.beauty.R;

/**
 * Balloons that float up over a screen while the lucky wheel's ad loads. It lays itself over the
 * activity's content.
 */
public class ShuffleView extends View {

    private static final int BALLOONS = 8;
    private static final long RISE_MILLIS = 4000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] colors;
    private ValueAnimator animator;
    private float progress;

    public ShuffleView(Context context) {
        super(context);
        colors = new int[]{getResources().getColor(R.color.balloon_red),
                getResources().getColor(R.color.balloon_yellow), getResources().getColor(R.color.balloon_blue)};
    }

    /** Lays the view over the activity's content. */
    public void attatchActivity(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this);
    }

    public void deattach(Activity activity) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void start() {
        // Cancels any earlier animator, so repeated starts never leave two loops invalidating the
        // view.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RISE_MILLIS);
        // Infinite repeat, so the loop ends only through stop().
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** True while the balloons rise over the activity. */
    public boolean isShowing() {
        // stop() nulls the animator, so this turns false after stop even while the view is still
        // attached.
        return animator != null && getParent() != null && getVisibility() == VISIBLE;
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The radius is w/16, so each balloon is as wide as its column of w/8.
        float radius = w / 16f;
        for (int i = 0; i < BALLOONS; i++) {
            // Each balloon is offset by i/8 of a cycle. At progress 0.9, balloon 2 has phase (0.9
            // + 0.25) % 1 = 0.15.
            float phase = (progress + i / (float) BALLOONS) % 1f;
            float x = w * (i + 0.5f) / BALLOONS;
            // Phase 0 puts the balloon just below the bottom edge at h + radius, and phase 1 puts
            // it just above the top at -radius. The wrap is therefore off-screen.
            float y = h + radius - phase * (h + 2 * radius);
            paint.setColor(colors[i % colors.length]);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
