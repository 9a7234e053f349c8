/*
 * Binds a list of FilterItem entries into filter rows, picking each row's icon and label by item
 * type and by the mode given at construction. Modes 1, 3 and 4 show bundled resource icons or
 * icons loaded through FilterUtils. Every other mode, such as 2, hands the row to
 * FilterIconLoader, which renders a preview from a local bitmap and matches it back to the row
 * through the image view's tag. selectedPosition is shared by getView, selectPosition and
 * refreshProgress and decides which label shows full progress. In mode 1 it also decides which row
 * hosts the single shared take-photo button.
 */
package com.jb.zcamera.image.edit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jb.zcamera.extra.util.EditPrefs;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.util.List;

public class FilterAdapter extends ArrayAdapter implements ThemeAware {

	private Context context;
	private List<FilterItem> items;
	private LayoutInflater inflater;
	private ThemeManager themeManager;
	private int mode;
	private final int thumbnailSize;
	private final int takePhotoSize;
	private final int originalBgColor;
	private FilterIconLoader iconLoader;
	/**
	 * One ImageView instance reused across rows in mode 1; it is detached from its old row before
	 * it is attached to a new one, because a view may have only one parent.
	 */
	private ImageView takePhotoView;
	/**
	 * Defaults to 1, or to 0 when ShareRecorder.isAltLayout() is true; refreshProgress restores
	 * the same default.
	 */
	private int selectedPosition = 1;
	private boolean newStyleEnabled;
	/**
	 * Fixed id given to takePhotoView so a row can tell through findViewById whether it already
	 * hosts the button.
	 */
	private final int takePhotoViewId = 1001;
	
	public FilterAdapter(Context context,
			             List<FilterItem> items,
			             int mode) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		// The context must be an Activity, and in modes 2 and 3 also an AbsMediaEditActivity for
		// the icon loader.
		this.inflater = ((Activity)context).getLayoutInflater();
		themeManager = ThemeManager.getInstance();
		this.mode = mode;
		final Resources r = context.getResources();
		
		thumbnailSize = r.getDimensionPixelSize(R.dimen.e5);
		takePhotoSize = r.getDimensionPixelSize(R.dimen.dz);
		originalBgColor = r.getColor(R.color.original_tv_bg);
		// mode 1 shows a take-photo button on the selected item, modes 2 and 3 render icons from a local bitmap
		if (mode == 1) {
			takePhotoView = new ImageView(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(takePhotoSize, takePhotoSize);
			takePhotoView.setLayoutParams(lp);
			takePhotoView.setImageDrawable(themeManager.getDrawable(R.drawable.main_filter_take_photo_selector));
			takePhotoView.setScaleType(ImageView.ScaleType.CENTER);
			takePhotoView.setId(takePhotoViewId);
		} else if (mode == 2 || mode == 3) {
			iconLoader = new FilterIconLoader((AbsMediaEditActivity)context);
		}
		// Read once here; afterwards only disableNewStyle and resetImages change it, and both turn
		// it off.
		newStyleEnabled = FilterUtils.isNewStyle();
		if (ShareRecorder.isAltLayout()) {
			selectedPosition = 0;
		}
	}
	
	@Override
	public Object getItem(int position) {
		return getFilterItem(position);
	}
	
	/**
	 * getCount and getItem read the items field rather than the list given to the superclass, so
	 * the list installed by setItems is the one rows are built from.
	 */
	@Override
	public int getCount() {
		return items.size();
	}
	
	public FilterItem getFilterItem(int position) {
		// Only the upper bound is checked: a position at or past the end yields null instead of
		// throwing.
		return position < items.size() ? items.get(position) : null;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must do that for the new list to appear.
	 */
	public void setItems(List<FilterItem> items) {
		this.items = items;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type;
		View view = convertView;
		FilterItem item;
		ViewHolder holder;
		// A row is inflated only when no recycled view is passed in; the ViewHolder kept in the
		// tag avoids repeated findViewById calls on reuse.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.d5, null);
			holder.imageView = (KPNetworkImageView)view.findViewById(R.id.s8);
			holder.textView = (AnimationTextView)view.findViewById(R.id.s9);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		item = items.get(position);
		type = item.getType();
		// Modes 1, 3 and 4 use resource or FilterUtils icons; any other mode takes the else
		// branch, which renders through iconLoader.
		if (mode == 1 || mode == 3 || mode == 4) {
			// Cleared first so a recycled row does not briefly show the previous item's bitmap.
			holder.imageView.setImageBitmap(null);
			if (type == FilterItem.TYPE_PRESET) {
				String presetName = item.getPresetName();
				int iconIndex;
				// Linear search for the preset name in filterCodes; the matching index then picks
				// the icon from iconResIds, so the two arrays must stay in the same order, e.g. a
				// name equal to filterCodes[3] shows iconResIds[3].
				for (iconIndex = 0; iconIndex < FilterUtils.filterCodes.length; iconIndex++) {
					if (FilterUtils.filterCodes[iconIndex].equals(presetName)) {
						break;
					}
				}
				holder.imageView.setDefaultImageResId(FilterUtils.iconResIds[iconIndex]);
				holder.imageView.setErrorImageResId(FilterUtils.iconResIds[iconIndex]);
				holder.imageView.setImageUrl(null);
				holder.textView.setBgColor(item.getBgColor());
				holder.textView.setText(item.getName());
				holder.textView.setVisibility(View.VISIBLE);
			} else if (type == FilterItem.TYPE_DYNAMIC) {
				// Default and error icons are cleared so a recycled row does not fall back to an
				// earlier preset's icon while the dynamic icon loads.
				holder.imageView.setDefaultImageResId(0);
				holder.imageView.setErrorImageResId(0);
				FilterUtils.loadFilterIcon(holder.imageView, context, item.getCode(), item.getParam());
				holder.textView.setBgColor(item.getBgColor());
				holder.textView.setText(item.getName());
				holder.textView.setVisibility(View.VISIBLE);
			} else if (type == FilterItem.TYPE_TAKE_PHOTO) {
				holder.imageView.setDefaultImageResId(0);
				holder.imageView.setErrorImageResId(0);
				// Four store icons are possible: new or old style, each in a normal and an
				// alt-layout variant.
				if (newStyleEnabled) {
					if (ShareRecorder.isAltLayout()) {
						holder.imageView.setImageDrawable(themeManager.getDrawable(R.drawable.image_edit_filter_store_new_selector_b));
					} else {
						holder.imageView.setImageDrawable(themeManager.getDrawable(R.drawable.image_edit_filter_store_new_selector));
					}
				} else {
					if (ShareRecorder.isAltLayout()) {
						holder.imageView.setImageDrawable(themeManager.getDrawable(R.drawable.image_edit_filter_store_selector_b));
					} else {
						holder.imageView.setImageDrawable(themeManager.getDrawable(R.drawable.image_edit_filter_store_selector));
					}
				}
				holder.imageView.setImageUrl(null);
				// The take-photo row shows no label.
				holder.textView.setVisibility(View.GONE);
			} else if (type == FilterItem.TYPE_ORIGINAL) {
				holder.imageView.setDefaultImageResId(R.drawable.filter_original);
				holder.imageView.setErrorImageResId(R.drawable.filter_original);
				holder.imageView.setImageUrl(null);
				// The original row uses a fixed background colour from resources instead of the
				// item's own colour.
				holder.textView.setBgColor(originalBgColor);
				holder.textView.setText(item.getName());
				holder.textView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.imageView.setImageBitmap(null);
			if (type == FilterItem.TYPE_TAKE_PHOTO) {
				// A null tag makes any pending render for this recycled view fail the tag check in
				// FilterIconLoader, so no filter preview replaces the store icon.
				holder.imageView.setTag(null);
				holder.imageView.setDefaultImageResId(0);
				holder.imageView.setErrorImageResId(0);
				if (newStyleEnabled) {
					if (ShareRecorder.isAltLayout()) {
						holder.imageView.setImageDrawable(themeManager.getDrawable(R.drawable.image_edit_filter_store_new_selector_b));
					} else {
						holder.imageView.setImageDrawable(themeManager.getDrawable(R.drawable.image_edit_filter_store_new_selector));
					}
				} else {
					if (ShareRecorder.isAltLayout()) {
						holder.imageView.setImageDrawable(themeManager.getDrawable(R.drawable.image_edit_filter_store_selector_b));
					} else {
						holder.imageView.setImageDrawable(themeManager.getDrawable(R.drawable.image_edit_filter_store_selector));
					}
				}
				holder.imageView.setImageUrl(null);
				holder.textView.setVisibility(View.GONE);
			} else if (type == FilterItem.TYPE_ORIGINAL) {
				// FilterIconLoader compares this tag's code with the requested item both before
				// and after rendering, so it must be set before loadIcon is called.
				holder.imageView.setTag(item);
				holder.imageView.setDefaultImageResId(0);
				holder.imageView.setErrorImageResId(0);
				holder.imageView.setImageUrl(null);
				iconLoader.loadIcon(holder.imageView, item);
				holder.textView.setBgColor(originalBgColor);
				holder.textView.setText(item.getName());
				holder.textView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setTag(item);
				holder.imageView.setDefaultImageResId(0);
				holder.imageView.setErrorImageResId(0);
				holder.imageView.setImageUrl(null);
				iconLoader.loadIcon(holder.imageView, item);
				holder.textView.setBgColor(item.getBgColor());
				holder.textView.setText(item.getName());
				holder.textView.setVisibility(View.VISIBLE);
			}
		}
		
		if (view != null) {
			// Take-photo rows never show label progress and, in mode 1, never host the shared
			// button.
			if (type == FilterItem.TYPE_TAKE_PHOTO) {
				holder.textView.setProgressAndCancelAnimation(0, true);
				if (mode == 1) {
					final RelativeLayout layout = (RelativeLayout)view;
					if (layout.findViewById(takePhotoViewId) != null) {
						layout.removeView(this.takePhotoView);
					}
				}
			} else {
				if (mode == 1) {
					if (position == selectedPosition) {
						holder.textView.setProgressAndCancelAnimation(100, false);
					} else {
						holder.textView.setProgressAndCancelAnimation(0, true);
					}
					final RelativeLayout layout = (RelativeLayout)view;
					View oldTakePhotoView = layout.findViewById(takePhotoViewId);
					// Only the selected row gets the shared button; it is first detached from
					// whichever row held it, because adding a view that already has a parent
					// throws.
					if (position == selectedPosition) {
						if (oldTakePhotoView == null) {
							ViewParent vp = takePhotoView.getParent();
							if (vp != null) {
								((RelativeLayout)vp).removeView(takePhotoView);
							}
							layout.addView(takePhotoView);
						}
					} else {
						// A recycled row that still holds the button but is no longer selected
						// gives it up.
						if (oldTakePhotoView != null) {
							layout.removeView(takePhotoView);
						}
					}
					
				} else {
					if (position == selectedPosition) {
						holder.textView.setProgressAndCancelAnimation(100, true);
					} else {
						holder.textView.setProgressAndCancelAnimation(0, true);
					}
				}
			}
		}
		
		return view;
	}
	
	/**
	 * view must be the row at position; its parent is taken to be the list whose visible children
	 * are updated, and each child must contain the s9 label.
	 */
	public void selectPosition(int position, View view) {
		selectedPosition = position;
		RelativeLayout parent = (RelativeLayout)view;
		if (mode == 1) {
			AnimationTextView textView = (AnimationTextView)parent.findViewById(R.id.s9);
			textView.setProgressAndCancelAnimation(100, false);
			
			ViewGroup vg = (ViewGroup)parent.getParent();
			int childCount = vg.getChildCount();
			// Resets every other visible row's label; rows off screen pick up the new
			// selectedPosition when getView binds them.
			for (int i = 0; i < childCount; i++) {
				View v = vg.getChildAt(i);
				AnimationTextView textView2 = ((AnimationTextView)v.findViewById(R.id.s9));
				if (textView2 != textView) {
					textView2.setProgressAndCancelAnimation(0, true);
				}
			}
			
			if (parent.findViewById(takePhotoViewId) == null) {
				removeTakePhotoView();
				parent.addView(takePhotoView);
			}
			
		} else {
			AnimationTextView textView = (AnimationTextView)parent.findViewById(R.id.s9);
			// Outside mode 1 the change is animated with a duration argument of 250: the chosen
			// label animates in, other labels with progress animate out, and labels already at 0
			// are just reset.
			textView.startInAnimation(250, true);
			
			ViewGroup vg = (ViewGroup)parent.getParent();
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = vg.getChildAt(i);
				AnimationTextView textView2 = ((AnimationTextView)v.findViewById(R.id.s9));
				if (textView2 != textView) {
					if (textView2.getProgress() != 0) {
						textView2.startOutAnimation(250, true);
					} else {
						textView2.setProgressAndCancelAnimation(0, true);
					}
				}
			}
			
		}
	}
	
	/** The row that holds the take-photo button: the selected one. */
	public int getTakePhotoPosition() {
		return selectedPosition;
	}

	/** Binds the rows afresh, so no label is left mid-animation. */
	public void resetScroll() {
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	/**
	 * Resets the selection to the default row and, in modes 2 to 4, animates the labels so only
	 * rows tagged with an ORIGINAL item end at full progress. Rows are recognised through the
	 * image view's tag, which getView sets to the item only in the iconLoader branch, so rows
	 * whose tag is null or not a FilterItem are skipped.
	 */
	public void refreshProgress(ViewGroup vg) {
		if (ShareRecorder.isAltLayout()) {
			selectedPosition = 0;
		} else {
			selectedPosition = 1;
		}
		
		if (mode == 2 || mode == 3 || mode == 4) {
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = vg.getChildAt(i);
				KPNetworkImageView imageView = (KPNetworkImageView)v.findViewById(R.id.s8);
				Object tag = imageView.getTag();
				if (tag != null) {
					if (tag instanceof FilterItem) {
						AnimationTextView textView = (AnimationTextView)v.findViewById(R.id.s9);
						FilterItem item = (FilterItem)tag;
						if (item.getType() == FilterItem.TYPE_ORIGINAL) {
							if (textView.getProgress() != 100) {
								textView.startInAnimation(250, true);
							}
						} else {
							if (textView.getProgress() != 0) {
								textView.startOutAnimation(250, true);
							} else {
								textView.setProgressAndCancelAnimation(0, true);
							}
						}
					}
				}
			}
		}
	}
	
	private void removeTakePhotoView() {
		ViewParent vp = takePhotoView.getParent();
		if (vp != null) {
			((RelativeLayout)vp).removeView(takePhotoView);
		}
	}
	
	@Override
	public void doColorUIChange(int oldThemeId, int newThemeId) {
	}
	
	/**
	 * Switches back to old-style icons: turns off new style, calls FilterUtils.reset, marks the
	 * guide as not shown when a pending guide is at step 1, and sets the given row's default and
	 * error icons to the old-style store selector for the current layout. A null row, or a row
	 * without the s8 image, is left as it is.
	 */
	public void resetImages(View filterItem) {
		newStyleEnabled = false;
		FilterUtils.reset();
		if (EditPrefs.hasPendingGuide()) {
			if (EditPrefs.getGuideStep() == 1) {
				EditPrefs.setGuideShown(false);
			}
		}
		if (filterItem != null) {
			KPNetworkImageView iv = ((KPNetworkImageView)filterItem.findViewById(R.id.s8));
			if (iv != null) {
				if (ShareRecorder.isAltLayout()) {
					iv.setDefaultImageResId(R.drawable.image_edit_filter_store_selector_b);
					iv.setErrorImageResId(R.drawable.image_edit_filter_store_selector_b);
				} else {
					iv.setDefaultImageResId(R.drawable.image_edit_filter_store_selector);
					iv.setErrorImageResId(R.drawable.image_edit_filter_store_selector);
				}
			}
		}
	}
	
	/**
	 * Unlike resetImages, this rebinds all rows, so the take-photo rows pick up the old-style
	 * icon.
	 */
	public void disableNewStyle() {
		newStyleEnabled = false;
		notifyDataSetChanged();
	}
	
	public boolean isNewStyleEnabled() {
		return newStyleEnabled;
	}
	
	public void release() {
	}
	
	/**
	 * Needs iconLoader, which only modes 2 and 3 create; the new bitmap clears the loader's cache,
	 * and the rebind requests fresh icons for every row.
	 */
	public void setTakePhotoIcon(Bitmap bitmap) {
		iconLoader.setSourceBitmap(bitmap);
		notifyDataSetChanged();
	}
	
	/**
	 * Stops the loader for good: its executor is shut down, so later loadIcon calls render
	 * nothing.
	 */
	public void recycleIcons() {
		iconLoader.release();
	}

	public void refreshTakePhotoIcon(int width, int height) {
		if (mode == 1) {
			if (takePhotoView != null) {				
				// In mode 1 the button drawable is fetched again from the theme manager before all
				// rows are rebound.
				takePhotoView.setImageDrawable(themeManager.getDrawable(R.drawable.main_filter_take_photo_selector));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the index of the first item whose code equals filterCode, or -1; TextUtils.equals
	 * treats two nulls as equal, so a null filterCode matches the first item whose code is null.
	 */
	public int findPosition(String filterCode) {
		int position = 0;
		for (FilterItem item : items) {
			if (TextUtils.equals(item.getCode(), filterCode)) {
				return position;
			}
			position++;
		}
		return -1;
	}
	
	public String getFilterCode(int position) {
		// Same upper-bound-only check as getFilterItem.
		return position < items.size() ? items.get(position).getCode() : null;
	}	
	
	/**
	 * Child views of one row, stored as that row's tag.
	 */
	private class ViewHolder {
		KPNetworkImageView imageView;
		AnimationTextView textView;
	}
}
