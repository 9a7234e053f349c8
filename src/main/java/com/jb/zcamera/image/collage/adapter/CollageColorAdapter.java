/*
 * Adapts a list of background items into square image cells for a background picker bar. The
 * selected position is kept in the adapter, and each cell's background colour acts as its frame.
 * Setting a selection redraws every cell and also marks the passed view at once. A theme change
 * only changes the frame colour and redraws.
 */
package com.jb.zcamera.image.collage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jb.zcamera.image.collage.util.BackgroundItem;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * The background bar's items: a square of each background, the selected one framed in the
 * emphasis colour.
 */
public class CollageColorAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<BackgroundItem> items;
    private final int itemSize;
    private final int framePadding;
    /**
     * A value of -1 means no item is framed.
     */
    private int selected = -1;
    private int frameColor;

    public CollageColorAdapter(Context context, ArrayList<BackgroundItem> items) {
        this.context = context;
        this.items = items;
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.collage_bg_item_size);
        // The padding leaves a border of background colour around the drawable, and that border is
        // the visible frame.
        framePadding = context.getResources().getDimensionPixelSize(R.dimen.be);
        frameColor = context.getResources().getColor(R.color.accent_color);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public BackgroundItem getBackgroundItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views come from this adapter, so they are always ImageViews and keep their
        // size, scale type and padding.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setPadding(framePadding, framePadding, framePadding, framePadding);
        }
        view.setImageDrawable(items.get(position).getDrawable(context));
        // The background is reset for every cell, so a recycled view does not keep an old frame.
        mark(view, position == selected);
        return view;
    }

    /** Frames {@code view}, the item at {@code position}, as the selected one. */
    public void setSelected(int position, View view) {
        selected = position;
        // notifyDataSetChanged redraws the cells later. Marking the view directly makes the frame
        // show at once.
        notifyDataSetChanged();
        if (view != null) {
            mark(view, true);
        }
    }

    private void mark(View view, boolean isSelected) {
        view.setBackgroundColor(isSelected ? frameColor : Color.TRANSPARENT);
    }

    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Only the emphasis colour is used, for the frame; the primary colour is ignored.
        frameColor = emphasisColor;
        notifyDataSetChanged();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        frameColor = emphasisColor;
        notifyDataSetChanged();
    }
}
