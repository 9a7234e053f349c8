/*
 * Decides how each store row's download control looks and what a tap on a row does, based on
 * whether PipStore already holds the item, the user's VIP status, the item's pay type and whether
 * it was purchased. Rows bound through updateItemState are registered with the shared
 * DownloadManager when they may download. A tap does one of three things: it returns the item to
 * the calling activity, it starts or completes a download, or it sends an unpaid item to a details
 * screen or a purchase dialog. The last tapped item is kept in mFilter, so the purchase dialog's
 * listener can still act on it after the tap has returned.
 */
package com.jb.zcamera.filterstore.pip;

import android.app.Activity;
import android.content.Intent;

import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.filterstore.FilterAdDialog;
import com.jb.zcamera.filterstore.activity.FilterDetailsActivity;
import com.jb.zcamera.filterstore.activity.PurchaseHelper;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.data.PipStore;
import com.jb.zcamera.filterstore.download.DownloadHolder;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.purchase.PurchaseDialog;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.jb.zcamera.vip.subscription.SubscriptionUtil;
import com.seals.camera360.selfie.beauty.R;

public class StoreItemHandler {
	private Activity mActivity;
	private DownloadManager mDownloadManager;
	/**
	 * Shown before a download starts or is marked complete whenever AdSwitch allows ads; it is
	 * built once in the constructor and reused for every tap.
	 */
	private FilterAdDialog mStoreHelper;
	private PurchaseHelper mDetailsHelper;
	private SVipDialog mSubscriptionHelper;
	private PurchaseDialog mThemeHelper;
	
	/**
	 * Set by each onFilterClick; the purchase option in mThemeListener buys this item, so a tap
	 * must come before openThemeView is reached.
	 */
	private ContentInfo mFilter;
	
	/**
	 * Option 0 opens the subscription screen. Option 1 starts a purchase only when the payload is
	 * a ContentInfo. Both helpers are created on first use and kept for later choices.
	 */
	private PurchaseDialog.OptionListener mThemeListener = new PurchaseDialog.OptionListener() {
		
		@Override
		public void onOptionSelected(int type, Object info) {
			if(type == 0){
				if(mSubscriptionHelper == null) {
					mSubscriptionHelper = new SVipDialog(mActivity);
				}
				mSubscriptionHelper.showSubscription(10);
			}else if(type == 1 && info instanceof ContentInfo) {
				if(mDetailsHelper == null) {
					mDetailsHelper = new PurchaseHelper(mActivity);	
				}
				mDetailsHelper.purchase(mFilter);
			}
			
		}
	};
	public StoreItemHandler(Activity activity) {
		this.mActivity = activity;
		if(mDownloadManager == null) {
			mDownloadManager = DownloadManager.getInstance();
		}
		
		if(mStoreHelper == null) {
            mStoreHelper = new FilterAdDialog(activity);

        }
	}
	
	/**
	 * Progress 100 is drawn as ready and -1 as failed. An item found in PipStore takes its state
	 * from that entry; any other item takes its state from DownloadManager, where state 1 is shown
	 * as -1. The free branch, the purchased branch and the branch for pay types other than 0 and 1
	 * all add the holder to DownloadManager when state isn't 1.
	 */
	public void updateItemState(DownloadHolder holder, ContentInfo filter) {
		String itemId = filter.getPackageName();
		// Ties the holder to this item's package name before any progress is set on it.
		holder.packageName = itemId;		
		FilterItem item = PipStore.getInstance().getItem(itemId);
		// A PipStore entry whose status is neither downloaded nor failed leaves the holder's
		// progress as it was.
		if(item != null){
			if(FilterItem.TYPE_BUILT_IN == item.getType()) {
				holder.setProgress(100);
			}else if(item.getStatus() == FilterItem.STATUS_DOWNLOADED){
				holder.setProgress(100);
			}else if(item.getStatus() == FilterItem.STATUS_FAILED){
				holder.setProgress(-1);
			}
		}else  if(SubscriptionUtil.isVip() || filter.getPayType() == 0){
			if(mDownloadManager.getState(filter.getPackageName()) == 1) {
				holder.setProgress(-1);
			}else{
				holder.setProgress(mDownloadManager.getProgress(filter.getPackageName()).intValue());
				DownloadManager.getInstance().addHolder(holder);
			}
		}else if(filter.getPayType() == 1) {
			if(!filter.isPurchased()) {
				// A locked paid item gets a lock-styled button and no progress drawable, and its
				// holder is not registered. The label differs when unlock type 3 is set but
				// payment isn't supported.
				if(filter.getUnlockType() == 3 && !PaymentUtil.isPaySupported()) {
					holder.downloadButton.setText(" " + mActivity.getResources().getString(R.string.pd) + " ");
				}else {
					holder.downloadButton.setText(mActivity.getResources().getString(R.string.s0));
				}
				holder.progressBar.setProgressDrawable(null);
				holder.downloadButton.setBackgroundResource(R.drawable.store_download_lock_button);
				holder.downloadButton.setTextColor(mActivity.getResources().getColor(R.color.accent_color));
			}else {
				if(mDownloadManager.getState(filter.getPackageName()) == 1) {
					holder.setProgress(-1);
				}else{
					holder.setProgress(mDownloadManager.getProgress(filter.getPackageName()).intValue());
					DownloadManager.getInstance().addHolder(holder);
				}
			}
			
		}else {
			if(mDownloadManager.getState(filter.getPackageName()) == 1) {
				holder.setProgress(-1);
			}else{
				holder.setProgress(mDownloadManager.getProgress(filter.getPackageName()).intValue());
				DownloadManager.getInstance().addHolder(holder);
			}
		}
	}
	
	/**
	 * Items PipStore knows are either returned at once or marked downloaded locally. Items the
	 * user may already have (VIP, free, purchased, or any pay type other than 1) are returned once
	 * their progress reaches 100 and are downloaded otherwise. Everything else opens the details
	 * screen when payment is supported and the purchase dialog when it isn't.
	 */
	public void onFilterClick(ContentInfo filter, final DownloadHolder holder) {
		mFilter = filter;
		FilterItem item = PipStore.getInstance().getItem(filter.getPackageName());
		if(item != null) {
			if(FilterItem.TYPE_BUILT_IN == item.getType()) {
				returnResult(filter.getName(), filter.getPackageName());
			}else if(item.getStatus() == FilterItem.STATUS_DOWNLOADED){
				returnResult(filter.getName(), filter.getPackageName());
			}else{
				// An entry that is present but not yet downloaded is completed without a download:
				// the row, DownloadManager's progress, PipStore and DownloadManager's listeners
				// are all moved to 100, so the next tap returns the item.
				item.setStatus(FilterItem.STATUS_DOWNLOADED);
				if(AdSwitch.shouldShowAd()) {
	    		    mStoreHelper.setFilterId(filter.getPackageName());
		    	    mStoreHelper.show();
		    	    // With ads on, the dialog appears first, and the row and the dialog reach 100
		    	    // only after a 1000 ms delay posted on the row's view.
		    	    holder.itemView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							holder.setProgress(100);
							mStoreHelper.updateProgress(100);
						}
					}, 1000);
				}else {
					holder.setProgress(100);
				}
				mDownloadManager.setProgress(filter.getPackageName(), 100);
				PipStore.getInstance().markDownloaded(filter.getPackageName());
				DownloadManager.getInstance().notifyDownloaded(mActivity, filter.getPackageName());
			}
			
		}else if(SubscriptionUtil.isVip() || filter.getPayType() == 0|| filter.getPayType() != 1 || filter.isPurchased()){
			if(mDownloadManager == null) {
				mDownloadManager = DownloadManager.getInstance();
			}
			int status = mDownloadManager.getProgress(filter.getPackageName());
			// Both branches return the item once progress is at least 100, whatever its resource
			// type.
			if(filter.getResType() == FilterItem.RES_TYPE_PIP && status >= 100){
				returnResult(filter.getName(), filter.getPackageName());
			}else if(status >= 100){
				returnResult(filter.getName(), filter.getPackageName());
			}else{
				// The holder is registered before download is called. With ads on, that call waits
				// 1000 ms behind the ad dialog.
				DownloadManager.getInstance().addHolder(holder);
				if(AdSwitch.shouldShowAd()) {
		    		    mStoreHelper.setFilterId(filter.getPackageName());
			    	    mStoreHelper.show();
			    	    holder.itemView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								DownloadManager.getInstance().download(filter, 1);
							}
						}, 1000);
				}else {
					DownloadManager.getInstance().download(filter, 1);
				}
			}
		}else {
			if(PaymentUtil.isPaySupported()) {
			    openFilterDetails(filter, mActivity);
			}else {
				openThemeView(filter);
			}
		}
	 
	}
	
	/**
	 * The whole ContentInfo travels as an Intent extra, which requires it to be Serializable or
	 * Parcelable.
	 */
	private void openFilterDetails(ContentInfo filter, Activity activity){
		Intent i = new Intent(activity, FilterDetailsActivity.class);
		i.putExtra("extra_res_type", filter.getResType());
		i.putExtra("extra_contentInfoBO", filter);
		activity.startActivity(i);
	}
	
	// Hands the chosen filter back to the caller and closes the store
	private void returnResult(String name, String packageName){
		Intent intent = new Intent();
		intent.putExtra("extra_name", name);
		intent.putExtra("extra_package_name", packageName);
		intent.putExtra("extra_return_type", 4);
		mActivity.setResult(123, intent);
		mActivity.finish();
		
	}
	
	/**
	 * The dialog and its listener are built once, on the first call. The cast requires the hosting
	 * activity to be a CustomThemeActivity.
	 */
	public void openThemeView(Object info) {
		if(mThemeHelper == null) {
			mThemeHelper = new PurchaseDialog((CustomThemeActivity)mActivity);
			mThemeHelper.setSelectListener(mThemeListener);
		}
		mThemeHelper.show3(info);
	}
	
	/**
	 * Copies the PipItem field by field, uses its map id as both id and mapId, and flags the copy
	 * as local.
	 */
	public static ContentInfo fromStoreBean(PipItem data) {
		ContentInfo content = new ContentInfo();
		content.setId(data.getMapId());
		content.setName(data.getName());
		content.setPackageName(data.getPackageName());
		content.setIconUrl(data.getIconUrl());
		content.setPreviewUrl(data.getPreviewUrl());
		content.setDownloadUrl(data.getDownloadUrl());
		content.setPayType(data.getPayType());
		content.setResType(data.getResType());
		content.setSize(data.getSize());
		content.setDescription(data.getDescription());
		content.setPrice(data.getPrice());
		content.setPurchased(data.isPurchased());
		content.setUnlockType(data.getUnlockType());
		content.setMapId(data.getMapId());
		
		content.setLocal(true);
		
		return content;
		
	}
}
