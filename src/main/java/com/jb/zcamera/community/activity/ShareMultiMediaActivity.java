/*
 * Shows a preview of one local photo or video and lets the user send it to another app, print it,
 * or open a dialog listing every share target. onCreate turns the Uri from the starting Intent
 * into a BitmapBean, fills the top share grid, then decodes a preview off the UI thread. Grid taps
 * are wired only after that decode succeeds. Both the grid and the dialog read the shared
 * mediaBean to start the share, record it, and upload statistics. The "more" dialog is built once
 * on first use, reused after that, and dismissed in onDestroy.
 */
package com.jb.zcamera.community.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.util.PrintUtil;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.MediaTypes;
import com.jb.zcamera.image.shareimage.ShareImageAdapter;
import com.jb.zcamera.image.shareimage.ShareImageItem;
import com.jb.zcamera.image.shareimage.ShareImageLittleItem;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.storage.FileUtils;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

public class ShareMultiMediaActivity extends Activity implements View.OnClickListener {

	/**
	 * Set once in onCreate and read by every click handler, by refreshShareTools and by printing;
	 * it stays null only when onCreate has already called finish.
	 */
	private BitmapBean mediaBean;//待分享的大图bean
	
	private LinearLayout bottomBar;
	private ImageView previewImage;
	private ImageView typeSignImage;
	private ImageView videoSignImage;
	private GridView shareGrid;
	private ShareImageAdapter shareAdapter;
	
	/**
	 * Created on the first tap of the "more" entry, kept for later taps, and dismissed in
	 * onDestroy; dialogGrid and dialogAdapter are set along with it.
	 */
	private AlertDialog moreDialog;
	private GridView dialogGrid;
	private ShareImageAdapter dialogAdapter;
	/**
	 * act 的启动入口
	 * @param activity
	 * @param mediaUri
	 */
	public static void startShareImageActivity(Context activity, Uri mediaUri){
		// The media Uri travels as the Intent data, which is the only input onCreate reads.
		Intent intent = new Intent(activity, ShareMultiMediaActivity.class);
		intent.setData(mediaUri);
		activity.startActivity(intent);	
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs);
		// Must run before the adapter is attached below, because shareGrid stays null until
		// initViews looks it up.
		initViews();
		
		//获取intent传递的参数
		Intent intent = getIntent();
		Uri mediaUri = intent.getData();
		if (mediaUri == null) {//参数错误
			finish();
			return;
		}
		// A null bean means the Uri could not be resolved to media, so there is nothing to preview
		// or share.
		mediaBean = ImageUtils.getBitmapBean(this, mediaUri);
		if (mediaBean == null) {//媒体无效
			finish();
			return;
		}
		final boolean isPhoto = MediaTypes.isImage(mediaBean.mType);
		final boolean isGif = MediaTypes.isGif(mediaBean.mType);
		
		// The second argument is 1 when MediaTypes.isImage is true and 2 otherwise; the last flag
		// is false only for GIFs. refreshShareTools repeats exactly these arguments.
		shareAdapter = new ShareImageAdapter(
				ShareMultiMediaActivity.this,
				ShareImageTools.getTop3ShareTools(this, isPhoto ? 1 : 2, true, !isGif));
		shareGrid.setAdapter(shareAdapter);
		
		// At most one badge is shown, checked in this order: GIF first, then a dynamic-file path,
		// then plain video, which uses its own view.
		if (isGif) {
			typeSignImage.setVisibility(View.VISIBLE);
			typeSignImage.setImageResource(R.drawable.gif_sign);
		} else if (FileUtils.isDynamicFile(mediaBean.mPath)) { // video dynamic image
			typeSignImage.setVisibility(View.VISIBLE);
			typeSignImage.setImageResource(R.drawable.dynamic_video_sign);
        } else if (MediaTypes.isVideo(mediaBean.mType)) {
			videoSignImage.setVisibility(View.VISIBLE);
		}
		
		// Decoding runs on the thread pool: images get a full decode and everything else gets a
		// video thumbnail, both from the same bean.
		new AsyncTask<Void, Void, Bitmap>(){

			@Override
			protected Bitmap doInBackground(Void... params) {
				if (isPhoto){
					return ImageUtils.decodeBitmap(mediaBean);
				} else {
					return ImageUtils.decodeVideoThumbnail(mediaBean);
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// With no usable bitmap the activity shows a toast and closes, so the screen never
				// stays open without a preview.
				if (result == null || result.isRecycled()){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ja), Toast.LENGTH_SHORT).show();
					ShareMultiMediaActivity.this.finish();
				} else {
					ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
					// Height stays fixed and width follows the bitmap's aspect ratio; for a height
					// of 300 and a 1080x1920 bitmap, 300 * 1080 / 1920 = 168.75, which rounds to
					// 169.
					lp.width = Math.round(lp.height * 1f * result.getWidth()/result.getHeight());
					previewImage.setImageBitmap(result);
					// The listener is attached only here, so taps on the grid before the preview
					// loads, or after a failed load, do nothing.
					setItemClickListener();
				}
			}
			
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		
	}
	
	private void initViews(){
		bottomBar = (LinearLayout)findViewById(R.id.f7);
		previewImage = (ImageView)findViewById(R.id.j7);
		typeSignImage = (ImageView)findViewById(R.id.nz);
		videoSignImage = (ImageView)findViewById(R.id.o0);
		shareGrid = (GridView)findViewById(R.id.o1);
	}
	
	/**
	 * Routes a tap on the top grid: a null package marks the "more" entry, "print_local" starts
	 * printing, and any other package is shared to that app when it is installed.
	 */
	private void setItemClickListener(){
		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only ShareImageLittleItem views carry item data, so taps on any other view are
				// ignored.
				if (view instanceof ShareImageLittleItem){
					ShareImageLittleItem item = (ShareImageLittleItem)view;
					final String pkg = item.getItemData().getPackageName();
                    final String name = item.getItemData().getActivityName();
					final boolean isPhoto = MediaTypes.isImage(mediaBean.mType);
					final boolean isGif = MediaTypes.isGif(mediaBean.mType);
					if (pkg != null){
						if(pkg.equals("print_local")) {
							ProStatistics.uploadCustomStatistic("custom_cli_print_at_h");
							startPrint();
						}else {
						    if (ShareImageTools.getAppIsInstalled(ShareMultiMediaActivity.this,pkg)){
	                            boolean result = true;
	                            ShareImageItem.ItemData data = item.getItemData();
	                            // This one package gets a separate share call with only the Uri
	                            // and an image flag; every other package receives the whole bean.
	                            if ("com.instagram.android".equals(data.getPackageName())) {
	                                result = ShareImageTools.startInstagramShareActivity(ShareMultiMediaActivity.this, data.getPackageName(), data.getActivityName(), mediaBean.mUri, MediaTypes.isImage(mediaBean.mType));
	                            } else {
	                                result = ShareImageTools.startShareActivity(ShareMultiMediaActivity.this, data.getPackageName(), data.getActivityName(), mediaBean);
	                                // Only image shares are recorded, and the grid is then rebuilt
	                                // from a fresh getTop3ShareTools query.
	                                if (isPhoto) {
	                                    ShareRecorder.record(data.getPackageName(), data.getActivityName());
	                                    refreshShareTools();
	                                }
	                            }
	                            if (!result) {
	                                Toast.makeText(ShareMultiMediaActivity.this, R.string.lc, Toast.LENGTH_SHORT).show();
	                            }
	                            // Here the activity closes whether the share started or not; the
	                            // dialog path instead stays open on failure.
	                            finish();
	                        }else {
								Toast.makeText(
										ShareMultiMediaActivity.this,
										R.string.lc,Toast.LENGTH_SHORT).show();

								// When this particular package is missing, the market page is
								// opened after the toast; other missing apps only get the toast.
								if ("com.jb.gosms".equals(pkg)) {
									MarketLauncher.openMarket(ShareMultiMediaActivity.this, "market://details?id=com.jb.gosms&referrer=utm_source%3Dcom.jb.zcamera_shareHyperlink%26utm_campaign%3Dtraffic", false);
								}
							}
	                        //  弹图- 点击分享操作相关统计项
	                        if ("com.facebook.katana".equals(pkg)) {
	                            ProStatistics.uploadStatistic("lib_cli_facebook");
	                        } else if ("com.instagram.android".equals(pkg)) {
	                            ProStatistics.uploadStatistic("lib_cli_instagram");
	                        } else if ("com.tencent.mm".equals(pkg)) {
	                            ProStatistics.uploadCustomStatistic("custom_click_wechat");
	                        } else if ("com.qzone".equals(pkg)) {
	                            ProStatistics.uploadCustomStatistic("custom_click_qq");
	                        } else if ("com.sina.weibo".equals(pkg)) {
	                            ProStatistics.uploadCustomStatistic("custom_click_sina");
	                        } else if ("com.whatsapp".equals(pkg)) {
	                            ProStatistics.uploadCustomStatistic("custom_click_whatsapp");
	                        } else if ("com.jb.gosms".equals(pkg)) {
								ProStatistics.uploadCustomStatistic("custom_cli_s_gosms");
							}
							// This statistics block runs for every non-null, non-print entry,
							// installed or not; the key depends on region and on photo versus
							// video, and the activity name is sent as the value.
							if (PaymentUtil.isCnUser()) {
								if (isPhoto) {
									ProStatistics.uploadCustomStatisticWithValue("custom_click_other_cn", name);
								} else {
									ProStatistics.uploadCustomStatisticWithValue("custom_click_other_video_cn", name);
								}

							} else {
								if (isPhoto) {
									ProStatistics.uploadCustomStatisticWithValue("custom_click_other", name);
								} else {
									ProStatistics.uploadCustomStatisticWithValue("custom_click_other_video", name);
								}
							}
                            // GIF and non-GIF photos map positions one apart onto the same two
                            // keys: 4 and 5 for GIFs, 5 and 6 otherwise.
                            if (isPhoto) {
                                if (isGif) {
                                    if (position == 4) {
                                        ProStatistics.uploadCustomStatistic("custom_cli_s_p_5");
                                    } else if (position == 5) {
                                        ProStatistics.uploadCustomStatistic("custom_cli_s_p_6");
                                    }
                                } else {
                                    if (position == 5) {
                                        ProStatistics.uploadCustomStatistic("custom_cli_s_p_5");
                                    } else if (position == 6) {
                                        ProStatistics.uploadCustomStatistic("custom_cli_s_p_6");
                                    }
                                }
                            }
						}
					} else {
						// A null package is the "more" entry, which opens the full list instead of
						// sharing.
						showMoreShareDialog();
                        ProStatistics.uploadStatistic("lib_cli_more");
					}
				}
			}
		});
	}

	/**
	 * Returns quietly if called before onCreate has set up the adapter, grid and bean. After
	 * setData the same adapter is set on the grid again, so the grid rebuilds its item views from
	 * the new list.
	 */
	private void refreshShareTools(){
		if (shareAdapter == null||shareGrid == null||mediaBean==null){
			return;
		}
		final boolean isPhoto = MediaTypes.isImage(mediaBean.mType);
        final boolean isGif = MediaTypes.isGif(mediaBean.mType);
        shareAdapter.setData(ShareImageTools.getTop3ShareTools(this, isPhoto ? 1 : 2, true, !isGif));
        shareGrid.setAdapter(shareAdapter);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		

	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (moreDialog != null && moreDialog.isShowing()) {
			moreDialog.dismiss();
		}
		super.onDestroy();
	}


	/**
	 * Printing happens only when the bean's mIsAble flag is set and the media is an image;
	 * otherwise the tap silently does nothing.
	 */
	private void startPrint() {
		if (mediaBean != null) {
			boolean isAble = mediaBean.mIsAble;
			boolean isPhoto = MediaTypes.isImage(mediaBean.mType);
			if (isAble && isPhoto) {
				// The full bitmap decode happens inside printPhoto, so the work runs on a new
				// thread instead of the UI thread.
				new Thread() {
					public void run() {
						super.run();

                        printPhoto();
					};
				}.start();
			}
		}
	}

	private void printPhoto() {
		// If decoding fails, nothing is printed and no message is shown.
		Bitmap bitmap = ImageUtils.decodeBitmap(mediaBean);
        if (bitmap != null) {
            // The asset is sized as 4 by 6 inches.
            ImageAsset imageAsset = new ImageAsset(this,
                    bitmap, ImageAsset.MeasurementUnits.INCHES, 4, 6);

            ImagePrintItem printItem1 = new ImagePrintItem(
                    ImagePrintItem.DEFAULT_SCALE_TYPE, imageAsset);

            PrintJobData printJobData = new PrintJobData(this, printItem1);

            printJobData.setJobName("Charm  Camera");

            // The job data must be set before print is called, because print takes the job from
            // this stored value rather than from an argument.
            PrintUtil.setPrintJobData(printJobData);

            PrintUtil.print(this);
        }
	}

	/**
	 * Builds the dialog listing every share target on first use; later calls re-show it and reload
	 * the list so it matches the current state.
	 */
	private void showMoreShareDialog(){
		if (moreDialog == null){
			moreDialog = new AlertDialog.Builder(this).create();
			// The dialog is shown before its content view is set, so the AlertDialog's own layout
			// setup, which runs when it is first shown, does not replace the custom layout.
			moreDialog.show();
			
			moreDialog.setContentView(R.layout.hx);
			dialogGrid = (GridView)(moreDialog.getWindow().findViewById(R.id.o1));
			
			// The full list is filtered only by whether the media is an image; the GIF distinction
			// used for the top grid is not passed here.
			dialogAdapter = new ShareImageAdapter(ShareMultiMediaActivity.this, ShareImageTools.getAllShareTools(this, MediaTypes.isImage(mediaBean.mType)));
			dialogGrid.setAdapter(dialogAdapter);
			dialogGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					//分享-》相册中点击了其他分享的icon
					if (view instanceof ShareImageLittleItem){
						ShareImageLittleItem item = (ShareImageLittleItem)view;
						String pkg = item.getItemData().getPackageName();
                        final String name = item.getItemData().getActivityName();
						boolean isAppInstall = ShareImageTools.getAppIsInstalled(ShareMultiMediaActivity.this, pkg);
						final boolean isPhoto = MediaTypes.isImage(mediaBean.mType);
                        final boolean isGif = MediaTypes.isGif(mediaBean.mType);
						if (isAppInstall){
							boolean result = true;
							ShareImageItem.ItemData data = item.getItemData();
                            if ("com.instagram.android".equals(data.getPackageName())) {
                                result = ShareImageTools.startInstagramShareActivity(ShareMultiMediaActivity.this, data.getPackageName(), data.getActivityName(), mediaBean.mUri, MediaTypes.isImage(mediaBean.mType));
                            } else {
                                result = ShareImageTools.startShareActivity(ShareMultiMediaActivity.this, data.getPackageName(), data.getActivityName(), mediaBean);
                                if (isPhoto) {
                                    ShareRecorder.record(data.getPackageName(), data.getActivityName());
                                    refreshShareTools();
                                }
                            }
							// On success both the dialog and the activity close; on failure the
							// dialog stays open so another target can be picked.
							if (result){
								moreDialog.dismiss();
								finish();
							} else {
								Toast.makeText(ShareMultiMediaActivity.this, R.string.lc, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ShareMultiMediaActivity.this, R.string.lc, Toast.LENGTH_SHORT).show();

							if ("com.jb.gosms".equals(pkg)) {
								MarketLauncher.openMarket(ShareMultiMediaActivity.this, "market://details?id=com.jb.gosms&referrer=utm_source%3Dcom.jb.zcamera_shareHyperlink%26utm_campaign%3Dtraffic", false);
							}
						}
						// 弹出更多分享相册- 点击了其他分享图片icon的相关统计项
                        if (PaymentUtil.isCnUser()) {
							if (isPhoto) {
                                ProStatistics.uploadCustomStatisticWithValue("custom_click_other_cn", name);
                            } else {
                                ProStatistics.uploadCustomStatisticWithValue("custom_click_other_video_cn", name);
                            }

                        } else {
                            if (isPhoto) {
                                ProStatistics.uploadCustomStatisticWithValue("custom_click_other", name);
                            } else {
                                ProStatistics.uploadCustomStatisticWithValue("custom_click_other_video", name);
                            }
                        }
                        // These positions index the full dialog list, yet they upload the same two
                        // keys as the top grid.
                        if (isPhoto) {
                            if (isGif) {
                                if (position == 4) {
                                    ProStatistics.uploadCustomStatistic("custom_cli_s_p_5");
                                } else if (position == 5) {
                                    ProStatistics.uploadCustomStatistic("custom_cli_s_p_6");
                                }
                            } else {
                                if (position == 5) {
                                    ProStatistics.uploadCustomStatistic("custom_cli_s_p_5");
                                } else if (position == 6) {
                                    ProStatistics.uploadCustomStatistic("custom_cli_s_p_6");
                                }
                            }
                        }
					}
				}
			});
		} else {
			// On reuse the list is loaded again from getAllShareTools and the adapter is told to
			// redraw.
			moreDialog.show();
			dialogAdapter.setData(ShareImageTools.getAllShareTools(this, MediaTypes.isImage(mediaBean.mType)));
			dialogAdapter.notifyDataSetChanged();
		}
	}
	
}
