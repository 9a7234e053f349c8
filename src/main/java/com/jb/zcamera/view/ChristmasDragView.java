/*
 * A floating image view that the user can drag, placed by its LinearLayout margins. init puts it
 * flush right and vertically centred, using the screen size taken from the hosting Activity.
 * onTouchEvent moves it by raw-coordinate deltas, kept inside the screen area below an anchor
 * view. On release it reports a tap to the ClickListener when no drag happened, then always slides
 * to the nearer side edge. The slide runs on a worker thread that posts margin updates to a
 * Handler. init must run before the first touch, because the touch code reads layoutParams and
 * anchorView.
 */
package com.jb.zcamera.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seals.camera360.selfie.beauty.R;

public class ChristmasDragView extends ImageView {

    private ClickListener clickListener;
    private int screenWidth;
    private int screenHeight;
    /**
     * -1 means "not measured yet"; offsetTop holds the anchor's screen y and is subtracted from
     * screenHeight so the bottom limit is measured from the anchor's top.
     */
    private int offsetTop = -1;
    /**
     * The view's own size is unknown at init time, so it is captured lazily on the first
     * ACTION_DOWN once layout has run.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    private int lastRawX;
    private int lastRawY;
    private boolean touchReleased;
    private boolean dragging;
    private boolean handled;
    private int downRawX;
    private int downRawY;

    private LinearLayout.LayoutParams layoutParams;
    private Context context;

    /**
     * Bound to the looper of the thread that constructs the view; the slide thread sends left/top
     * margins in arg1/arg2 so layout changes happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int left = msg.arg1;
            int top = msg.arg2;
            layoutParams.setMargins(left, top, 0, 0);
            setLayoutParams(layoutParams);
        }

    };

    /**
     * Decodes the background bitmap only to read its size. For example, a 1080x1920 screen and a
     * 200x300 bitmap give left 880 and top 810, so the view sits flush right and centred. The
     * context must be an Activity or the cast fails.
     */
    public void init(View anchor) {
        anchorView = anchor;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((Activity) context).getWindowManager()
                              .getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                                     R.drawable.sale_vip_drag_bg);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = screenWidth - width;
        int top = (screenHeight - height) / 2;
        setBackgroundResource(R.drawable.sale_vip_drag_bg);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, top, 0, 0);
        setLayoutParams(layoutParams);
    }

    private View anchorView;

    public ChristmasDragView(Context context) {
        super(context);
        this.context = context;
    }

    public ChristmasDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChristmasDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX, rawY;
        int left, top;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();
            downRawX = lastRawX;
            downRawY = lastRawY;
            touchReleased = false;
            dragging = false;
            handled = false;
            // The anchor position is read once, on the first touch, and reused for every later
            // bottom clamp.
            if (offsetTop == -1) {
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                offsetTop = location[1];
            }
            if (viewWidth == -1) {
                viewWidth = getWidth();
                viewHeight = getHeight();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // The delta is measured from the previous event, not from the down point, so each MOVE
            // shifts the view by the finger motion since the last MOVE.
            rawX = (int) event.getRawX() - lastRawX;
            rawY = (int) event.getRawY() - lastRawY;
            if (!dragging) {
                // Moving more than 20 px on either axis from the down point turns the gesture into
                // a drag. The flag stays set until the next DOWN, so the release does not count as
                // a tap.
                int dx = Math.abs((int) event.getRawX() - downRawX);
                int dy = Math.abs((int) event.getRawY() - downRawY);
                if (dx > 20 || dy > 20) {
                    dragging = true;
                }
            }
            top = getTop() + rawY;
            left = getLeft() + rawX;
            if (top <= 0) {
                top = 0;
            }
            // Keeps the view inside the visible area below the anchor, e.g. screenHeight 1920,
            // offsetTop 75, viewHeight 300 give a maximum top of 1545.
            if (top >= screenHeight - offsetTop - viewHeight) {
                top = screenHeight - offsetTop - viewHeight;
            }
            if (left >= screenWidth - viewWidth) {
                left = screenWidth - viewWidth;
            }
            if (left <= 0) {
                left = 0;
            }
            layoutParams.setMargins(left, top, 0, 0);
            setLayoutParams(layoutParams);
            // Stored after the margins are applied so the next MOVE's delta starts from this
            // position.
            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();
            break;
        case MotionEvent.ACTION_UP:
            touchReleased = true;
            if (!dragging && !handled) {
                clickListener.onClick();
            }
            rawX = Math.abs((int) event.getRawX());
            rawY = Math.abs((int) event.getRawY());
            // Passes the distances to the left edge (rawX) and the right edge. For example, with
            // screenWidth 1080 and rawX 700, the right distance 380 is less than 700, so the
            // target is 2 (right).
            final int snapTarget = computeSnapTarget(rawX, screenWidth - rawX, screenHeight - offsetTop - rawY);
            final int endtop = getTop();
            final int endleft = getLeft();
            // Slide to the nearer side edge in 30 steps
            (new Thread() {
                public void run() {
                    try {
                        int step, moveLeft;
                        if (snapTarget == 0) {
                            // Integer division truncates, e.g. endleft 95 gives step 3 and
                            // positions 92 down to 8. The 30th step is therefore set to exactly 0
                            // so the view ends flush left.
                            step = endleft / 30;
                            for (int i = 1; i <= 30; i++) {
                                Message m = new Message();
                                if (i == 30) {
                                    m.arg1 = 0;
                                } else {
                                    m.arg1 = endleft - step * i;
                                }
                                m.arg2 = endtop;
                                handler.sendMessage(m);
                                this.sleep(10);
                            }
                        } else if (snapTarget == 2) {
                            moveLeft = screenWidth - endleft - viewWidth;
                            step = moveLeft / 30;
                            for (int i = 1; i <= 30; i++) {
                                Message m = new Message();
                                if (i == 30) {
                                    // The last step lands exactly at screenWidth minus the view
                                    // width, covering the remainder lost when moveLeft / 30 is
                                    // truncated.
                                    m.arg1 = screenWidth - getWidth();
                                } else {
                                    m.arg1 = endleft + step * i;
                                }
                                m.arg2 = endtop;
                                handler.sendMessage(m);
                                this.sleep(10);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Returns 2 when the right edge is closer and 0 otherwise, so a tie snaps left.
     */
    private int computeSnapTarget(int moveRight, int moveLeft, int moveBottom) {
        return moveLeft < moveRight ? 2 : 0;
    }

    public void setMyListener(ClickListener listener) {
        clickListener = listener;
    }

    public interface ClickListener {
        void onClick();
    }
}
