/*
 * Builds a horizontal bar in code: a square text button showing the current shape, and a list of
 * template icons filling the remaining width. The button steps through CollageRatioHolder.ratios
 * in a loop and reports the next shape to the CollageSelectListener. A tapped icon becomes the
 * framed one, and its CollageItem is reported. init supplies the items, the listener and the
 * starting shape, and the theme callbacks recolour the button text and the frame.
 */
package com.jb.zcamera.image.collage.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.image.collage.layout.CollageItem;
import com.jb.zcamera.image.collage.util.CollageRatioHolder;
import com.jb.zcamera.image.collage.util.CollageRatioHolder.CollageMode;
import com.jb.zcamera.image.collage.util.CollageSelectListener;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.ui.HorizontalListView;

import java.util.ArrayList;

/**
 * The classic collage's bar: a button that steps through the shapes, then the templates for the
 * picture count.
 */
public class TempletBarView extends LinearLayout implements ThemeAware {

    private final TextView ratioButton;
    private final HorizontalListView listView;
    /**
     * Holds the list passed to init itself, not a copy. It starts empty so the adapter has
     * something to count before init.
     */
    private ArrayList<CollageItem> templets = new ArrayList<CollageItem>();
    private CollageSelectListener listener;
    private int ratioIndex;
    private int chosen;
    private int emphasisColor = Color.WHITE;

    public TempletBarView(Context context) {
        this(context, null);
    }

    public TempletBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The button is a 56 dp square, and the list is 56 dp tall. The list has width 0 and
        // weight 1, so it takes whatever width the button leaves.
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        ratioButton = new TextView(context);
        ratioButton.setGravity(Gravity.CENTER);
        ratioButton.setTextColor(Color.WHITE);
        addView(ratioButton, new LayoutParams(size, size));
        listView = new HorizontalListView(context);
        addView(listView, new LayoutParams(0, size, 1));
        ratioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps to the next shape with wrap-around: with three shapes, index 2 goes back
                // to 0. setType runs before the listener, so the button already shows the new
                // shape.
                CollageMode next = CollageRatioHolder.ratios[(ratioIndex + 1) % CollageRatioHolder.ratios.length];
                setType(next);
                if (listener != null) {
                    listener.onRatioSelected(next);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chosen = position;
                // adapter is a field initialised before the constructor body runs, so it is set
                // here even though it is declared further down.
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onTempletSelected(templets.get(position));
                }
            }
        });
    }

    public void init(ArrayList<CollageItem> templets, CollageMode mode, CollageSelectListener listener) {
        this.templets = templets;
        this.listener = listener;
        // Every init starts with the first template framed.
        chosen = 0;
        setType(mode);
        listView.setAdapter(adapter);
    }

    /** Shows {@code mode} as the chosen shape. */
    public void setType(CollageMode mode) {
        for (int i = 0; i < CollageRatioHolder.ratios.length; i++) {
            if (CollageRatioHolder.ratios[i] == mode) {
                ratioIndex = i;
            }
        }
        // The label is the enum name minus its first six characters (the length of RATIO_), with
        // underscores turned into colons; e.g. RATIO_3_4 shows as 3:4. A mode not found in ratios
        // keeps the previous ratioIndex.
        ratioButton.setText(mode.name().substring("RATIO_".length()).replace('_', ':'));
    }

    /** The chosen shape's index in {@link CollageRatioHolder#ratios}. */
    public int getRatioIndex() {
        return ratioIndex;
    }

    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
        this.emphasisColor = emphasisColor;
        ratioButton.setTextColor(emphasisColor);
        // Redraws the icons so the chosen frame takes the new colour.
        adapter.notifyDataSetChanged();
    }

    public void doThemeChanged(int primaryColor, int emphasisColor) {
        doColorUIChange(primaryColor, emphasisColor);
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return templets.size();
        }

        @Override
        public Object getItem(int position) {
            return templets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TempletIconView view = (TempletIconView) convertView;
            if (view == null) {
                view = new TempletIconView(getContext());
                int size = Math.round(48 * getResources().getDisplayMetrics().density);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            view.setCells(templets.get(position).getCells());
            view.setChosen(position == chosen, emphasisColor);
            return view;
        }
    };
}
