package com.jb.zcamera.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The camera page's root. It watches every touch for slides (see {@link SlidingGestureHelper})
 * while its detector allows one, and takes the rest of a gesture once it was used as a slide.
 */
public class MainRelativeLayout extends RelativeLayout {

    /** Decides, per touch, whether a slide may start there. */
    public abstract static class SlidingDetector {
        private final SlidingGestureHelper helper;
        private boolean tracking;

        public SlidingDetector(Activity activity, SlidingGestureHelper.SlidingListener listener) {
            helper = new SlidingGestureHelper(activity, listener);
        }

        public abstract boolean canSlide(MotionEvent ev);

        boolean onTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                tracking = canSlide(ev);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                tracking = false;
            }
            return tracking && helper.onTouchEvent(ev);
        }
    }

    private SlidingDetector detector;
    private boolean slid;

    public MainRelativeLayout(Context context) {
        super(context);
    }

    public MainRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingDetector(SlidingDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            slid = false;
        }
        if (detector != null && !slid) {
            slid = detector.onTouchEvent(ev);
        }
        return slid || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (detector != null && !slid) {
            slid = detector.onTouchEvent(ev);
        }
        return true;
    }
}
