/*
 * Lists the user's sticker packs in a drag-sortable list and builds that list on a background
 * task. The task reconciles the saved emoji records with files on disk, with installed apps and
 * with the apps EmojiPackageScanner finds. During that load, stale records are removed from
 * ExtraConfig and newly found apps are added to it; updateLocalNum later writes the list back in
 * its on-screen order. Install and uninstall events reload the list, and a purchase marks entries
 * as bought. Removing a sticker either asks the system to uninstall its app, finishing in
 * dealOnActivityResult, or confirms and then deletes a downloaded file.
 */
package com.jb.zcamera.filterstore.sticker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.ExtraConfig;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.filterstore.activity.MyFilterActivity;
import com.jb.zcamera.filterstore.draglistview.DragSortListView;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.store.MyStorePage;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.emoji.util.EmojiPackageScanner;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.store.util.StoreNotifier;
import com.jb.zcamera.utils.AppInstallChecker;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyStickerPage extends MyStorePage {

	private DragSortListView 				mListView;
	private StickerAdapter 					mAdapter;
	private LinearLayout					mEmptyView;
	/**
	 * Sticker whose app uninstall was requested; it is checked, and cleared once the app is gone,
	 * when request code 1010 returns.
	 */
	private LocalStickerBean				mPendingShareItem;
	/**
	 * Chooses which detail screen a row click opens; set through setIsFromCamera.
	 */
	private boolean                         mIsFromCamera;

	private DragSortListView.DragScrollProfile mDragScrollProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {

			// Returns 10 × w while w is at most 0.8, so w = 0.5 gives 5. Above 0.8 it returns
			// count / 0.001, so 20 items give 20000.
			return w > 0.8f ? mAdapter.getCount() / 0.001f  : 10.0f * w;
		}
	};

	private DragSortListView.DropListener mDropListener =
			new DragSortListView.DropListener() {
				@Override
				public void drop(int from, int to) {
					// Reorders only the adapter; the new order reaches ExtraConfig when
					// updateLocalNum runs.
					LocalStickerBean item = mAdapter.getEntry(from);

					mAdapter.remove(item);
					mAdapter.insert(item, to);
					mAdapter.notifyDataSetChanged();
				}
			};

	private DragSortListView.RemoveListener mRemoveListener =
			new DragSortListView.RemoveListener() {
				@Override
				public void remove(int which) {
					// Removes the row from the adapter only; the saved records change on a later
					// updateLocalNum.
					mAdapter.remove(mAdapter.getEntry(which));

				}
			};

	public MyStickerPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyStickerPage(Context context) {
		this(context, null);
	}

	public MyStickerPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void dealInstall(String name) {
		// Any install or uninstall reloads the whole list on a newly built task.
		getDataTask().executeOnExecutor(AsyncTask.TASK_EXECUTOR, new Void[0]);

	}

	@Override
	public void dealUninstall(String name) {
		getDataTask().executeOnExecutor(AsyncTask.TASK_EXECUTOR, new Void[0]);

	}

	@Override
	public void dealPayOver(StoreItem item) {
		if(mAdapter != null) {
			String packageName = item.getPackageName();
			int count = mAdapter.getCount();
			// Marks every entry of the paid package as bought and refreshes the list for each
			// change. The purchase is then recorded in ExtraManager even if no row matched or the
			// adapter isn't built yet.
			for(int i = 0; i < count; i++) {
				LocalStickerBean bean =  mAdapter.getEntry(i);
				String curPackage = bean.getPackageName();
				if(curPackage.equals(packageName) && !bean.isBought()) {
					bean.setBought(true);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		ExtraManager.getInstance().addPurchased(item.getPackageName());
	}

	@Override
	protected void initViews() {
		mListView = (DragSortListView) findViewById(R.id.a2c);
		mEmptyView = (LinearLayout) findViewById(R.id.sr);
		((ImageView)mEmptyView.findViewById(R.id.ss)).setImageResource(R.drawable.filter_store_no_more_filters);
        ((TextView)mEmptyView.findViewById(R.id.st)).setText(mActivity.getResources().getString(R.string.pk));
		mProgressView = (ProgressView) findViewById(R.id.jk);
		mProgressView.setVisibility(VISIBLE);

		mListView.setDivider(null);
		mListView.setDropListener(mDropListener);
		mListView.setRemoveListener(mRemoveListener);
		mListView.setDragScrollProfile(mDragScrollProfile);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both paths pass 7. From the camera the plain detail screen opens; otherwise the
                // edit variant opens with the activity's from-edit flag.
                if(mIsFromCamera){
                    StoreNavigator.openDetail(mActivity, mAdapter.getEntry(position), 7);
                }else {
                    StoreNavigator.openDetailForEdit(mActivity, mAdapter.getEntry(position), 7, mActivity.isFromEdit());
                }
			}
		});
		getDataTask().executeOnExecutor(AsyncTask.TASK_EXECUTOR, new Void[0]);
	}
	/**
	 * Returns a new task on each call. onPreExecute shows the spinner and the list, doInBackground
	 * builds the reconciled list, and onPostExecute hands it to the adapter or shows the empty
	 * view.
	 */
	private AsyncTask<Void, Void, ArrayList<LocalStickerBean>> getDataTask(){
		return new AsyncTask<Void, Void, ArrayList<LocalStickerBean>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				setEmptyViewVisible(false);
				startCenterProgressView();
			}
			
			@Override
			protected ArrayList<LocalStickerBean> doInBackground(Void... params) {
				ArrayList<LocalStickerBean> localStickerList = new ArrayList<LocalStickerBean>();
				HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
				ArrayList<ExtraEmojiInfo> alreadyInfoBeans = ExtraConfig.getInstance()
						.getEmojiInfos();
				int alreadySize = alreadyInfoBeans.size();
				for(int i = 0; i < alreadySize; i++){
					ExtraEmojiInfo emojiInfo = alreadyInfoBeans.get(i);
					// Records of type 2 are skipped entirely: they are neither listed nor removed.
					if(emojiInfo.isType(2)){
						continue;
					}
					String pkgName = emojiInfo.getPackageName();
					// Source type 1 records are listed when their local file exists. Source type 0
					// records are listed when their app is installed, but only if that package
					// isn't listed yet, so they never duplicate an earlier entry.
					if(emojiInfo.isSourceType(1)) {
						LocalStickerBean sticker= new LocalStickerBean(emojiInfo);
						if(sticker.isLocalFileExists()){
							localStickerList.add(sticker);
							hashMap.put(sticker.getPackageName(), true);
						} else {
							// 被删除，同步更新
							ExtraConfig.getInstance().removeEmojiInfo(sticker.getPackageName(), sticker.getMode());
						}
					} else if(emojiInfo.isSourceType(0)){
						if(hashMap.get(pkgName) == null){
							LocalStickerBean sticker= new LocalStickerBean(emojiInfo);
							if (sticker.isApkInstalled()){
								localStickerList.add(sticker);
								hashMap.put(sticker.getPackageName(), true);
							} else {
								// 被删除，同步更新
								ExtraConfig.getInstance().removeEmojiInfo(sticker.getPackageName(), sticker.getMode());
							}
						}
					}
				}

				// Each scanned app that no listed record covers becomes a new entry and is saved
				// to ExtraConfig.
				List<ResolveInfo> emojiPackageList = EmojiPackageScanner.queryEmojiApps(CameraApp.getApplication());
				for (ResolveInfo resolveInfo : emojiPackageList){
					ActivityInfo activityInfo = resolveInfo.activityInfo;
					String packageName = activityInfo.packageName;
					if(hashMap.get(packageName) == null) {
						LocalStickerBean sticker = new LocalStickerBean(packageName);
						localStickerList.add(sticker);
						ExtraConfig.getInstance().addEmojiInfo(ExtraEmojiInfo.create(sticker.getId(),
								sticker.getPackageName(), sticker.getName(), sticker.isBought()));
					}

				}
				
				return localStickerList;
			}
			
			@Override
			protected void onPostExecute(ArrayList<LocalStickerBean> result) {
				super.onPostExecute(result);
				stopCenterProgressView();
				// A non-empty result creates the adapter on the first load and replaces its items
				// on later loads. An empty result clears any existing adapter and shows the empty
				// view.
				if(result.size() > 0) {
					setEmptyViewVisible(false);
					if(mAdapter == null) {
						mAdapter = new StickerAdapter(mActivity, result, new MyFilterActivity.StickerPickListener() {

							@Override
							public void onStickerPicked(LocalStickerBean bean) {
								// If the sticker's app is installed, the system is asked to
								// uninstall it with request code 1010 and the outcome is handled
								// in dealOnActivityResult; otherwise a confirm dialog removes the
								// downloaded copy.
								if (ShareImageTools.getAppIsInstalled(mActivity, bean.getPackageName())) {
									mPendingShareItem = bean;
									AppInstallChecker.requestUninstall(mActivity, bean.getPackageName(), 1010);
								} else {
									showRemoveConfirm(bean);
								}
								ProStatistics.logEvent("custom_cli_d_sticker");

							}
						});
						mListView.setAdapter(mAdapter);
						
					}else {
						mAdapter.setItems(result);
					}
				}else {
					if(mAdapter != null) {
						mAdapter.setItems(result);
					}
					setEmptyViewVisible(true);
				}
			}
		};
	}
	
	private void setEmptyViewVisible(boolean visible){
		if(visible){
			mListView.setVisibility(GONE);
			mEmptyView.setVisibility(VISIBLE);
		}else {
			mListView.setVisibility(VISIBLE);
			mEmptyView.setVisibility(GONE);
		}
	}

	@Override
	public void startCenterProgressView() {
		mProgressView.setVisibility(VISIBLE);
		mProgressView.start();
	}

	@Override
	public void stopCenterProgressView() {
		mProgressView.setVisibility(GONE);
		mProgressView.stop();
	}

	/**
	 * Replaces ExtraConfig's items with the adapter's entries in their current order; does nothing
	 * before the first load has built the adapter.
	 */
	public void updateLocalNum(){
		if(mAdapter != null) {
			int size = mAdapter.getCount();
			ArrayList<ExtraEmojiInfo> emojiInfos = new ArrayList<ExtraEmojiInfo>();
			for(int i = 0; i < size; i++) {
				LocalStickerBean bean = mAdapter.getEntry(i);
				ExtraEmojiInfo info = ExtraEmojiInfo.createDetailed(bean.getId(), bean.getPackageName(), bean.getName(),
						bean.isBought(), bean.getVersion(), bean.getMode(), bean.getFilePath());
				emojiInfos.add(info);
			}
			ExtraConfig.getInstance().saveItems(emojiInfos);
		}
	}


	private void showRemoveConfirm(final LocalStickerBean item) {
		new AlertDialog.Builder(mActivity).setTitle(R.string.gd).setMessage(R.string.v8)
				.setPositiveButton(R.string.gc, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeSticker(item);

					}
				}).setNegativeButton(R.string.ga, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void removeSticker(LocalStickerBean item) {
		// Only mode 1 items are removed: the record, the file and the download entry are deleted,
		// and StoreNotifier is told. A null item or another mode does nothing, and the adapter is
		// left as it is.
		if (item != null && item.isMode(1)) {
			String packageName = item.getPackageName();
			ExtraConfig.getInstance().removeEmojiInfo(packageName,
					1);
			BitmapFileSaver.removeFile(item.getFilePath());
			DownloadManager.getInstance().deleteDownload(packageName, item.getDownloadUrl());
			StoreNotifier.notifyRemoved(getContext(), packageName);
		}
	}

	/**
	 * Returns true for request code 1010 whatever the resultCode. The pending sticker is removed
	 * only if its app is gone, so a cancelled uninstall keeps it pending.
	 */
	public boolean dealOnActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		if(requestCode == 1010) {
			result = true;
			if (mPendingShareItem != null && !ShareImageTools.getAppIsInstalled(mActivity, mPendingShareItem.getPackageName())) {
				removeSticker(mPendingShareItem);
				mPendingShareItem = null;
			}
		}
		return result;
	}

	@Override
	public void destory() {
		if (mAdapter != null) {
			mAdapter.clearImageCache();
		}
	}

	public void setIsFromCamera(boolean isFromCamera) {
	    this.mIsFromCamera = isFromCamera;
    }
}
