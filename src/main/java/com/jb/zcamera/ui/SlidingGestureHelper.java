package com.jb.zcamera.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells flings over the camera preview apart: left and right step through filters or tabs, down
 * switches the camera, up opens the advanced parameters.
 */
public class SlidingGestureHelper {

    /** What each slide does; true when it was used. */
    public interface SlidingListener {
        boolean onSlidePrevious();

        boolean onSlideNext();

        boolean onSlideSwitchCamera();

        boolean onSlideAdvancedParams();
    }

    private final GestureDetector detector;
    private boolean slid;

    public SlidingGestureHelper(Context context, final SlidingListener listener) {
        final float minDistance = 40 * context.getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) >= Math.abs(dy)) {
                    if (Math.abs(dx) < minDistance) {
                        return false;
                    }
                    slid = dx > 0 ? listener.onSlidePrevious() : listener.onSlideNext();
                } else {
                    if (Math.abs(dy) < minDistance) {
                        return false;
                    }
                    slid = dy > 0 ? listener.onSlideSwitchCamera() : listener.onSlideAdvancedParams();
                }
                return slid;
            }
        });
    }

    /** Feeds a touch; true once the gesture was used as a slide. */
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            slid = false;
        }
        detector.onTouchEvent(ev);
        return slid;
    }
}
