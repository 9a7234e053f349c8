package com.jb.zcamera.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.activity.MyFilterActivity;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.seals.camera360.selfie.beauty.R;

import java.util.List;

/**
 * The rows of "my filters" and "my PiP templates": the item's icon and name, and a delete button
 * that hands the item to the page. The adapter works on the page's own list, so a row moved or
 * removed here is moved or removed there.
 */
public class MyFilterAdapter extends ArrayAdapter<FilterItem> {

    private final Activity activity;
    private final List<FilterItem> items;
    private final MyFilterActivity.ItemPickListener listener;
    private final boolean showSize;

    /** @param showSize true for filters, whose rows show the package's size */
    public MyFilterAdapter(Activity activity, List<FilterItem> items, MyFilterActivity.ItemPickListener listener,
            boolean showSize) {
        super(activity, 0, items);
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.showSize = showSize;
    }

    /** Shows the list again after the page changed it; another list replaces the rows. */
    public void updateData(List<FilterItem> list) {
        if (list != items) {
            setNotifyOnChange(false);
            clear();
            addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.my_filter_item, parent, false);
        }
        final FilterItem item = getItem(position);
        KPNetworkImageView icon = (KPNetworkImageView) row.findViewById(R.id.my_filter_icon);
        icon.setDefaultImageResId(R.color.store_default_color);
        icon.setImageUrl(item.getIconUrl());
        ((TextView) row.findViewById(R.id.my_filter_name)).setText(item.getName());
        TextView size = (TextView) row.findViewById(R.id.my_filter_size);
        size.setVisibility(showSize && !TextUtils.isEmpty(item.getSize()) ? View.VISIBLE : View.GONE);
        size.setText(item.getSize() + " " + activity.getString(R.string.w9));
        ImageView delete = (ImageView) row.findViewById(R.id.my_filter_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemPicked(item);
                }
            }
        });
        return row;
    }
}
