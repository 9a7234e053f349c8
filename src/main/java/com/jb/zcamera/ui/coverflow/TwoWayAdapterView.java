package com.jb.zcamera.ui.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view of an adapter's items with one selected item; tells its listener when the selection
 * changes.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemSelectedListener {
        void onItemSelected(TwoWayAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TwoWayAdapterView<?> parent);
    }

    private OnItemSelectedListener onItemSelectedListener;
    protected int selectedPosition = -1;

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /** The view that shows item {@code position}. */
    protected abstract View getItemView(int position);

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** Selects item {@code position} (clamped to the items); the listener hears of a change. */
    public void setSelection(int position, boolean animate) {
        T adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        position = Math.max(0, Math.min(adapter.getCount() - 1, position));
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        onSelectionChanged(animate);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(this, getItemView(position), position,
                    adapter.getItemId(position));
        }
    }

    protected abstract void onSelectionChanged(boolean animate);
}
