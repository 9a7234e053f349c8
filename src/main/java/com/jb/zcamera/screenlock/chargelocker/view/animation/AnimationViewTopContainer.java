/*
 * A FrameLayout card that the user can drag sideways to remove or downward to open.
 * onInterceptTouchEvent decides when a gesture becomes a drag and reports onDragStart.
 * onTouchEvent moves the card by translation and, on release, tells the RemoveListener whether the
 * card was removed, opened or put back. setIsRemoveAvailable and setVscrollViewCanScrollVertical
 * choose which drags are allowed.
 */
package com.jb.zcamera.screenlock.chargelocker.view.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A card on the lock screen that the user drags: sideways past half its width removes it, down
 * past half its height opens it, anything less puts it back.
 */
public class AnimationViewTopContainer extends FrameLayout {

    private final int touchSlop;
    private boolean removeAvailable;
    private boolean canScrollVertical = true;
    private AnimationView2Container.RemoveListener removeListener;
    private boolean dragging;
    private float downX;
    private float downY;

    public AnimationViewTopContainer(Context context) {
        this(context, null);
    }

    public AnimationViewTopContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setIsRemoveAvailable(boolean available) {
        this.removeAvailable = available;
    }

    /** Whether a scrolling view inside may scroll vertically (the card then is not dragged down). */
    public void setVscrollViewCanScrollVertical(boolean canScroll) {
        this.canScrollVertical = canScroll;
    }

    public void setRemoveListener(AnimationView2Container.RemoveListener listener) {
        this.removeListener = listener;
    }

    /** Puts the card back in place. */
    public void reset() {
        dragging = false;
        setTranslationX(0);
        setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(event.getRawX() - downX);
            float dy = event.getRawY() - downY;
            // Sideways drags count in either direction when removal is on; downward drags count
            // only while the inner view cannot scroll vertically, so its own scrolling is not
            // taken over.
            if ((removeAvailable && dx > touchSlop) || (!canScrollVertical && dy > touchSlop)) {
                dragging = true;
                if (removeListener != null) {
                    removeListener.onDragStart();
                }
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // On each move the dominant axis wins: horizontal when removal is on, otherwise
                // vertical, clamped at 0 so the card only moves down.
                if (removeAvailable && Math.abs(dx) > Math.abs(dy)) {
                    setTranslationX(dx);
                } else if (!canScrollVertical) {
                    setTranslationY(Math.max(0, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Without a listener, a release always puts the card back.
                if (removeListener == null) {
                    reset();
                } else if (Math.abs(getTranslationX()) > getWidth() / 2f) {
                    removeListener.onRemoved();
                } else if (getTranslationY() > getHeight() / 2f) {
                    reset();
                    removeListener.onDragOpen();
                } else {
                    reset();
                    removeListener.onDragCancel();
                }
                return true;
            default:
                return false;
        }
    }
}
