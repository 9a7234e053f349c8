/*
 * Groups a flat item list into rows of columnCount cells for a ListView. getCount and getItem
 * count in rows, while getItemView receives flat item positions, found as row * columnCount +
 * column. Each row is a horizontal LinearLayout whose cells share its width equally, and a short
 * last row is padded with invisible placeholder views. With pause-on-scroll, a scroll listener
 * tracks flinging, getView hands recycled rows back unchanged during a fling, and the end of a
 * fling calls notifyDataSetChanged to rebind them.
 */
package com.jb.zcamera.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Shows a list of items as a grid inside a ListView: each list row holds columnCount cells, and
 * subclasses make one cell per item in getItemView. With pause-on-scroll, rows are not rebound
 * while the list flings; they are rebound once it stops.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private static final Object PLACEHOLDER = new Object();

    protected Activity activity;
    protected ArrayList<T> dataList;
    protected ListView listView;

    private int columnCount = 1;
    private int columnSpacing;
    private int rowSpacing;
    private int itemPadding;
    private boolean pauseOnScroll;
    private boolean flinging;

    public BaseListAdapter(Activity activity, ArrayList<T> dataList, ListView listView) {
        this.activity = activity;
        this.dataList = dataList != null ? dataList : new ArrayList<T>();
        this.listView = listView;
    }

    /** Makes or rebinds the cell of the item at position; convertView is the cell shown before, or null. */
    public abstract View getItemView(int position, View convertView);

    public void setPauseOnScroll(boolean pause) {
        pauseOnScroll = pause;
        if (pause && listView != null) {
            // Setting this listener replaces any other scroll listener on the list.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    boolean wasFlinging = flinging;
                    flinging = scrollState == SCROLL_STATE_FLING;
                    // Only a change out of a fling rebinds, for example fling to idle or fling to
                    // touch scroll; idle to touch scroll does not.
                    if (wasFlinging && !flinging) {
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    public void setColumnCount(int columnCount) {
        // Values below 1 become 1, which also keeps getCount from dividing by zero.
        this.columnCount = Math.max(1, columnCount);
        notifyDataSetChanged();
    }

    public void setColumnSpacing(int columnSpacing) {
        this.columnSpacing = columnSpacing;
    }

    public void setRowSpacing(int rowSpacing) {
        this.rowSpacing = rowSpacing;
    }

    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows, and the last row holds
        // one item.
        return (dataList.size() + columnCount - 1) / columnCount;
    }

    @Override
    public Object getItem(int row) {
        return dataList.get(row * columnCount);
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        // Only a recycled view can be skipped; a row that has never been shown is always built.
        if (convertView != null && pauseOnScroll && flinging) {
            return convertView;
        }
        LinearLayout rowView;
        // A recycled row is reused only if it has as many cells as columnCount now has; after
        // setColumnCount changes, a fresh row is made.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columnCount) {
            rowView = (LinearLayout) convertView;
        } else {
            rowView = new LinearLayout(activity);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
        }
        rowView.setPadding(0, 0, 0, rowSpacing);
        for (int column = 0; column < columnCount; column++) {
            int position = row * columnCount + column;
            View oldCell = column < rowView.getChildCount() ? rowView.getChildAt(column) : null;
            View cell;
            if (position < dataList.size()) {
                // A placeholder is passed as null, so the subclass makes a new cell instead of
                // binding into a plain View.
                cell = getItemView(position, oldCell != null && oldCell.getTag() == PLACEHOLDER ? null : oldCell);
                cell.setVisibility(View.VISIBLE);
            } else {
                // a short last row keeps its columns the same width
                if (oldCell != null && oldCell.getTag() == PLACEHOLDER) {
                    cell = oldCell;
                } else {
                    cell = new View(activity);
                    cell.setTag(PLACEHOLDER);
                }
                cell.setVisibility(View.INVISIBLE);
            }
            cell.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            // Width 0 with weight 1 splits the row evenly, and the left margin puts columnSpacing
            // only between neighbouring cells.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = column > 0 ? columnSpacing : 0;
            // When getItemView returned a different view, the old child at this column is swapped
            // out so child indices stay matched to columns.
            if (cell != oldCell) {
                if (oldCell != null) {
                    rowView.removeViewAt(column);
                }
                rowView.addView(cell, column, params);
            } else {
                cell.setLayoutParams(params);
            }
        }
        return rowView;
    }
}
