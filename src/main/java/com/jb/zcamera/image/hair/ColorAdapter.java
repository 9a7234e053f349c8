/*
 * Feeds a grid or list of hair-colour squares, each a GradientDrawable filled with the item's
 * colour. selectedPosition and emphasisColor are shared by every row. Each setter stores its value
 * and calls notifyDataSetChanged, so getView redraws all rows. The chosen row gets a stroke and
 * padding in the emphasis colour, sized from the swatch size.
 */
package com.jb.zcamera.image.hair;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jb.zcamera.image.collage.util.BackgroundItem;

import java.util.List;

/**
 * The hair colours as round-less swatches; the chosen one is marked with the emphasis colour.
 */
public class ColorAdapter extends BaseAdapter {

    private final Context context;
    private final List<ColorItem> items;
    /**
     * Starts at 0, so the first colour shows as chosen until a selection is set.
     */
    private int selectedPosition = 0;
    /**
     * Opaque white until the theme supplies a colour.
     */
    private int emphasisColor = 0xFFFFFFFF;

    public ColorAdapter(Context context, List<ColorItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BackgroundItem getItemAt(int position) {
        // ColorItem must be a BackgroundItem for this return to compile, so callers get the same
        // object that getItem returns.
        return items.get(position);
    }

    /** The beauty screen's name for {@link #getItemAt(int)}. */
    public BackgroundItem getColorItem(int position) {
        return getItemAt(position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Marks the swatch {@code view} at {@code position} chosen. */
    public void selectItem(int position, View view) {
        // The view argument is not used; the mark is drawn on the next getView pass.
        setSelectedPosition(position);
    }

    /** The beauty screen's name for {@link #selectItem(int, View)}. */
    public void setSelectedView(int position, View view) {
        selectItem(position, view);
    }

    /**
     * primaryColor is not kept; only the emphasis colour changes how swatches look.
     */
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        notifyDataSetChanged();
    }

    public void applyThemeColors(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    /** The beauty screen's name for {@link #applyThemeColors(int, int)}. */
    public void setThemeColors(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : new View(context);
        // The square is 40 dp converted to pixels; at density 2.0 that is 80 px.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // A new drawable is built on each call, so a reused convertView never keeps the previous
        // row's colour or stroke.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(items.get(position).getColor());
        // With an 80 px square the chosen swatch gets a 10 px (80 / 8) stroke and the same
        // padding; other swatches get 0 and no stroke.
        int pad = position == selectedPosition ? size / 8 : 0;
        if (pad > 0) {
            swatch.setStroke(pad, emphasisColor);
        }
        view.setBackgroundDrawable(swatch);
        view.setPadding(pad, pad, pad, pad);
        view.setSelected(position == selectedPosition);
        return view;
    }
}
