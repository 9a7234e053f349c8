/*
 * Shows a list of string keys as square checkable icon tiles and keeps track of one selected
 * position. A key starting with "http" is treated as an image URL and loaded with Glide; any other
 * key is handed to the tile as a package name. The host activity supplies theme colours for the
 * checked tile. Selection can change in two ways: setSelected and indexOfPackage rebind every tile
 * through notifyDataSetChanged, while selectView flips the check state of the tiles already on
 * screen.
 */
package com.jb.zcamera.camera.photostick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.jb.zcamera.camera.photostick.view.PhotoEmojiCheckableItem;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeAware;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

public class PhotoStickAdapter extends ArrayAdapter implements ThemeAware {
	private ArrayList<String> items;
	/**
	 * -1 means nothing is selected, so getView leaves every tile unchecked.
	 */
	private int selectedPosition = -1;

	private final int itemWidth;
	private final int itemHeight;
	private CustomThemeActivity activity;

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public PhotoStickAdapter(Context context, ArrayList<String> items) {
		super(context, 0, items);
		// The context must be a CustomThemeActivity or this cast throws; the activity is later
		// used for theme colours, the package name and Glide.
		this.activity = (CustomThemeActivity) context;
		this.items = items;

		// Width and height come from the same dimension, so every tile is square.
		itemWidth = context.getResources().getDimensionPixelSize(R.dimen.fs);
		itemHeight = context.getResources().getDimensionPixelSize(
				R.dimen.fs);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	public String getItemAt(int position) {
		// A position at or past the end gives null instead of throwing; a negative position is not
		// checked here.
		if (position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}

	}

	@Override
	public boolean isEmpty() {
		return !((items != null) && (items.size() > 0));
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views keep the layout params they were given when created, so only new tiles
		// get them.
		View curr = convertView;
		if (curr == null) {
			curr = new PhotoEmojiCheckableItem(activity);

			curr.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
		}

		PhotoEmojiCheckableItem element = (PhotoEmojiCheckableItem) curr;
		String key = getItemAt(position);
		element.setTag(key);
		// Keys that do not start with "http" are treated as package names; the rest are fetched by
		// Glide straight into the tile's icon view.
		if(!key.startsWith("http")){
			element.setPackageName(key);
		}else{
			element.setPkgName(key);
			Glide.with(activity).load(key)
			.into(element.mIcon);
		}
		
		if (selectedPosition == position) {
			element.setChecked(true);

			// The highlight colours are applied only under the default theme; under other themes
			// the checked tile keeps its own styling.
			if (activity.isDefaultTheme()) {
				element.doColorUIChange(activity.getPrimaryColor(),
						activity.getEmphasisColor());
			}
		} else {
			element.setChecked(false);
		}

		return curr;
	}

	public int indexOfPackage(String packageName) {
		int wantedIdx = -1;
		// The host app's own package is looked up under the market emoji key, because the manager
		// registers both keys for the same built-in tab.
		if (packageName.equals(activity.getPackageName())) {
			wantedIdx = items.indexOf("com.jb.zcamera.extra.emoji");
		} else {
			wantedIdx = items.indexOf(packageName);
		}

		// The adapter rebinds only when the selection actually changes, so repeated calls with the
		// same package cost nothing.
		if (selectedPosition != wantedIdx) {
			selectedPosition = wantedIdx;
			notifyDataSetChanged();
		}

		return wantedIdx;
	}

	public void setSelected(int position) {
		if (selectedPosition != position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	/**
	 * 直接在界面上更新选中状态
	 * 
	 * @param view
	 * @param position
	 */
	public void selectView(View view, int position) {
		// This method updates the tiles in place and does not call notifyDataSetChanged. It
		// requires every child of the parent to be a PhotoEmojiCheckableItem, otherwise the cast
		// below throws.
		selectedPosition = position;
		PhotoEmojiCheckableItem item = (PhotoEmojiCheckableItem) view;
		item.setChecked(true);
		item.doColorUIChange(activity.getPrimaryColor(),
				activity.getEmphasisColor());
		// 反选点击之外
		PhotoEmojiCheckableItem child;
		ViewGroup parent = (ViewGroup) view.getParent();
		int total = parent.getChildCount();
		for (int i = 0; i < total; i++) {
			child = (PhotoEmojiCheckableItem) parent.getChildAt(i);
			if (child == view) {
				continue;
			}
			child.setChecked(false);
		}
	}

	@Override
	public void doColorUIChange(int colorPrimary, int colorAccent) {
		// A theme change just rebinds all tiles, so getView applies the new colours.
		notifyDataSetChanged();
	}

	public void refreshAll(int type, int status) {
		// Both arguments are ignored; any refresh request invalidates the whole data set.
		notifyDataSetInvalidated();
	}
}
