package com.jb.zcamera.filterstore.draglistview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows the user reorders: a long press picks a row up, moving the finger carries it
 * (the list scrolls near its edges) and lifting it drops it on the row under the finger; a row
 * carried sideways past half the list's width is removed instead.
 */
public class DragSortListView extends ListView {

    /** Told where a row was dropped. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Told which row was carried off the list. */
    public interface RemoveListener {
        void remove(int which);
    }

    /** How fast the list scrolls while a row is carried near an edge (slope 0..1 of the way in). */
    public interface DragScrollProfile {
        float getSpeed(float slope, long duration);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragScrollProfile scrollProfile;

    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private float downX;
    private float lastX;
    private long dragStart;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragFrom = position;
                dragTo = position;
                dragStart = SystemClock.uptimeMillis();
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        scrollProfile = profile;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        lastX = event.getX();
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION) {
                    dragTo = position;
                }
                scrollNearEdge(event.getY());
                return true;
            }
            case MotionEvent.ACTION_UP: {
                int from = dragFrom;
                int to = dragTo;
                dragFrom = INVALID_POSITION;
                if (Math.abs(lastX - downX) > getWidth() / 2f && getWidth() > 0) {
                    if (removeListener != null) {
                        removeListener.remove(from);
                    }
                } else if (to != INVALID_POSITION && to != from && dropListener != null) {
                    dropListener.drop(from, to);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }

    private void scrollNearEdge(float y) {
        if (scrollProfile == null || getHeight() == 0) {
            return;
        }
        float edge = getHeight() / 4f;
        float slope;
        int direction;
        if (y < edge) {
            slope = (edge - y) / edge;
            direction = -1;
        } else if (y > getHeight() - edge) {
            slope = (y - (getHeight() - edge)) / edge;
            direction = 1;
        } else {
            return;
        }
        float speed = scrollProfile.getSpeed(Math.min(1f, slope), SystemClock.uptimeMillis() - dragStart);
        smoothScrollBy(direction * (int) Math.min(speed, getHeight()), 0);
    }
}
