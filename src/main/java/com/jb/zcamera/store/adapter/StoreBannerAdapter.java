/*
 * Banner pager that appears endless: getCount reports Integer.MAX_VALUE, and each position is
 * mapped onto the banner list with a modulo. Every page is a new network image view tagged with
 * its BannerInfo and sharing one click listener. Because getItemPosition always returns
 * POSITION_NONE, setItems makes the pager rebuild all of its pages.
 */
package com.jb.zcamera.store.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.store.module.BannerInfo;
import com.seals.camera360.selfie.beauty.R;

import java.util.List;

public class StoreBannerAdapter extends PagerAdapter {

	private Context context;
	private List<BannerInfo> items;
	private int itemCount;
	private View.OnClickListener clickListener;
	
	/**
	 * items must be non-null. It should also be non-empty before any page is created, because
	 * itemCount is the divisor in instantiateItem.
	 */
	public StoreBannerAdapter(Context context, List<BannerInfo> items, View.OnClickListener clickListener) {
		this.context = context;
		this.items = items;
		itemCount = this.items.size();
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		// Example: with 3 banners, position 7 shows item 7 % 3 = 1.
		BannerInfo item = items.get(position % itemCount);
		KPNetworkImageView iv = new KPNetworkImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setDefaultImageResId(R.color.store_default_color);
		iv.setImageUrl(item.getImageUrl());
		// The tag lets the shared click listener know which banner was tapped.
		iv.setTag(item);
		iv.setOnClickListener(clickListener);
		((ViewPager) container).addView(iv, 0);
		return iv;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed, so notifyDataSetChanged recreates all of them.
		return POSITION_NONE;
	}
	
	/**
	 * Replaces the list, recounts it and refreshes every page.
	 */
	public void setItems(List<BannerInfo> items) {
		this.items = items;
		itemCount = this.items.size();
		notifyDataSetChanged();
	}

}
