/*
 * Lays out every adapter item as a child view at the same spot, then moves them only by
 * translation and scale, so a new selection needs no new layout. setAdapter builds all children up
 * front and selects item 0 through setSelection, which clamps the position and calls back
 * onSelectionChanged to place them. onLayout places them again once the size is known. A swipe
 * moves the selection one step, and a tap jumps to the item under the finger.
 */
package com.jb.zcamera.ui.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

/**
 * Shows an adapter's items in a row with the selected one large in the middle and its neighbours
 * smaller at its sides. A sideways swipe selects the next or previous item; a tap selects the
 * item tapped.
 */
public class CoverFlow extends TwoWayAdapterView<Adapter> {

    private static final float SIDE_SCALE = 0.7f;

    private final int touchSlop;
    private Adapter adapter;
    private int spacing;
    private int animationDuration;
    private float downX;

    public CoverFlow(Context context) {
        this(context, null);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        // Clearing the selection first makes setSelection(0) count as a change, so items get
        // placed and the listener hears of item 0 even if 0 was selected before.
        selectedPosition = -1;
        setSelection(0, false);
    }

    @Override
    protected View getItemView(int position) {
        return getChildAt(position);
    }

    /** Space between items; negative overlaps them. */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    private int itemWidth() {
        // Items are half as wide as the view is tall, which fits a reflected circle view's swatch
        // and its reflection exactly into the height.
        return getMeasuredHeight() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = itemWidth();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = itemWidth();
        for (int i = 0; i < getChildCount(); i++) {
            // All children share the left edge, and onSelectionChanged supplies their real places
            // through translation. That must be redone here because the width may still have been
            // zero when setAdapter ran.
            getChildAt(i).layout(0, 0, size, b - t);
        }
        onSelectionChanged(false);
    }

    /** Places the items so the selected one is in the middle. */
    @Override
    protected void onSelectionChanged(boolean animate) {
        int size = itemWidth();
        float center = (getWidth() - size) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For example, a 1000x400 view has 200-wide items with the selected one at x 400. With
            // spacing 20, the next item sits at 620 and the previous one at 180.
            float x = center + (i - selectedPosition) * (size + spacing);
            float scale = i == selectedPosition ? 1f : SIDE_SCALE;
            // Lifts the selected item above its neighbours where negative spacing makes them
            // overlap.
            child.setTranslationZ(i == selectedPosition ? 1f : 0f);
            if (animate && animationDuration > 0) {
                child.animate().translationX(x).scaleX(scale).scaleY(scale).setDuration(animationDuration).start();
            } else {
                child.setTranslationX(x);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Taking the down event is needed to receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // A leftward swipe (negative dx) brings in the next item; setSelection clamps
                    // past either end.
                    setSelection(selectedPosition + (dx < 0 ? 1 : -1), true);
                } else {
                    int size = itemWidth();
                    float center = (getWidth() - size) / 2f;
                    // Counts item steps from the selected item's centre. In the example above, a
                    // tap at x 720 gives round((720 - 400 - 100) / 220) = 1, the next item.
                    int offset = Math.round((event.getX() - center - size / 2f) / (size + spacing));
                    setSelection(selectedPosition + offset, true);
                }
                return true;
            default:
                return true;
        }
    }
}
