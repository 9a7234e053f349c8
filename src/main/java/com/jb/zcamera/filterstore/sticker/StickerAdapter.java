/*
 * Adapts a list of LocalStickerBean into rows showing a name, an icon and an action button, and
 * reports taps on that button to a StickerPickListener. The base ArrayAdapter and the items field
 * share one list instance, which setItems refills in place before notifying. Icons are loaded
 * through a StickerIconLoader owned by the adapter, and clearImageCache clears that loader's
 * cache.
 */
package com.jb.zcamera.filterstore.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.zcamera.filterstore.activity.MyFilterActivity;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.store.StickerIconLoader;
import com.seals.camera360.selfie.beauty.R;

import java.util.List;

public class StickerAdapter extends ArrayAdapter {

	private StickerIconLoader imageLoader;
	private LayoutInflater inflater;
	/**
	 * This is the same list instance handed to super, so the base class and this field always see
	 * the same contents.
	 */
	List<LocalStickerBean> items;

	private MyFilterActivity.StickerPickListener listener;

	@Override
	public Object getItem(int position) {
		return this.getEntry(position);
	}

	public StickerAdapter(Context context, List<LocalStickerBean> items, MyFilterActivity.StickerPickListener listener) {
		super(context, 0, items);
		this.items = items;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
		imageLoader = new StickerIconLoader();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// View-holder pattern: a row is inflated and its child lookups are done once, then the
		// holder is cached in the row's tag for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.i6, null);
			// AbsListView params are set explicitly because the row is inflated without a parent.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			viewHolder.title = (TextView) convertView.findViewById(R.id.a9a);
			viewHolder.image = (KPNetworkImageView) convertView.findViewById(R.id.a9_);
			viewHolder.actionView = (ImageView) convertView.findViewById(R.id.a9b);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final LocalStickerBean entry = getEntry(position);
		viewHolder.title.setText(entry.getName());
		// The entry is stored on the image view before loadIcon, so a recycled image view always
		// carries the entry it currently shows.
		viewHolder.image.setTag(entry);
        imageLoader.loadIcon(viewHolder.image,entry);

		// A fresh listener is attached on every bind, so a recycled row's button reports the entry
		// at its current position rather than the one it was first built for.
		viewHolder.actionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, taps on the action button are ignored.
				if (listener != null) {
					listener.onStickerPicked(entry);
				}
			}
		});

		return convertView;
	}

	public LocalStickerBean getEntry(int position) {
		LocalStickerBean entry = null;
		if (position < items.size()) {
			entry = items.get(position);
		}
		return entry;
	}

	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}

	public void setItems(List<LocalStickerBean> items) {
		// Changes the shared list in place so the base ArrayAdapter sees the new contents, then
		// redraws.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public void clearImageCache() {
		imageLoader.clearCache();
	}


	private class ViewHolder {
		private TextView title;
                private KPNetworkImageView image;
                private ImageView actionView;
	}

}
