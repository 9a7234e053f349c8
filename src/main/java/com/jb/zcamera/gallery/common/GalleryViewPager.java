/*
 * A ViewPager whose swiping follows one flag. While canScroll is false, both touch hooks return
 * false, so touches are not taken from the pages and do not change the page.
 */
package com.jb.zcamera.gallery.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gallery's page pager; swiping between pages can be turned off (while a preview is open).
 */
public class GalleryViewPager extends ViewPager {

    private boolean canScroll = true;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, the pager's own interception never runs while swiping is
        // off, and the child page gets the gesture.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
