/*
 * Lists the keys of a colour-group map as cover flow items, each shown by a reflected colour
 * circle. Positions double as item ids.
 */
package com.jb.zcamera.ui.coverflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The primary colours of the theme colour groups, in their order, as cover flow items.
 */
public class ColorCoverFlowAdapter extends BaseAdapter {

    private final Context context;
    private final List<Integer> colors;

    public ColorCoverFlowAdapter(Context context, Map<Integer, int[]> colorGroups) {
        this.context = context;
        // The keys are copied once, in the map's own iteration order, so positions stay fixed even
        // if the map changes later. The group arrays are not kept.
        this.colors = new ArrayList<>(colorGroups.keySet());
    }

    public int getColor(int position) {
        return colors.get(position);
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled circle only needs its colour swapped; any other view is replaced by a new
        // one.
        if (convertView instanceof CircleReflectedColorView) {
            ((CircleReflectedColorView) convertView).setColor(getColor(position));
            return convertView;
        }
        return new CircleReflectedColorView(context, getColor(position));
    }
}
