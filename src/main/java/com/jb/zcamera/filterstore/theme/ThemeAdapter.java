/*
 * Feeds MyThemeItem cells to a grid from its own list of ResourceTheme objects. For each cell it
 * picks the button's label, background, text color and enabled state from the theme's type and its
 * paid, installed and selected state. One ImageLoader is shared by every cell, and the owner must
 * free it through release.
 */
package com.jb.zcamera.filterstore.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.jb.zcamera.filterstore.store.ImageLoader;
import com.jb.zcamera.filterstore.store.StorePage;
import com.jb.zcamera.theme.ThemeManager;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

public class ThemeAdapter extends ArrayAdapter {

    /**
     * Count, item lookup and emptiness all read this list rather than ArrayAdapter's internal
     * storage, so setThemes can swap it wholesale.
     */
    private ArrayList<ResourceTheme> items;
    private StorePage.ItemActionListener itemListener;
    private Activity activity;
    private int cellWidth, cellHeight, imageWidth, imageHeight;

    private ImageLoader imageLoader;

    public ThemeAdapter(Activity activity, ArrayList<ResourceTheme> list, int cellWidth, int cellHeight, int imageWidth, int imageHeight, StorePage.ItemActionListener listener) {
        super(activity, 0, list);
        this.activity = activity;
        this.items = list;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        itemListener = listener;

        imageLoader = new ImageLoader();
    }

    @Override
    public Object getItem(int pos) {
        return getThemeAt(pos);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public ResourceTheme getThemeAt(int position) {
        // Returns null for positions past the end instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // New cells get the image size once; recycled cells keep their sizing and are only rebound
        // below.
        if(itemView == null) {
            itemView = new MyThemeItem(activity, imageWidth, imageHeight, itemListener);
            itemView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
        }
        MyThemeItem item = (MyThemeItem) itemView;
        ResourceTheme theme = getThemeAt(position);
        item.setData(theme, imageLoader);
        // For a type 1 theme that is unpaid, the button shows the buy label. Otherwise the rules
        // are: installed and currently selected disables the button, installed but not selected
        // enables it for applying, and not installed shows the download style with the accent
        // color. Themes that are not type 1 follow the same installed and selected rules without
        // the paid check.
        if(theme.isType(1)) {
            if(theme.isPaid()) {
                if(theme.isInstalled()) {
                    if(ThemeManager.getInstance().getSelectedPackage().equals(theme.getPackageName())) {
                        item.setDownText(R.string.p7, R.drawable.store_download_complete_button_selector, -1, false);
                    } else {
                        item.setDownText(R.string.p8, R.drawable.store_download_complete_button_selector, -1, true);
                    }
                } else {
                    item.setDownText(R.string.pb, R.drawable.store_download_button_selector, getContext().getResources().getColor(R.color.accent_color), true);
                }
            } else {
                item.setDownText(R.string.pd, R.drawable.store_download_button_selector, getContext().getResources().getColor(R.color.accent_color), true);
            }
        } else {
            if(theme.isInstalled()) {
                if(ThemeManager.getInstance().getSelectedPackage().equals(theme.getPackageName())) {
                    item.setDownText(R.string.p7, R.drawable.store_download_complete_button_selector, -1, false);
                } else {
                    item.setDownText(R.string.p8, R.drawable.store_download_complete_button_selector, -1, true);
                }
            } else {
                item.setDownText(R.string.pb, R.drawable.store_download_button_selector, getContext().getResources().getColor(R.color.accent_color), true);
            }
        }
        return itemView;
    }

    /**
     * Stores the given list reference itself and redraws the grid.
     */
    public void setThemes(ArrayList<ResourceTheme> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void release() {
        imageLoader.release();
    }
}
