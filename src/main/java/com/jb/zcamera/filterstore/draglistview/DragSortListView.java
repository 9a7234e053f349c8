package com.jb.zcamera.filterstore.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows the user reorders by dragging: a long press picks a row up, releasing it over
 * another row drops it there (the drop listener moves it in the adapter). Dragging a picked row
 * sideways past half the list's width removes it instead. Near the top or bottom edge the list
 * scrolls at the speed the scroll profile gives.
 */
public class DragSortListView extends ListView {

    /** Moves the row at {@code from} to {@code to}. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Removes the row at {@code which}. */
    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * The scroll speed while a row is dragged near an edge.
     *
     * @param w how deep into the edge region the finger is, 0 to 1
     * @param t the time since the last scroll step, in milliseconds
     * @return pixels per millisecond
     */
    public interface DragScrollProfile {
        float getSpeed(float w, long t);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragScrollProfile scrollProfile;

    private int dragFrom = INVALID_POSITION;
    private float downX;
    private long lastScrollTime;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragFrom = position;
                lastScrollTime = System.currentTimeMillis();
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
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollNearEdge(ev.getY());
                return true;
            case MotionEvent.ACTION_UP:
                int from = dragFrom;
                dragFrom = INVALID_POSITION;
                if (Math.abs(ev.getX() - downX) > getWidth() / 2f) {
                    if (removeListener != null) {
                        removeListener.remove(from);
                    }
                } else {
                    int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (to == INVALID_POSITION) {
                        to = ev.getY() < 0 ? 0 : getCount() - 1;
                    }
                    if (to != from && dropListener != null) {
                        dropListener.drop(from, to);
                    }
                }
                return true;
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
        long now = System.currentTimeMillis();
        long t = now - lastScrollTime;
        lastScrollTime = now;
        if (y < edge) {
            smoothScrollBy(-(int) (scrollProfile.getSpeed((edge - y) / edge, t) * t), 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy((int) (scrollProfile.getSpeed((y - getHeight() + edge) / edge, t) * t), 0);
        }
    }
}
