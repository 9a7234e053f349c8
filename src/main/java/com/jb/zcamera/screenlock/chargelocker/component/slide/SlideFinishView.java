/*
 * A FrameLayout that wraps one content view and lets the user slide it toward a fixed side.
 * onInterceptTouchEvent watches the gesture and takes it over once the finger moves far enough in
 * the finishing direction. onTouchEvent then moves the content with the finger and tracks
 * velocity. On release it either animates the content off-screen and runs onFinish, or animates it
 * back. setCanScroll(false) turns both handlers off.
 */
package com.jb.zcamera.screenlock.chargelocker.component.slide;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a content view that the user can slide sideways: released past a third of the width (or
 * flung that way) it slides out and the finish action runs; otherwise it slides back.
 */
public class SlideFinishView extends FrameLayout {

    public enum Direction {
        RIGHT_FINISH, LEFT_FINISH
    }

    /**
     * In pixels per second, since velocity is computed per 1000 ms below.
     */
    private static final int FLING_VELOCITY = 1000;

    private final Direction direction;
    private final View content;
    private final Runnable onFinish;
    private final int touchSlop;
    private boolean canScroll = true;
    private boolean dragging;
    private float downX;
    private float downY;
    private VelocityTracker velocityTracker;

    public SlideFinishView(Context context, Direction direction, ViewGroup content, Runnable onFinish) {
        super(context);
        this.direction = direction;
        this.content = content;
        this.onFinish = onFinish;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canScroll) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                track(event, true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = signed(event.getRawX() - downX);
                float dy = event.getRawY() - downY;
                track(event, false);
                // Takes over only for movement past the touch slop in the finishing direction that
                // is also larger than the vertical movement, so vertical scrolls and backward
                // swipes stay with the children.
                if (dx > touchSlop && dx > Math.abs(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll) {
            return false;
        }
        switch (event.getActionMasked()) {
            // Reached when no child consumed the down, so this view gets the whole gesture from
            // the start.
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                track(event, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                track(event, false);
                // Distance is measured in the finishing direction and clamped at 0, so the content
                // never moves the other way; for LEFT_FINISH a 200 px drag left gives signed 200
                // and translation -200.
                content.setTranslationX(Math.max(0, signed(event.getRawX() - downX)) * sign());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                track(event, false);
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = signed(velocityTracker.getXVelocity());
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                float distance = Math.abs(content.getTranslationX());
                // Finishes on release past a third of the width, or on a fling faster than 1000
                // px/s that way; a 900 px wide view needs more than 300 px. A cancel always slides
                // back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && (distance > getWidth() / 3f || velocity > FLING_VELOCITY)) {
                    // onFinish runs only after the 200 ms slide-out ends.
                    content.animate().translationX(getWidth() * sign()).setDuration(200)
                            .withEndAction(onFinish).start();
                } else {
                    content.animate().translationX(0).setDuration(200).start();
                }
                return true;
            default:
                return false;
        }
    }

    private void track(MotionEvent event, boolean restart) {
        // A down starts a new gesture, so samples from the previous one are dropped.
        if (restart && velocityTracker != null) {
            velocityTracker.clear();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private int sign() {
        return direction == Direction.RIGHT_FINISH ? 1 : -1;
    }

    /** The distance in the finishing direction. */
    private float signed(float value) {
        return value * sign();
    }
}
