/*
 * Binds a list of ContentInfo items to recycled rows that show a cover, a name, a size and a
 * download-state label, and starts FilterDetailsActivity for a result when a row is tapped. The
 * constructor keeps the caller's list itself, while setData keeps its own copy and redraws.
 */
package com.jb.zcamera.filterstore.download;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.activity.FilterDetailsActivity;
import com.jb.zcamera.filterstore.activity.FilterStoreActivity;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * The rows of the filter store's lists: a filter's cover, name and size, with its download state;
 * a tap opens the filter's details, which hand an applied filter back to the store.
 */
public class FilterListAdapter extends BaseAdapter {

    private final Activity activity;
    private ArrayList<ContentInfo> filters;

    public FilterListAdapter(Activity activity, ArrayList<ContentInfo> filters) {
        this.activity = activity;
        this.filters = filters;
    }

    public void setData(ArrayList<ContentInfo> filters) {
        // A copy, so later changes to the caller's list stay unseen until the next setData; a null
        // argument throws NullPointerException here.
        this.filters = new ArrayList<ContentInfo>(filters);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public ContentInfo getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Not attached to the parent here, because the ListView adds the row itself.
            row = activity.getLayoutInflater().inflate(R.layout.filter_list_item, parent, false);
        }
        final ContentInfo info = getItem(position);
        KPNetworkImageView cover = (KPNetworkImageView) row.findViewById(R.id.filter_list_cover);
        // Set before setImageUrl, which reads it to show the default while loading or for a null
        // URL.
        cover.setDefaultImageResId(R.color.store_default_color);
        cover.setImageUrl(info.getPreviewUrl());
        ((TextView) row.findViewById(R.id.filter_list_name)).setText(info.getName());
        ((TextView) row.findViewById(R.id.filter_list_size)).setText(info.getSize());
        TextView state = (TextView) row.findViewById(R.id.filter_list_state);
        // A progress of 100 or more picks p8; any lower value picks pb.
        state.setText(DownloadManager.getInstance().getProgress(info.getPackageName()) >= 100 ? R.string.p8 : R.string.pb);
        // Set again on each bind, so a recycled row opens the details of its current item.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FilterDetailsActivity.class);
                intent.putExtra("extra_res_type", info.getResType());
                intent.putExtra("extra_contentInfoBO", info);
                activity.startActivityForResult(intent, FilterStoreActivity.APPLY_REQUEST_CODE);
            }
        });
        return row;
    }
}
