package com.jb.zcamera.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The main screen's pager. Paging by finger can be turned off, or kept to drags that start at the
 * left or right edge (so a page's own swipes keep the middle); a page change can be slowed down.
 */
public class EdgeDragViewPager extends ViewPager {

    /** The edge band, as a part of the width, where an edge drag may start. */
    private static final float EDGE_PORTION = 0.1f;

    private boolean scrollEnabled = true;
    private boolean edgesDragEnabled;
    private boolean dragAllowed;
    private ScaledScroller scroller;

    public EdgeDragViewPager(Context context) {
        this(context, null);
    }

    public EdgeDragViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new ScaledScroller(context, (Interpolator) interpolatorField.get(null));
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            scroller = null;
        }
    }

    /** false: the finger never changes the page. */
    public void setEnableScroll(boolean enable) {
        scrollEnabled = enable;
    }

    /** true: only a drag that starts at an edge changes the page. */
    public void setEdgesDragEnable(boolean enable) {
        edgesDragEnabled = enable;
    }

    /** Changes the page, a smooth scroll taking {@code durationFactor} times as long. */
    public void setCurrentItem(int item, boolean smoothScroll, float durationFactor) {
        if (scroller != null) {
            scroller.factor = durationFactor;
        }
        setCurrentItem(item, smoothScroll);
        if (scroller != null) {
            scroller.factor = 1f;
        }
    }

    private boolean allows(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float edge = getWidth() * EDGE_PORTION;
            dragAllowed = !edgesDragEnabled || ev.getX() <= edge || ev.getX() >= getWidth() - edge;
        }
        return dragAllowed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allows(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allows(ev) && super.onTouchEvent(ev);
    }

    /** The pager's scroller, its scroll durations multiplied. */
    private static class ScaledScroller extends Scroller {
        float factor = 1f;

        ScaledScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
