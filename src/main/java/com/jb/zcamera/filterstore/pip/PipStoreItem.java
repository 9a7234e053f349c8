/*
 * Grid cell view for one PipItem on a store page. It inflates its own layout, gives the thumbnail
 * and cover the size passed in, and wires a DownloadHolder to the cell's download controls.
 * setData binds an item: local items look up a thumbnail URL in PipUrls.THUMB_URLS by package
 * name, and other items use their own image URL. It then asks StoreItemHandler to show the item's
 * download state. Taps on the cover and on the download button go to the ItemActionListener with
 * the item currently bound.
 */
package com.jb.zcamera.filterstore.pip;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.download.DownloadHolder;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.store.StorePage;
import com.jb.zcamera.pip.PipUrls;
import com.seals.camera360.selfie.beauty.R;

public class PipStoreItem extends LinearLayout {
	private Context context;
	private KPNetworkImageView thumbnail;
	private ImageView coverImage;
	private TextView nameView;
	/**
	 * Item last passed to setData. The click handlers read it at tap time, so it must be set
	 * before the cell is tapped.
	 */
	private PipItem item;
	private StorePage.ItemActionListener listener;
	/**
	 * Holds the cell's download controls. A download tap attaches it to the item, where
	 * PipPageView.clickDownload reads it.
	 */
	private DownloadHolder downloadHolder;

	public PipStoreItem(Context context, int thumbnailWidth, int thumbnailHeight, StorePage.ItemActionListener listener) {
		super(context);
		this.listener = listener;
		this.context = context;
		applySize(thumbnailWidth, thumbnailHeight);
	}

	private void applySize(int width, int height) {
		LayoutInflater.from(getContext()).inflate(R.layout.gl, this, true);
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		setBackgroundResource(R.color.transpant);
		setOrientation(LinearLayout.VERTICAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.jc);
		setPadding(0, 0, 0, padding);

		thumbnail = (KPNetworkImageView) findViewById(R.id.r5);
		// The cast needs the thumbnail's parent in the layout to be a RelativeLayout. The
		// thumbnail and cover get the same width and height.
		RelativeLayout.LayoutParams thumbParams = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
		thumbParams.width = width;
		thumbParams.height = height;
		thumbnail.setLayoutParams(thumbParams);

		coverImage = (ImageView) findViewById(R.id.r6);
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
		imageParams.width = width;
		imageParams.height = height;
		coverImage.setLayoutParams(imageParams);

		nameView = (TextView) findViewById(R.id.a6n);
		downloadHolder = new DownloadHolder(context);
		downloadHolder.downloadButton = (TextView) findViewById(R.id.s2);
		downloadHolder.progressLayout = (RelativeLayout) findViewById(R.id.s0);
		downloadHolder.progressBar = (ProgressBar) findViewById(R.id.s1);
		downloadHolder.stateLayout = (RelativeLayout)findViewById(R.id.s_);
		// Store mode is set once here, before setData shows any item state through the holder.
		downloadHolder.setStoreMode(true);
		
		coverImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onEnter(item);
				}
			}
		});

		downloadHolder.downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The holder goes on the item before the callback, so the download flow can
					// reach this cell's controls; a null item throws NullPointerException here.
					item.setDownloadHolder(downloadHolder);
					listener.onDownload(item);
				}
			}
		});
	}

	public void setData(PipItem storeItem) {
		item = storeItem;
		// A null item is still stored but skips all binding, so the previous name and images stay
		// on screen.
		if (storeItem != null) {
			nameView.setText(storeItem.getName());
			thumbnail.setDefaultImageResId(R.color.store_default_color);
			// For local items with no entry in PipUrls.THUMB_URLS, no new URL is set and the image
			// already on the thumbnail stays.
			if (storeItem.getType() == FilterItem.TYPE_LOCAL) {
				String imageUrl = PipUrls.THUMB_URLS.get(storeItem.getPackageName());
				if(!TextUtils.isEmpty(imageUrl)){
					thumbnail.setImageUrl(imageUrl);
				}
			} else {
				thumbnail.setImageUrl(storeItem.getImageUrl());
			}
			
			ContentInfo contentInfo = StoreItemHandler.fromStoreBean(item);
			// The context must be an Activity, since it is cast for StoreItemHandler.
			StoreItemHandler storeItemHandler = new StoreItemHandler((Activity) context);
			storeItemHandler.updateItemState(downloadHolder, contentInfo);
		}
	}

	public PipItem getData() {
		return item;
	}
}
