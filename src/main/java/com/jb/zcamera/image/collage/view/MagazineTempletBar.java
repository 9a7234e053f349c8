/*
 * Shows the magazine templates for the number of pictures the hosting Activity was started with,
 * as page-shaped icons in a horizontal list, and reports taps to a MagazineChangeListener. init
 * reads the count from the intent's "images" extra, fills the inner adapter from
 * CollageLayouts.layoutsByCount and wires the click handler. It relies on onFinishInflate having
 * already found the list. A tap marks the item in the adapter and redraws the list. It then passes
 * the template's rendered cover, its position and the 3:4 page ratio to the listener.
 */
package com.jb.zcamera.image.collage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jb.zcamera.image.collage.layout.CollageLayouts;
import com.jb.zcamera.image.collage.layout.CollageRegion;
import com.jb.zcamera.image.collage.util.MagazineChangeListener;
import com.jb.zcamera.ui.HorizontalListView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * The magazine collage's bar: the magazine templates for the screen's picture count. Picking one
 * hands its cover, its index and the page shape to the listener.
 */
public class MagazineTempletBar extends LinearLayout {

    /** Width over height of a magazine page. */
    private static final float PAGE_RATIO = 3F / 4;
    /**
     * Width in pixels of a rendered cover; its height follows from PAGE_RATIO, so 600 / 0.75 =
     * 800.
     */
    private static final int COVER_WIDTH = 600;

    public HorizontalListView mListView;
    public MagazineListAdapter mMagazineListAdapter;
    private MagazineChangeListener listener;
    /**
     * Number of pictures from the intent. It selects both the template list and the row of covers
     * in CollageLayouts.allCovers (row count - 1).
     */
    private int count;

    public MagazineTempletBar(Context context) {
        this(context, null);
    }

    public MagazineTempletBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mListView = (HorizontalListView) findViewById(R.id.magazine_list);
    }

    /** Lists the templates for as many pictures as the screen was started with. */
    public void init(MagazineChangeListener listener) {
        this.listener = listener;
        // The context is cast to Activity, so the bar only works inside an Activity. A missing
        // extra counts as zero pictures.
        ArrayList<?> images = ((Activity) getContext()).getIntent().getParcelableArrayListExtra("images");
        count = images == null ? 0 : images.size();
        mMagazineListAdapter = new MagazineListAdapter();
        ArrayList<CollageRegion> regions = CollageLayouts.layoutsByCount.get(count);
        // A count with no templates leaves the adapter empty, so the list shows nothing.
        if (regions != null) {
            mMagazineListAdapter.dataList.addAll(regions);
        }
        mListView.setAdapter(mMagazineListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's chosen index decides which icon gets the frame. Notifying makes
                // every visible icon redraw against the new choice.
                mMagazineListAdapter.chosen = position;
                mMagazineListAdapter.notifyDataSetChanged();
                if (MagazineTempletBar.this.listener != null) {
                    MagazineTempletBar.this.listener.onMagazineSelected(getCover(position), position, PAGE_RATIO);
                }
            }
        });
    }

    /** Template {@code index}'s cover drawn at page size, or null where it has none. */
    private Bitmap getCover(int index) {
        int[] covers = CollageLayouts.allCovers[count - 1];
        // A template past the end of the cover row, or one with a zero resource id, has no cover,
        // and the listener gets null.
        if (index >= covers.length || covers[index] == 0) {
            return null;
        }
        Drawable drawable = getResources().getDrawable(covers[index]);
        // The drawable is stretched over a new 600 x 800 ARGB_8888 bitmap, so each tap makes a
        // fresh bitmap.
        Bitmap bitmap = Bitmap.createBitmap(COVER_WIDTH, Math.round(COVER_WIDTH / PAGE_RATIO), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The templates' pictures. */
    public class MagazineListAdapter extends BaseAdapter {

        public final ArrayList<CollageRegion> dataList = new ArrayList<CollageRegion>();
        /**
         * Index of the framed icon. It starts at 0, so the first template is framed before any
         * tap.
         */
        int chosen;

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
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
                // Icons are 56 dp tall and 3/4 as wide, e.g. 168 x 126 px at density 3, so they
                // keep the page shape.
                int height = Math.round(56 * getResources().getDisplayMetrics().density);
                view.setLayoutParams(new AbsListView.LayoutParams(Math.round(height * PAGE_RATIO), height));
            }
            RectF[] rects = dataList.get(position).getRects();
            float[][] cells = new float[rects.length][];
            for (int i = 0; i < rects.length; i++) {
                RectF r = rects[i];
                // Each region rectangle becomes a four-corner polygon of x,y pairs running
                // clockwise from top-left. TempletIconView reads this form as fractions of its
                // inner area.
                cells[i] = new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom};
            }
            view.setCells(cells);
            view.setChosen(position == chosen, Color.WHITE);
            return view;
        }
    }
}
