/*
 * Lists the frames of a PhotoFrameManager for a frame bar, showing each row's icon by resource id
 * and giving the selected row the mark colour as its background. The selection is held as a
 * position. setSelectedPosition rebinds every row through getView, while selectPosition repaints
 * only the rows attached to the tapped row's parent. The mark colour starts as the accent colour
 * and follows theme colour changes.
 */
package com.jb.zcamera.image.photoframe.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jb.zcamera.image.photoframe.PhotoFrameManager;
import com.jb.zcamera.theme.ThemeAware;
import com.seals.camera360.selfie.beauty.R;

/**
 * The frames of the frame bar; the selected one is marked in the emphasis colour.
 */
public class FrameAdapter extends BaseAdapter implements ThemeAware {

    private final Context context;
    private final PhotoFrameManager frames;
    /**
     * Position whose row gets the mark; it is not checked against the frame count.
     */
    private int selectedPosition;
    private int markColor;

    public FrameAdapter(Context context, int selectedPosition) {
        this.context = context;
        frames = new PhotoFrameManager(context);
        this.selectedPosition = selectedPosition;
        markColor = context.getResources().getColor(R.color.accent_color);
    }

    @Override
    public int getCount() {
        return frames.getFrameCount();
    }

    @Override
    public Object getItem(int position) {
        return getFrameItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A new drawable of the frame at {@code position}. */
    public Drawable getFrameItem(int position) {
        return frames.getFrame(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Marks the row {@code view} at {@code position} and unmarks its visible siblings. */
    public void selectPosition(int position, View view) {
        selectedPosition = position;
        ViewGroup list = (ViewGroup) view.getParent();
        // Only attached children are repainted here; rows recycled later take the right mark from
        // selectedPosition when getView binds them.
        for (int i = 0; i < list.getChildCount(); i++) {
            mark(list.getChildAt(i), list.getChildAt(i) == view);
        }
    }

    private void mark(View row, boolean selected) {
        if (selected) {
            row.setBackgroundColor(markColor);
        } else {
            row.setBackgroundDrawable(null);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.frame_item, parent, false);
        }
        ((ImageView) row.findViewById(R.id.frame_icon)).setImageResource(frames.getFrameResId(position));
        // A recycled row may still carry an old mark, so each bound row is either marked or
        // cleared.
        mark(row, position == selectedPosition);
        return row;
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        // Takes the theme's emphasis colour and rebinds all rows so the mark shows in it.
        markColor = emphasisColor;
        notifyDataSetChanged();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        notifyDataSetChanged();
    }
}
