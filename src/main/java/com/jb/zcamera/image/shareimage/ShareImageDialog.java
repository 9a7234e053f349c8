/*
 * Shows a share dialog for a photo or video, with a preview, a grid of share targets and an
 * optional ad slot. The first show2 call builds the dialog and its views, and later calls reuse
 * them and only refresh the grid data. Clicking a grid item expands the list, starts printing,
 * opens a store page or launches the chosen app; for private shares the file is first decrypted in
 * the background. Ad readiness arrives through a listener that the constructor registers with the
 * shared ShareImageManager, so release must be called to unregister it.
 */
package com.jb.zcamera.image.shareimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.util.PrintUtil;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageProcessor;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.MediaTypes;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;

public class ShareImageDialog {

	private Activity activity;
	private AlertDialog dialog;
	private GridView shareGrid;
	private LinearLayout adLayout;
	private View placeholderView;
	private View footerView;
	private ShareImageAdapter shareAdapter;
	private ImageView previewView;
	/**
	 * Edge length passed to the bitmap loader when no preview is supplied; it comes from the same
	 * dimension that setPreview uses as the box width.
	 */
	private final int previewSize;
	private BitmapBean imageBean;
	private ProgressDialog progressDialog;
	/**
	 * Set on every show2 call and read later by the click handler and doPrint, so it always
	 * reflects the most recent show.
	 */
	private boolean isPrivateShare;
	/**
	 * Ad callbacks are moved onto the UI thread before touching views. The ad is inserted only
	 * while the dialog is showing and adLayout holds just its first child, which means no ad view
	 * is attached yet.
	 */
	private ShareImageManager.ShareImageListener shareListener = new ShareImageManager.ShareImageListener() {

		@Override
		public void onAdLoaded() {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog != null && dialog.isShowing() && adLayout.getChildCount() == 1) {
						showAdView();
					}
				}
			});
		}

		// A failed ad load changes nothing, so the placeholder stays visible.
		@Override
		public void onAdFailed() {
		}
	};

	public ShareImageDialog(Activity activity) {
		this.activity = activity;
		previewSize = activity.getResources().getDimensionPixelSize(R.dimen.iv);
		// Registration lasts until release(); the listener keeps a reference to this dialog until
		// then.
		ShareImageManager.getInstance().addListener(shareListener);
	}

	public void release() {
		ShareImageManager.getInstance().removeListener(shareListener);
	}

	/**
	 * When the Uri cannot be resolved to a BitmapBean, nothing is shown.
	 */
	public void showFromUri(final Bitmap previre, Uri uri, boolean isPrivateShare) {
		imageBean = ImageUtils.getBitmapBean(activity, uri);
		if (imageBean != null) {
			show2(previre, imageBean, isPrivateShare);
		}
	}

	public void show2(final Bitmap previre, final BitmapBean bitmapBean, boolean isPrivate) {
		// An ad load is requested on every show; if it finishes later, the listener inserts the
		// view.
		ShareImageManager.getInstance().loadAd(activity, false);
		imageBean = bitmapBean;
		isPrivateShare = isPrivate;
		final boolean isPhotoShare = MediaTypes.isImage(bitmapBean.mType);
		final boolean isVideo = MediaTypes.isVideo(bitmapBean.mType);

		if (dialog == null) {
			dialog = new AlertDialog.Builder(activity, R.style.ShareDialogTheme).create();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			// The dialog is shown before its window content is set, so the custom layout replaces
			// the content AlertDialog installs on show.
			dialog.show();

			Window window = dialog.getWindow();
			View content = activity.getLayoutInflater().inflate(R.layout.hw, null, false);
			window.setContentView(content);

			WindowManager.LayoutParams layoutParams = window.getAttributes();
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// Width is 90% of the screen's short side in either orientation, e.g. 1080 px gives
			// 972 px whether the screen is 1080x1920 or 1920x1080.
			if (isLandscape) {
				layoutParams.width = (int) (screenHeight * 0.9f);
			} else {
				layoutParams.width = (int) (screenWidth * 0.9f);
			}
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.windowAnimations = R.style.lq;
			window.setAttributes(layoutParams);

			shareGrid = (GridView) content.findViewById(R.id.o1);
			previewView = (ImageView) content.findViewById(R.id.a8r);
			adLayout = (LinearLayout) content.findViewById(R.id.ad_layout);
			placeholderView = content.findViewById(R.id.a8t);
			footerView = content.findViewById(R.id.a8s);

			// Selector 1 is used for images and 2 otherwise; the last argument is false for
			// videos.
			shareAdapter = new ShareImageAdapter(activity, ShareImageTools.getTop3ShareTools(activity, isPhotoShare ? 1 : 2, true, !isVideo));
			shareGrid.setAdapter(shareAdapter);

			bindListeners();
		} else {
			// On reuse the grid is reset to the top tools, because an earlier "more" click may
			// have replaced them with the full list.
			shareAdapter.setData(ShareImageTools.getTop3ShareTools(activity, isPhotoShare ? 1 : 2, true, !isVideo));
			shareGrid.setAdapter(shareAdapter);
			dialog.show();
		}

		// Visibility is re-evaluated on each show because the "more" click hides the ad area.
		updateAdArea();
		if (ShareImageManager.getInstance().isAdLoaded()) {
			if (adLayout.getChildCount() == 1)
				showAdView();
		}

		// With no preview supplied, the old image is cleared first so a stale preview never shows.
		// The loaded bitmap is applied only if the dialog is still showing when it arrives.
		if (previre == null) {
			setPreview(null);
			ImageProcessor.loadBitmap(bitmapBean.mPath, bitmapBean.mDegree, previewSize, new BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					if (dialog != null && dialog.isShowing())
						setPreview(bitmap);
				}
			});
		} else {
			setPreview(previre);
		}
	}

	/**
	 * Height is always the dimension ph. A bitmap wider than the pw:ph box gets the full box; a
	 * narrower one keeps its aspect ratio. With pw=300 and ph=200, a 400x200 bitmap gets 300x200,
	 * and a 300x400 bitmap gets width 300*200/400=150 and height 200.
	 */
	private void setPreview(Bitmap bitmap) {
		if (bitmap == null) {
			previewView.setImageBitmap(null);
		} else {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int pw = activity.getResources().getDimensionPixelSize(R.dimen.iv);
			int ph = activity.getResources().getDimensionPixelSize(R.dimen.iu);
			if ((w * 1.0f) / h > (pw * 1.0f) / ph) {
				ViewGroup.LayoutParams lp = previewView.getLayoutParams();
				lp.width = pw;
				lp.height = ph;
				previewView.setLayoutParams(lp);
			} else {
				ViewGroup.LayoutParams lp = previewView.getLayoutParams();
				lp.width = w * ph / h;
				lp.height = ph;
				previewView.setLayoutParams(lp);
			}

			previewView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Called only once, when the dialog is first built. The dismiss handler detaches the ad view
	 * so the next show can attach a fresh one.
	 */
	private void bindListeners() {
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				restoreAdView();
			}
		});
		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Only ShareImageLittleItem rows react to clicks; any other child view is ignored.
				if (view instanceof ShareImageLittleItem) {
					ShareImageLittleItem shareItem = (ShareImageLittleItem) view;
					String pkg = shareItem.getItemData().getPackageName();
					String name = shareItem.getItemData().getActivityName();
					// Media type is read from imageBean at click time, so it matches the latest
					// show rather than the one that built the dialog.
					final boolean isPhotoShare = MediaTypes.isImage(imageBean.mType);
					final boolean isVideo = MediaTypes.isVideo(imageBean.mType);
					// A null package marks the "more" entry. It swaps in the full tool list,
					// removes the ad and hides the ad area, and show2 undoes this on the next
					// show.
					if (pkg == null) {
						shareAdapter.setData(ShareImageTools.getAllShareTools(activity, MediaTypes.isImage(imageBean.mType)));
						shareAdapter.notifyDataSetChanged();
						restoreAdView();
						hideAdArea();
						ProStatistics.logLibEvent("lib_cli_more");
					} else if (pkg.equals("print_local")) { //本地打印
						ProStatistics.logCustomEvent("custom_cli_print_at_h");
						startPrint();
					} else if (pkg.equals("go_transfer")) { //GO Transfer
						ProStatistics.logCustomEvent("custom_click_go_transfer");
						MarketLauncher.openMarket(activity, "market://details?id=com.jb.gotransfer&referrer=utm_source%3Dcom.jb.zcamera_PicShare%26utm_medium%3Dhyperlink%26utm_campaign%3DZeroShare", false);
					} else {
						// An uninstalled target falls through to the toast below.
						if (ShareImageTools.getAppIsInstalled(activity, pkg)) {
							final ShareImageItem.ItemData shareItemData = shareItem.getItemData();
							// On the private path succeed stays true, because the app launch
							// happens later in the callback; the dialog is dismissed while
							// decryption is still running.
							boolean succeed = true;
							if (isPrivateShare) {
								loadFileAsync(imageBean.mUri, new FileCallback() {

									@Override
									public void onFileReady(File file) {
										// A null file, from a missing Uri or a failed decryption,
										// launches nothing and shows no message.
										if (file != null) {
											if ("com.instagram.android".equals(shareItemData.getPackageName())) {
												ShareImageTools.startInstagramPrivateShareActivity(activity, shareItemData.getPackageName(), shareItemData.getActivityName(), file, isPhotoShare);
											} else {
												ShareImageTools.startPrivateShareActivity(activity, shareItemData.getPackageName(), shareItemData.getActivityName(), file, isPhotoShare);
												// Share history is recorded only for photos, on both
												// the private and the normal path.
												if(isPhotoShare)
												{
													ShareRecorder.recordShare(shareItemData.getPackageName(), shareItemData.getActivityName());
												}
											}
										}
									}
								}, isPhotoShare);
							} else {
								if ("com.instagram.android".equals(shareItemData.getPackageName())) {
									succeed = ShareImageTools.startInstagramShareActivity(activity, shareItemData.getPackageName(), shareItemData.getActivityName(), imageBean.mUri, MediaTypes.isImage(imageBean.mType));
								} else {

									succeed = ShareImageTools.startShareActivity(activity, shareItemData.getPackageName(), shareItemData.getActivityName(), imageBean);
									if(isPhotoShare)
									{
										ShareRecorder.recordShare(shareItemData.getPackageName(), shareItemData.getActivityName());
									}
								}
							}

							// A failed launch on the normal path keeps the dialog open and shows a
							// toast instead.
							if (succeed) {
								dialog.dismiss();
							} else {
								Toast.makeText(activity, R.string.lc, Toast.LENGTH_SHORT).show();
							}
						} else {
							// Missing apps get the same toast as failed launches; for one package
							// the store page is also opened.
							Toast.makeText(activity, R.string.lc, Toast.LENGTH_SHORT).show();
							if ("com.jb.gosms".equals(pkg)) {
								MarketLauncher.openMarket(activity, "market://details?id=com.jb.gosms&referrer=utm_source%3Dcom.jb.zcamera_shareHyperlink%26utm_campaign%3Dtraffic", false);
							}
						}
						// 分享出去的次数统计
						if ("com.facebook.katana".equals(pkg)) {
							ProStatistics.logLibEvent("lib_cli_facebook");
						} else if ("com.instagram.android".equals(pkg)) {
							ProStatistics.logLibEvent("lib_cli_instagram");
						} else if ("com.tencent.mm".equals(pkg)) {
							ProStatistics.logCustomEvent("custom_click_wechat");
						} else if ("com.qzone".equals(pkg)) {
							ProStatistics.logCustomEvent("custom_click_qq");
						} else if ("com.sina.weibo".equals(pkg)) {
							ProStatistics.logCustomEvent("custom_click_sina");
						} else if ("com.whatsapp".equals(pkg)) {
							ProStatistics.logCustomEvent("custom_click_whatsapp");
						} else if ("com.jb.gosms".equals(pkg)) {
							ProStatistics.logCustomEvent("custom_cli_s_gosms");
						}
						// Private-share events are split by region only, not by photo or video.
						if (isPrivateShare) {
							if (PaymentUtil.isCnUser()) {
								ProStatistics.logCustomEventWithValue("custom_click_private_other_cn", name);
							} else {
								ProStatistics.logCustomEventWithValue("custom_click_private_other", name);
							}
						} else {
							if (PaymentUtil.isCnUser()) {
								if(isPhotoShare)
									ProStatistics.logCustomEventWithValue("custom_click_other_cn", name);
								else
									ProStatistics.logCustomEventWithValue("custom_click_other_video_cn", name);
							} else {
								if(isPhotoShare)
									ProStatistics.logCustomEventWithValue("custom_click_other", name);
								else
									ProStatistics.logCustomEventWithValue("custom_click_other_video", name);
							}
						}
						if(isPhotoShare){
							if(isVideo){
								if(position==4){
									ProStatistics.logCustomEvent("custom_cli_s_p_5");
								}else if(position==5){
									ProStatistics.logCustomEvent("custom_cli_s_p_6");
								}
							}else{
								if(position==5){
									ProStatistics.logCustomEvent("custom_cli_s_p_5");
								}else if(position==6){
									ProStatistics.logCustomEvent("custom_cli_s_p_6");
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Child 0 of adLayout is kept and any ad at index 1 is removed, so showAdView's child-count
	 * test passes again on the next show.
	 */
	private void restoreAdView() {
		if (adLayout != null) {
			if (adLayout.getChildCount() > 1) {
				adLayout.removeViewAt(1);
			}
			placeholderView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The placeholder is hidden even if no ad view is returned, which leaves the slot empty.
	 */
	private void showAdView() {
		placeholderView.setVisibility(View.GONE);
		View adView = ShareImageManager.getInstance().getAdView(activity);
		if (adView != null)
			adLayout.addView(adView);
	}

	private void hideAdArea() {
		adLayout.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	private void showAdArea() {
		adLayout.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * AdSwitch decides on every show whether the ad slot and the footer are visible.
	 */
	private void updateAdArea() {
		if (!AdSwitch.isEnabled()) {
			hideAdArea();
			footerView.setVisibility(View.GONE);
		} else {
			showAdArea();
		}
	}

	/**
	 * A null Uri calls back at once with null, with no progress dialog and no background task.
	 */
	private void loadFileAsync(final Uri uri, final FileCallback callback, final boolean isImage) {
		if (uri == null) {
			if (callback != null) {
				callback.onFileReady(null);
			}
		} else {
			new AsyncTask<Void, Integer, File>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The progress dialog is created lazily and then reused; if it is already
					// showing it is dismissed and shown again.
					if (progressDialog == null) {
						View content = activity.getLayoutInflater().inflate(R.layout.h3, null, false);
						progressDialog = new ProgressDialog(activity, 1);
						progressDialog.setProgressStyle(0);
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.gravity = Gravity.CENTER;
						// The content view is set after show(), the same order used for the share
						// dialog.
						progressDialog.setContentView(content, lp);
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						progressDialog.show();
					}
				}

				@Override
				protected void onPostExecute(File result) {
					super.onPostExecute(result);
					// The progress dialog is closed before the callback runs, so an app the
					// callback launches does not appear under a spinner.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (callback != null) {
						callback.onFileReady(result);
					}
				}

				@Override
				protected File doInBackground(Void... params) {
					// The decrypted copy is returned as a File for the share intent; a null result
					// is passed on unchanged to the callback.
					return EncryptManager.decryptToFile(activity, uri, isImage);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	/**
	 * Printing applies only to images whose mIsAble flag is set. Decoding and printing run on a
	 * new thread, and other clicks give no feedback.
	 */
	private void startPrint() {
		if (imageBean != null) {
			boolean isAble = imageBean.mIsAble;
			boolean isPhotoShare = MediaTypes.isImage(imageBean.mType);
			if (isAble && isPhotoShare) {
				new Thread() {
					@Override
					public void run() {
						super.run();
						doPrint();
					}
				}.start();
			}
		}
	}

	/**
	 * Private images are decoded through the private decoder. The bitmap is wrapped as a 4x6 inch
	 * asset with the print library's default scale type and then sent to the library's print flow.
	 */
	private void doPrint() {
		Bitmap bitmap;
		if (isPrivateShare) {
			bitmap = ImageUtils.decodePrivateBitmap(imageBean);
		} else {
			bitmap = ImageUtils.decodeBitmap(imageBean);
		}
		if (bitmap != null) {
			ImageAsset imageAsset = new ImageAsset(activity, bitmap, ImageAsset.MeasurementUnits.INCHES, 4.0f, 6.0f);
			ImagePrintItem printItem = new ImagePrintItem(ImagePrintItem.DEFAULT_SCALE_TYPE, imageAsset);
			PrintJobData printJobData = new PrintJobData(activity, printItem);
			printJobData.setJobName("Charm  Camera");
			PrintUtil.setPrintJobData(printJobData);
			PrintUtil.print(activity);
		}
	}
}
