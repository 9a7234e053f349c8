package com.jb.zcamera.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChristmasDragViewTest {

    private int clicks;

    @Test
    public void tapClicksDragMovesAndReleaseSnapsToNearerEdge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ChristmasDragView view = new ChristmasDragView(activity);
        root.addView(view);
        activity.setContentView(root);
        view.init(root);
        view.setMyListener(() -> clicks++);
        frame();

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int startLeft = screenWidth - view.getWidth();
        assertEquals(startLeft, view.getLeft());

        // A tap near the right edge clicks and leaves the badge on the right.
        touch(view, MotionEvent.ACTION_DOWN, startLeft + 10, 200);
        touch(view, MotionEvent.ACTION_UP, startLeft + 10, 200);
        assertEquals(1, clicks);
        assertEquals(startLeft, awaitLeft(view, startLeft));

        // A drag to the left half moves the badge by the finger's delta, no click, then it slides left.
        touch(view, MotionEvent.ACTION_DOWN, startLeft + 10, 200);
        touch(view, MotionEvent.ACTION_MOVE, startLeft - 140, 200);
        frame();
        assertEquals(startLeft - 150, view.getLeft());
        touch(view, MotionEvent.ACTION_UP, startLeft - 140, 200);
        assertEquals(1, clicks);
        assertEquals(0, awaitLeft(view, 0));
    }

    /** Runs the main looper through a frame, so layout changes take effect. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void touch(ChristmasDragView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Lets the slide thread (30 steps, 10 ms apart) run to its end: until no step has arrived for
     * 400 ms, at most 10 s. Returns where the badge stands then.
     */
    private static int awaitLeft(ChristmasDragView view, int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        int left;
        do {
            Thread.sleep(20);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            frame();
            left = ((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin;
        } while ((left != expected || System.currentTimeMillis() - quietSince < 400)
                && System.currentTimeMillis() < end);
        return left;
    }
}
