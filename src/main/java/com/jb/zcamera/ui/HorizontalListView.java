/*
 * Lays out rows from a single scroll offset. The first shown position is the offset divided by the
 * row width taken from the first measured child. Each layout pass rebuilds the children from that
 * position, reusing views still on screen and a pool of recycled ones. Drags move the offset
 * directly, while flings run through a Scroller polled in computeScroll; both are clamped to the
 * range the adapter's count allows. A registered observer flags data changes so the next layout
 * binds every row again.
 */
package com.jb.zcamera.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that scrolls sideways, for rows of equal width (filter, frame and scene icons). A tap
 * on a row is an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** How far the list is scrolled, in pixels. */
    private int offset;
    /**
     * Width of one row, from the first child measured after an adapter is set. It is 0 until then,
     * and the position arithmetic falls back to 0.
     */
    private int itemWidth;
    /** The position of the first child view. */
    private int shownPosition;
    /** The adapter's data changed since the last layout: every row is bound again. */
    private boolean dataChanged = true;
    /**
     * Views handed back to the adapter as convertView: rows scrolled out of view, or every row
     * after a data change.
     */
    private final LinkedList<View> recycled = new LinkedList<View>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            // A shorter list can leave the offset past the new end, so it is clamped to the new
            // maximum.
            offset = Math.min(offset, maxOffset());
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            // Invalidated data starts over from the left end.
            offset = 0;
            requestLayout();
            invalidate();
        }
    };

    private boolean touching;

    private boolean childSameWidth = true;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touch-down stops a running fling so the finger takes over.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls towards later
                // rows.
                scrollToOffset(offset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a finger moving left means larger offsets; the fling
                // stops within 0 and maxOffset.
                scroller.fling(offset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Hit-testing uses x only, since every row fills the list's height.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition() + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter resets the scroll and the learned width, so the first row is measured
        // again.
        offset = 0;
        itemWidth = 0;
        dataChanged = true;
        removeAllViewsInLayout();
        recycled.clear();
        requestLayout();
    }

    /**
     * True (the default): every row is as wide as the first; false: each row keeps its own
     * measured width.
     */
    public void setChildSameWidth(boolean sameWidth) {
        childSameWidth = sameWidth;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that {@code position} is in the middle, as far as the ends allow. */
    @Override
    public void setSelection(int position) {
        // Before the first layout there is no row width, so a layout is requested and the call is
        // retried after it.
        if (itemWidth == 0) {
            requestLayout();
            post(new SelectionRunnable(position));
            return;
        }
        // Centres the row. For example, itemWidth 100 in a 500 px view with position 10 gives 1000
        // - 200 = 800, which is then clamped to maxOffset.
        scrollToOffset(position * itemWidth - (getWidth() - itemWidth) / 2);
    }

    private class SelectionRunnable implements Runnable {
        private final int position;

        SelectionRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // If the width is still 0, the selection is dropped rather than posted again.
            if (itemWidth != 0) {
                setSelection(position);
            }
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition();
    }

    private int firstPosition() {
        return itemWidth == 0 ? 0 : offset / itemWidth;
    }

    private int maxOffset() {
        // Total width of all rows less the visible width, never negative. For example, 20 rows of
        // 100 px in a 500 px view gives 1500.
        return adapter == null ? 0 : Math.max(0, adapter.getCount() * itemWidth - getWidth());
    }

    private void scrollToOffset(int newOffset) {
        // Every scroll is clamped here, and the relayout then places the rows for the new offset.
        offset = Math.max(0, Math.min(maxOffset(), newOffset));
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Any action other than up or cancel counts as still touching.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** A finger is on the list. */
    public boolean isTouch() {
        return touching;
    }

    @Override
    public void computeScroll() {
        // True while the fling runs; each step moves the offset, and the redraw it requests calls
        // this again.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrX());
        }
    }

    /**
     * Rows still on screen keep their views; only rows coming into view, or all of them after the
     * data changed, are bound again.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        SparseArray<View> shown = new SparseArray<View>();
        for (int i = 0; i < getChildCount(); i++) {
            // After a data change the old views only go to the pool; otherwise they are kept by
            // position so unchanged rows are not bound again.
            if (dataChanged) {
                recycled.add(getChildAt(i));
            } else {
                shown.put(shownPosition + i, getChildAt(i));
            }
        }
        dataChanged = false;
        // Children are detached on every pass and re-added below in order.
        removeAllViewsInLayout();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int height = bottom - top;
        int count = adapter.getCount();
        int position = firstPosition();
        shownPosition = position;
        // Left edge of the first row, zero or negative. For example, offset 250 with rows of 100
        // gives position 2 at x -50.
        int x = itemWidth * position - offset;
        // itemWidth is 0 only before the first child is measured, so that child is always placed.
        while (position < count && (itemWidth == 0 || x < getWidth())) {
            View child = shown.get(position);
            if (child != null) {
                shown.remove(position);
            } else {
                // poll returns null when the pool is empty, and the adapter then gets no view to
                // reuse.
                child = adapter.getView(position, recycled.poll(), this);
            }
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            // A fixed layout width is measured exactly; anything else is measured unconstrained
            // and keeps the child's own width.
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            if (itemWidth == 0) {
                // At least 1, so the divisions by itemWidth never divide by zero.
                itemWidth = Math.max(1, child.getMeasuredWidth());
            }
            // With childSameWidth false, rows may differ in width, but offsets and positions are
            // still computed from itemWidth.
            int width = childSameWidth ? itemWidth : Math.max(1, child.getMeasuredWidth());
            child.layout(x, 0, x + width, height);
            x += width;
            position++;
        }
        // Rows kept from the last pass but not shown now go to the pool.
        for (int i = 0; i < shown.size(); i++) {
            recycled.add(shown.valueAt(i));
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default rows wrap their width and fill the list's height.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
