/*
 * Shows a swipeable full-screen viewer over a list of BitmapBean media items, with share, edit,
 * delete, move into or out of private storage, print, set-as, info and GIF-conversion actions for
 * the current page. A constructor inflates one of two layouts and starts one of three background
 * loaders (device list, private items, one bucket), or waits for setData to hand it a list. Each
 * loader stores its result in bitmapList under dataLock, attaches PreviewPagerAdapter and calls
 * onPageShown, which refreshes the counter, the button states and video playback. The adapter
 * builds one page view per bean type and preloads neighbours in the current swipe direction. Ad
 * placeholder beans live in the same list, so adType and adPosition are adjusted wherever items
 * are inserted or removed. The host activity calls onStart, onStop, onDestroy and
 * handleActivityResult at the matching points of its own lifecycle.
 */
package com.jb.zcamera.image;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.util.PrintUtil;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.activity.VideoEditActivity;
import com.jb.zcamera.ad.AdListener;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.AdMediaView;
import com.jb.zcamera.ad.AdRequest;
import com.jb.zcamera.ad.AdStore;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.ad.AdmobView;
import com.jb.zcamera.ad.AdmobViewFactory;
import com.jb.zcamera.ad.IPreviewAdView;
import com.jb.zcamera.ad.PositionedAd;
import com.jb.zcamera.ad.wrapper.AdmobAdWrapper;
import com.jb.zcamera.ad.wrapper.AdmobContentAdHolder;
import com.jb.zcamera.ad.wrapper.AdmobInstallAdHolder;
import com.jb.zcamera.ad.wrapper.NativeAdWrapper;
import com.jb.zcamera.av.edit.GifConverter;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.camera.LocationProvider;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.charge.ChargeConfig;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.gallery.common.GalleryActivity;
import com.jb.zcamera.gallery.encrypt.EncryptListener;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.gallery.util.BitmapCache;
import com.jb.zcamera.gallery.util.ImageLoader;
import com.jb.zcamera.image.activity.MoreInfoActivity;
import com.jb.zcamera.image.gl.GlTextureHelper;
import com.jb.zcamera.image.gl.GlTileCache;
import com.jb.zcamera.image.gl.TileImageView;
import com.jb.zcamera.image.gl.TiledBitmapView;
import com.jb.zcamera.image.shareimage.FileCallback;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.image.shareimage.ShareTarget;
import com.jb.zcamera.storage.FileUtils;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.ui.LauncherAdDialog;
import com.jb.zcamera.utils.AppInstallChecker;
import com.jb.zcamera.utils.FeatureUtils;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.utils.ShareRecorder;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the panel buttons, the share bar and the more-menu
 * rows, and onClick tells them apart by view id; the ThemeAware colour callback reaches
 * doColorUIChange.
 */
public class ImagePreviewView extends RelativeLayout implements View.OnClickListener , ThemeAware {
    /**
     * Host activity; it supplies the entrance mode, theme drawables and colours, the share dialog,
     * the refresh flags and the finish paths used throughout this view.
     */
    private PictureViewActivity activity;
    /**
     * Custom pager whose paging is switched off when no data source is given and switched back on
     * by either setData overload.
     */
    private PreViewPager pager;
    /**
     * Single adapter instance; it is re-attached with setAdapter after list edits, so the pages
     * are rebuilt from the edited bitmapList.
     */
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Top bar of the full layout only; it stays null with the simple layout, so every use is
     * guarded by a null check or by isSimpleLayout.
     */
    private View topPanel;
    private ImageView backButton;
    private ImageView galleryButton;
    private ImageView photoButton;
    private ImageView moreButton;
    private ImageView topEditButton;
    private TextView titleView;
    private ImageView noAdButton;
    private RelativeLayout adContainer;
    /**
     * Created only while the discount flag is on; onStart adds it to or removes it from
     * adContainer when that flag changes later.
     */
    private ImageView saleIcon;
    private View tipView;
    /**
     * Corner badge marking GIFs and dynamic videos; the badge animators change its alpha, so it
     * fades in and out together with the control panels.
     */
    private ImageView typeBadge;
    /**
     * Stub that showOverlay inflates into the two-step guide overlay the first time a dynamic
     * video is shown.
     */
    private ViewStub errorViewStub;
    /**
     * Root of the inflated guide overlay; null until showOverlay first runs, which onKeyUp checks
     * before stepping back through the overlay.
     */
    private View detailOverlay;
    private View overlayPrimary;
    private View overlaySecondary;
    /**
     * Created lazily by getEmptyGalleryView; while it is null the empty state has never been
     * shown, and setEmptyGalleryViewVisibility(false) then leaves the button states alone.
     */
    private View emptyGalleryView;
    private View bottomPanel;
    /**
     * Share bar of the full layout, shown only in view-and-share mode; null with the simple
     * layout.
     */
    private View shareBar;
    private ImageView moveButton;
    private ImageView shareButton;
    private ImageView editButton;
    private ImageView deleteButton;
    /**
     * Tile cache shared by all still-image pages through setBitmapPath; preloadTiles warms it
     * ahead of the swipe, and releaseData and onDestroy clear it.
     */
    private GlTileCache tileCache;
    /**
     * Loader for thumbnails and non-tiled images used by preloadItem; each data path assigns a
     * PlainImageLoader, so release in onDestroy and releaseData finds one.
     */
    private ImageLoaderInterface imageLoader;
    /**
     * More-menu dialog, built on first use and reused; each time it opens, its rows are rebound
     * and filtered again for the current item.
     */
    private Dialog moreMenuDialog;
    /**
     * Backing list of the pager, holding media beans and any ad placeholder bean; guarded by
     * dataLock, null until a loader or setData delivers, and null again after onDestroy.
     */
    private ArrayList<BitmapBean> bitmapList;
    /**
     * Exit dialog for view-and-share mode, built once; its dismiss listener finishes the activity,
     * so closing it by any route leaves the viewer.
     */
    private AlertDialog exitDialog;
    /**
     * Pager index saved just before releaseData when the gallery is opened for a result; it is
     * public so the host can read it.
     */
    public int mLastPosition;
    
    /**
     * Top-bar fade animations, loaded once and cached by prepareAnimation; the bottom-bar slide
     * animations are reloaded on each call instead.
     */
    private Animation topBarShowAnim;
    private Animation topBarHideAnim;
    private Animation bottomBarShowAnim;
    private Animation bottomBarHideAnim;
    /**
     * Alpha animators on typeBadge, created once in setupViews right after typeBadge is found, and
     * started by toggleControls and the hide message.
     */
    private ObjectAnimator badgeFadeInAnim;
    private ObjectAnimator badgeFadeOutAnim;
    
    /**
     * Swipe direction, true for towards higher indices; it is set only during finger drags and
     * decides which neighbours preloadItem and preloadTiles warm.
     */
    private boolean pageForward = true;
    /**
     * Chooses between the two layouts; the simple one has no top panel, share bar or secondary
     * panel, so code that touches those checks this flag first.
     */
    private boolean isSimpleLayout;
    
    /**
     * Spinner shown while ImageCacheManager is still loading; cancelling it leaves the viewer
     * through the same finish paths as the back button.
     */
    private ProgressDialog loadingDialog;
    /**
     * Confirm dialog for moving the current item into or out of private storage; built once by
     * showDeleteDialog and then reused.
     */
    private AlertDialog moveConfirmDialog;
    /**
     * Horizontal progress dialog for the encrypt or decrypt move run by deleteCurrent, with a
     * maximum of 1.
     */
    private ProgressDialog copyProgressDialog;
    /**
     * Spinner shown while a private item is decrypted to a file that another app can read.
     */
    private ProgressDialog exportProgressDialog;
    /**
     * Confirm dialog for real deletion, built once by showConfirmDialog and reused with a
     * refreshed message.
     */
    private AlertDialog deleteConfirmDialog;
    /**
     * Progress dialog for GIF conversion with a maximum of 100; the converter's onProgress
     * callback feeds it a rounded percentage.
     */
    private ProgressDialog convertProgressDialog;
    private boolean isShownLoading = false;
    
    
    /**
     * Last recorded share target; dealStartWXFailed retries it only when it still matches the
     * current index and URI.
     */
    private ShareTarget shareTarget;
    /**
     * LocationProvider started in setupViews and stopped in onDestroy, so its lifetime matches
     * this view.
     */
    private LocationProvider cameraHelper;
    /**
     * Supplies TiledBitmapView instances and recycles tiled pages that are no longer near the
     * current item after each page is created or destroyed.
     */
    private GlTextureHelper tileRecycler;
    
    /**
     * Guards bitmapList and the ad bookkeeping, plus bean fields written by image-loader
     * callbacks; every list edit and every indexed read takes this lock.
     */
    private Object dataLock = new Object();
    
    /**
     * Message codes for handler: hide both panels, show the "n/total" counter from arg1, and set
     * the title text from obj; they are compared only with each other.
     */
    private final int MSG_HIDE_CONTROLS = 291;
    private final int MSG_PROGRESS = 564;
    private final int MSG_TITLE = 837;
    
    /**
     * Selectors passed to prepareAnimation to pick the top bar, the bottom bar or the type badge.
     */
    private final int ANIM_TOP = 1;
    private final int ANIM_BOTTOM = 2;
    private final int ANIM_BADGE = 3;
    
    /**
     * Subscription helper created on the first no-ad click; onDestroy dismisses it and
     * handleActivityResult forwards results to it.
     */
    private SVipDialog vipHelper;
    
    /**
     * True between an ad request and its success or failure callback, so the loaders do not start
     * a second request while one is in flight.
     */
    private boolean adLoading = false;
    /**
     * True when the list holds private items; it selects the decrypting paths for share, print,
     * set-as and playback, and the private branch of deletion.
     */
    public boolean mIsPrivate;
    /**
     * Bucket id read from the launching intent when a single bucket is loaded; exposed through
     * getOtherBucketId.
     */
    private String otherBucketId;
    /**
     * Set by the constructors; it selects the single-bucket loader in setupViews.
     */
    private boolean isOtherBucket;
    
    /**
     * Loads the device media list through gettingData and opens at itemPosition, without private
     * or bucket scoping.
     */
    public ImagePreviewView(PictureViewActivity activity, boolean isSimpleLayout, int itemPosition) {
    	super(activity);
        this.activity = activity;
        this.isSimpleLayout = isSimpleLayout;
        mIsPrivate = false;
        isOtherBucket = false;
        setupViews(true, itemPosition, false, isOtherBucket);
    }
    
    /**
     * Like the three-argument constructor, but lets the caller select the private or single-bucket
     * loader; when both flags are true the private loader wins.
     */
    public ImagePreviewView(PictureViewActivity activity, boolean isSimpleLayout, int itemPosition, boolean isPrivate, boolean isOtherBucket) {
    	super(activity);
        this.activity = activity;
        this.isSimpleLayout = isSimpleLayout;
        mIsPrivate = isPrivate;
        this.isOtherBucket = isOtherBucket;
        setupViews(true, itemPosition, mIsPrivate, isOtherBucket);
    }
    
    
    /**
     * With getDrag false no loader runs and paging is disabled, so the view stays empty until
     * setData supplies a list; with true the chosen loader opens at index 0.
     */
    public ImagePreviewView(PictureViewActivity activity, boolean getDrag, boolean isSimpleLayout, boolean isPrivate, boolean isOtherBucket) {
    	super(activity);
        this.activity = activity;
        this.isSimpleLayout = isSimpleLayout;
        mIsPrivate = isPrivate;
        this.isOtherBucket = isOtherBucket;
        setupViews(getDrag, 0, mIsPrivate, isOtherBucket);
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Order matters here: the layout is inflated before any findViewById, the badge animators need
     * typeBadge, and the adapter and tile cache must exist before a loader delivers. Click
     * listeners run before doThemeChanged because they decide which of the gallery and camera
     * buttons is visible, and the theme only draws icons on visible ones.
     */
    private void setupViews(boolean getDrag, int itemPosition, boolean isPrivate, boolean isOtherBucket) {
    	cameraHelper = new LocationProvider(activity);
    	cameraHelper.start();
        tileRecycler = new GlTextureHelper(activity);
        // The simple layout has no top panel or share bar, so those fields stay null and later
        // code checks isSimpleLayout before touching them.
        if (this.isSimpleLayout) {
        	LayoutInflater.from(getContext()).inflate(R.layout.en, this, true);
        } else {
        	LayoutInflater.from(getContext()).inflate(R.layout.em, this, true);
            topPanel = findViewById(R.id.l_);
            shareBar = findViewById(R.id.a1t);
        }
        bottomPanel = findViewById(R.id.j5);
        backButton = (ImageView) findViewById(R.id.j6);
        titleView = (TextView) findViewById(R.id.title);
        adContainer = (RelativeLayout) findViewById(R.id.tr);
        noAdButton = (ImageView) findViewById(R.id.a1j);
        galleryButton = (ImageView) findViewById(R.id.a1k);
        photoButton = (ImageView) findViewById(R.id.u1);
        moreButton = (ImageView) findViewById(R.id.u2);
        typeBadge = (ImageView) findViewById(R.id.a1m);
        prepareAnimation(ANIM_BADGE, true);
        prepareAnimation(ANIM_BADGE, false);
        errorViewStub = (ViewStub) findViewById(R.id.a1v);
        topEditButton = (ImageView) findViewById(R.id.a1u);
        
        // The sale icon is added only if the discount flag is on at construction; onStart checks
        // the flag again each time the host starts.
        if (ChargeConfig.getInstance().isDiscountEnabled()) {
        	saleIcon = new ImageView(activity);
        	saleIcon.setScaleType(ImageView.ScaleType.CENTER);
        	saleIcon.setImageDrawable(activity.getThemeDrawable(R.drawable.preview_sale_icon));
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	// -1 equals RelativeLayout.TRUE, so the sale icon is pinned to the top-right corner of
        	// adContainer.
        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        	adContainer.addView(saleIcon, params);
        }
        
        pager = (PreViewPager) findViewById(R.id.h7);
        // The depth transformer overlaps neighbouring pages during a swipe; instantiateItem puts
        // non-current pages at child index 0 so the current page draws above them.
        pager.setPageTransformer(true, new DepthPageTransformer());
        moveButton = (ImageView) findViewById(R.id.u7);
        shareButton = (ImageView) findViewById(R.id.u6);
        editButton = (ImageView) findViewById(R.id.a1q);
        deleteButton = (ImageView) findViewById(R.id.u8);
        
        pagerAdapter = new PreviewPagerAdapter(getContext());
        tileCache = new GlTileCache();
        
        // Private wins over bucket, and bucket over the device list. adType is still 0 at this
        // point, so each loader opens at itemPosition without an ad shift.
        if (getDrag) {
        	if (isPrivate) {
        		startGettingPrivateDataTask(itemPosition);
        	} else if (isOtherBucket) {
        		// The bucket id comes from the launching intent's "bucket_id" extra and is kept
        		// for getOtherBucketId.
        		otherBucketId = activity.getIntent().getStringExtra("bucket_id");
        		startGettingOtherDataTask(itemPosition, otherBucketId);
        	} else {
        		gettingData(itemPosition, true);
        	}
        } else {
        	// A loader is created even without data, so that onDestroy and releaseData have an
        	// object to release.
        	imageLoader = new PlainImageLoader();
        	pager.setPagingEnabled(false);
        }
        if (!this.isSimpleLayout) {
        	// secondaryPanel resolves to the same view as topPanel; toggleControls and the hide
        	// message animate it under this second name.
        	secondaryPanel = findViewById(R.id.l_);
        }
        
        setClickListeners(isPrivate);
        doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
    }
    
    /**
     * Builds a new spinner dialog on each call and shows it while the media cache finishes
     * loading; only gettingData calls it, and the data task dismisses it when results arrive.
     */
    private void showProgressDialog() {
    	LayoutInflater inflater = activity.getLayoutInflater();
    	View dialogView = inflater.inflate(R.layout.h3, null, false);
    	
    	loadingDialog = new ProgressDialog(getContext(), 1);
    	loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	loadingDialog.setCancelable(true);
    	loadingDialog.setCanceledOnTouchOutside(false);
    	loadingDialog.show();
		WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
		attrs.height = LayoutParams.WRAP_CONTENT;
		attrs.width = LayoutParams.MATCH_PARENT;
		attrs.gravity = Gravity.CENTER;
    	// setContentView runs after show() because ProgressDialog builds its own layout when it is
    	// first shown, which would otherwise replace the custom view.
    	loadingDialog.setContentView(dialogView, attrs);
    	loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling means the user gave up waiting: entrances other than gallery, private
				// and folder leave with the camera transition, and those three use a
				// shared-element finish from API 21.
				if (activity.getEntrance() != PictureViewActivity.ENTRANCE_GALLERY && activity.getEntrance() != PictureViewActivity.ENTRANCE_PRIVATE && activity.getEntrance() != PictureViewActivity.ENTRANCE_FOLDER) {
					activity.finish();
					activity.overridePendingTransition(R.anim.gallery_camera_in, R.anim.gallery_camera_out);
			} else {
				if (Build.VERSION.SDK_INT >= 21) {
					activity.finishAfterTransition();
				} else {
					activity.finish();
				}
			}
			}
		});
    }
    
    /**
     * Returns an unstarted task; gettingData runs it on the thread pool with the save path as its
     * only parameter. With getDrag false the task can also insert an ad first and shift the
     * opening index to account for it.
     */
    public AsyncTask<String,Integer,ArrayList<BitmapBean>> getGettingDataTask(final int itemPosition, final boolean getDrag) {
    	return new AsyncTask<String,Integer,ArrayList<BitmapBean>>() {
			@Override
			protected ArrayList<BitmapBean> doInBackground(String... params) {
				// params[0] is the save path; API 16 and newer use the regular query, older
				// releases the compat variant.
				return Build.VERSION.SDK_INT >= 16 ? ImageUtils.getBitmapBeans(getContext(), params[0])
						: ImageUtils.getBitmapBeansCompat(getContext(), params[0]);
			}
			@Override
			protected void onPostExecute(ArrayList<BitmapBean> result) {
					// The lock makes this list swap atomic with respect to clicks, ad insertion
					// and the adapter, which all read bitmapList under the same lock.
					synchronized (dataLock) {
						if (loadingDialog != null)
						{
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
						
						bitmapList = result;
						// A null or empty result shows the empty view and leaves the adapter
						// detached, so the pager stays blank.
						if (bitmapList == null || bitmapList.size() == 0) {
							setEmptyGalleryViewVisibility(true);
						} else {
							boolean adjust;
							boolean hasAd = false;
							// Only callers passing getDrag false take the ad path. Example: adType
							// 1, adPosition 3, itemPosition 5 and 10 items give hasAd true; addAd
							// inserts the ad at index 3, and the opening index becomes min(10, 4)
							// = 4.
							if (!getDrag && (adType != 0)) {
								if (itemPosition >= adPosition) {
									hasAd = true;
								}
								addAd();
								if (adType != 0  && hasAd) {
									adjust = true;
								} else {
									adjust = false;
								}
							} else {
								adjust = false;
							}
							
							setEmptyGalleryViewVisibility(false);
							int indexForFirstLaunchOfThisActivity = 0;
							if (adjust) {
								indexForFirstLaunchOfThisActivity = Math.min(bitmapList.size() - 1, itemPosition - 1);
							} else {
								// With getDrag the position is shifted past any ad slot by
								// adjustPosition and then clamped to the last index; example: 3
								// items and itemPosition 7 open at index 2.
								indexForFirstLaunchOfThisActivity = Math.min(bitmapList.size() - 1, getDrag ? adjustPosition(itemPosition) : itemPosition);
							}
							if (pager != null) {
								pager.setAdapter(pagerAdapter);
								pager.setCurrentItem(indexForFirstLaunchOfThisActivity);
							}
							// Called directly so the counter, buttons and playback are right even
							// when setCurrentItem fires no page-selected callback, as when the
							// index does not change.
							onPageShown(indexForFirstLaunchOfThisActivity);
							
							// An ad request starts only when no ad was inserted above and no
							// request is already in flight.
							if (getDrag || (adType == 0)) {
								if (!adLoading) {
									loadAdsForPosition();
								}
							}
						}
					}
				}
			};
    }
    
    /**
     * Loads private items on the thread pool and mirrors the device loader's delivery: an empty
     * list shows the empty view, otherwise the adapter is attached at the clamped position and an
     * ad request starts if none is pending. No loading spinner is shown on this path.
     */
    public void startGettingPrivateDataTask(final int itemPosition) {
    	imageLoader = new PlainImageLoader();
    	new AsyncTask<Void, Integer, ArrayList<BitmapBean>>() {

			@Override
			protected ArrayList<BitmapBean> doInBackground(
					Void... params) {
				return ImageUtils.getPrivateBitmapBeans(getContext());
			}

			@Override
			protected void onPostExecute(ArrayList<BitmapBean> result) {
				synchronized (dataLock) {
					bitmapList = result;
					if (bitmapList == null || bitmapList.size() == 0) {
						setEmptyGalleryViewVisibility(true);
					} else {
						setEmptyGalleryViewVisibility(false);
						// Clamped to the last index; adType is 0 when called from setupViews, so
						// itemPosition passes through unchanged.
						int position = Math.min(bitmapList.size() - 1, adjustPosition(itemPosition));
						if (pager != null) {
							pager.setAdapter(pagerAdapter);
							pager.setCurrentItem(position);
						}
						onPageShown(position);
						if (!adLoading) {
							loadAdsForPosition();
						}
					}
				}
			}
    		
    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    
    /**
     * Same delivery as the private loader, but it queries one media bucket, with the same API-16
     * split as the device loader.
     */
    public void startGettingOtherDataTask(final int itemPosition, final String bucketId) {
    	imageLoader = new PlainImageLoader();
    	new AsyncTask<Void, Integer, ArrayList<BitmapBean>>() {

			@Override
			protected ArrayList<BitmapBean> doInBackground(
					Void... params) {
				return Build.VERSION.SDK_INT >= 16 ? ImageUtils.getBucketBitmapBeans(getContext(), bucketId) 
						: ImageUtils.getBucketBitmapBeansCompat(getContext(), bucketId);
			}

			@Override
			protected void onPostExecute(ArrayList<BitmapBean> result) {
				synchronized (dataLock) {
					bitmapList = result;
					if (bitmapList == null || bitmapList.size() == 0) {
						setEmptyGalleryViewVisibility(true);
					} else {
						setEmptyGalleryViewVisibility(false);
						int position = Math.min(bitmapList.size() - 1, adjustPosition(itemPosition));
						if (pager != null) {
							pager.setAdapter(pagerAdapter);
							pager.setCurrentItem(position);
						}
						onPageShown(position);
						if (!adLoading) {
							loadAdsForPosition();
						}
					}
				}
			}
    		
    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    
    /**
     * Decrypts a private item to a plain file on the thread pool and hands the file to the
     * callback on completion. Used by the private share retry and by set-as; a null file means
     * there is nothing to share.
     */
    private void prepareFileForShare(final Uri uri, final FileCallback callback, final boolean isImage) {
    	// A null URI short-circuits synchronously: the callback receives null and no dialog or
    	// task starts.
    	if (uri == null) {
    		if (callback != null) {
    			callback.onFileReady(null);
    		}
    		return;
    	}
    	
    	new AsyncTask<Void, Integer, File>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The spinner is built once; on later calls it is dismissed and shown again rather
				// than rebuilt.
				if (exportProgressDialog == null) {
					LayoutInflater inflater = activity.getLayoutInflater();
			    	View dialogView = inflater.inflate(R.layout.h3, null, false);
			    	
			    	exportProgressDialog = new ProgressDialog(getContext(), 1);
			    	exportProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    	exportProgressDialog.setCancelable(true);
			    	exportProgressDialog.setCanceledOnTouchOutside(false);
			    	exportProgressDialog.show();
					WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
					attrs.height = LayoutParams.WRAP_CONTENT;
					attrs.width = LayoutParams.MATCH_PARENT;
					attrs.gravity = Gravity.CENTER;
			    	exportProgressDialog.setContentView(dialogView, attrs);
				} else {
					if (exportProgressDialog.isShowing()) {
						exportProgressDialog.dismiss();
					}
					exportProgressDialog.show();
				}
				
				
			}

			@Override
			protected File doInBackground(Void... params) {
				// A null result from decryption reaches the callback unchanged, and each caller
				// skips its launch on null.
				return EncryptManager.decryptToFile(activity, uri, isImage);
			}

			@Override
			protected void onPostExecute(File result) {
				// Dismissed before the callback so that a chooser or share screen started from it
				// is not covered by the spinner.
				if (exportProgressDialog.isShowing()) {
					exportProgressDialog.dismiss();
				}
				super.onPostExecute(result);
				if (callback != null) {
	    			callback.onFileReady(result);
	    		}
			}
    		
    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    
    /**
     * Retries a recorded share for the current page when the share target still matches its index
     * and URI. Private items are decrypted first and shared from the callback; public items are
     * shared from the recorded content, and a false return shows a failure toast.
     */
    public void dealStartWXFailed() {
		synchronized (dataLock) {
			if (bitmapList != null) {
				int index = pager.getCurrentItem();
				BitmapBean bitmapBean = bitmapList.get(index);
				if (shareTarget != null && shareTarget.matches(index, bitmapBean.mUri)) {
					boolean success = false;
					// For private items the launch happens later in the decrypt callback, so
					// success is set true at once and the failure toast does not fire on this
					// path; a null file just skips the launch.
					if (mIsPrivate) {
						final boolean isImage = MediaTypes.isImage(bitmapBean.mType);
						prepareFileForShare(bitmapBean.mUri, new FileCallback() {
							
							@Override
							public void onFileReady(File result) {
								if (result != null) {
									// The Instagram package gets its own private-share launcher;
									// every other target uses the generic one.
									if ("com.instagram.android".equals(shareTarget.getPackageName())) {
										ShareImageTools.startInstagramPrivateShareActivity(getContext(), shareTarget.getPackageName(), shareTarget.getActivityName(), result, isImage);
									} else {
										ShareImageTools.startPrivateShareActivity(getContext(), shareTarget.getPackageName(), shareTarget.getActivityName(), result, isImage);
									}
								}
							}
						}, isImage);
						success = true;
					} else {
						success = ShareImageTools.startCommonShareActivity(getContext(), shareTarget.getPackageName(), shareTarget.getActivityName(), shareTarget.getContent(), MediaTypes.isImage(bitmapBean.mType));
					}
					tipView.setVisibility(GONE);
					
					if (success) {
						tipView.setVisibility(GONE);
					} else {
						Toast.makeText(getContext(), R.string.lc, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
    
    public boolean getIsPrivate() {
    	return mIsPrivate;
    }
    
    public String getOtherBucketId() {
    	return otherBucketId;
    }
    
    /**
     * Same view as topPanel in the full layout; null with the simple layout, where the toggle and
     * hide code skip it.
     */
    private View secondaryPanel;

    /**
     * Wires every button to onClick, picks which navigation button is visible for the entrance,
     * strips editing controls in view-and-share mode, and installs the page listener that tracks
     * swipe direction.
     */
    private void setClickListeners(boolean isPrivate) {
    	shareButton.setOnClickListener(this);
    	editButton.setOnClickListener(this);
    	deleteButton.setOnClickListener(this);
    	
    	moreButton.setOnClickListener(this);
    	
    	// Camera and other entrances show the gallery button; every other entrance shows the
    	// camera button instead, so exactly one of the two is visible after this.
    	if (activity.getEntrance() != PictureViewActivity.ENTRANCE_CAMERA && activity.getEntrance() != PictureViewActivity.ENTRANCE_OTHER) {
    		photoButton.setVisibility(View.VISIBLE);
    		photoButton.setOnClickListener(this);
    		galleryButton.setVisibility(View.GONE);
    	} else {
    		galleryButton.setOnClickListener(this);
    		galleryButton.setVisibility(View.VISIBLE);
    		photoButton.setVisibility(View.GONE);
    	}
		
		// View-and-share mode removes editing: the full layout shows the share bar and hides the
		// bottom-panel action buttons, while the simple layout shows only the top edit button.
		if (activity.getIsViewAndShare()) {
			if (!isSimpleLayout) {
				shareBar.setVisibility(View.VISIBLE);
				findViewById(R.id.a1n).setVisibility(View.GONE);
				findViewById(R.id.a1p).setVisibility(View.GONE);
				findViewById(R.id.a1r).setVisibility(View.GONE);
				findViewById(R.id.a1s).setVisibility(View.GONE);
				findViewById(R.id.a1l).setVisibility(View.GONE);
				photoButton.setVisibility(View.GONE);
				galleryButton.setVisibility(View.GONE);
				shareBar.setOnClickListener(this);
			} else {
				topEditButton.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				moveButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				findViewById(R.id.a1l).setVisibility(View.GONE);
				photoButton.setVisibility(View.GONE);
				galleryButton.setVisibility(View.GONE);
				topEditButton.setOnClickListener(this);
			}
		}
    	moveButton.setOnClickListener(this);
    	backButton.setOnClickListener(this);
    	noAdButton.setOnClickListener(this);
        
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	
        	int lastOffset = 0;
        	boolean wasDragging = false;

			@Override
			public void onPageSelected(int position) {
				onPageShown(position);
				// An ad impression is reported only when the selected index is the recorded ad
				// slot and the bean there really is an ad.
				if (position == adPosition && bitmapList.get(position).isAd()) {
					reportAdShown();
				}
			}

			@Override
			public void onPageScrolled(int position, 
					float positionOffset, int positionOffsetPixels) {
				if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
					tipView.setVisibility(GONE);
				}
				
				// Direction comes from the pixel offset trend while a finger drags; example:
				// offsets 300 then 250 set pageForward false, 250 then 300 set it true, and equal
				// values leave it unchanged.
				if (wasDragging) {
					if (lastOffset > positionOffsetPixels) {
	        			pageForward = false;
	        		} else if (lastOffset < positionOffsetPixels) {
	        			pageForward = true;
	        		}
				}

				lastOffset = positionOffsetPixels;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only SCROLL_STATE_DRAGGING arms the direction check, so offsets produced while
				// settling or by programmatic moves do not change pageForward.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
        			wasDragging = true;
        		} else {
        			wasDragging = false;
        		}
			}
        	
        });
        
        pager.setCurrentItem(0, false);
    }
    
    /**
     * Back-style key handling for the guide overlay: from the first step it hides the overlay,
     * from the second it returns to the first. Returning true consumes the key; false lets the
     * activity handle it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (detailOverlay != null && detailOverlay.getVisibility() == View.VISIBLE) {
    		if (overlayPrimary.getVisibility() == View.VISIBLE) {
    			detailOverlay.setVisibility(View.GONE);
    		} else {
    			overlaySecondary.setVisibility(View.GONE);
    			overlayPrimary.setVisibility(View.VISIBLE);
    		}
			
			return true;
		} else if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
			tipView.setVisibility(GONE);
			
			return true;
		} else {
			return false;
		}
    }

	/**
	 * Each data action first rejects an empty or null list by showing the empty view, then reads
	 * the bean at the pager's current index under dataLock. Paired ids cover the same action in
	 * the simple and full layouts.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.a1n || id == R.id.u6) {	// Share
			synchronized (dataLock) {
				if (bitmapList == null || bitmapList.size() == 0) {
					setEmptyGalleryViewVisibility(true);
					return;
				}
				
				int index = pager.getCurrentItem();
				BitmapBean bitmapBean = bitmapList.get(index);
				// mIsAble false marks an item that failed to load; the toast text differs for
				// images and videos.
				boolean isAble = bitmapBean.mIsAble;
				boolean isImage = MediaTypes.isImage(bitmapBean.mType);
				if (isAble) {
					activity.showShareDialog(null, bitmapBean, mIsPrivate);
				} else {
					Toast.makeText(getContext(), 
							isImage ? R.string.in : R.string.rl, 
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (id == R.id.a1p || id == R.id.a1q) {	// Edit
			synchronized (dataLock) {
				if (bitmapList == null || bitmapList.size() == 0) {
					setEmptyGalleryViewVisibility(true);
					return;
				}
				
				int index = pager.getCurrentItem();
				BitmapBean bitmapBean = bitmapList.get(index);
				boolean isAble = bitmapBean.mIsAble;
				boolean isImage = MediaTypes.isImage(bitmapBean.mType);
				if (isAble) {
					if (isImage) {
						// Images open the image editor with 256 for lists this view loaded and 258
						// after setData(data) marked an external source; the codes are passed
						// through unchanged.
						if (!fromOtherSource) {
							ImageEditActivity.startImageEditActivity(activity, bitmapList.get(index).mUri, bitmapList.get(index).mDegree, 256, mIsPrivate);
						} else {
							ImageEditActivity.startImageEditActivity(activity, bitmapList.get(index).mUri, bitmapList.get(index).mDegree, 258, mIsPrivate);
						}
			    		ProStatistics.logEvent("lib_cli_beautify", "1");
					} else {
						// Only dynamic videos open the video editor; other videos do nothing here,
						// consistent with setOprationVisible disabling the edit button for them.
						if (MediaTypes.isVideo(bitmapBean.mType) && FileUtils.isDynamicFile(bitmapBean.mPath)) {
							VideoEditActivity.startVideoEditActivity(activity, bitmapBean.mPath, 
									256,
									mIsPrivate);
							ProStatistics.logEvent("lib_cli_beautify", "2");
						}
					}
					
					if (activity.getEntrance() == PictureViewActivity.ENTRANCE_CAMERA) {
					    ProStatistics.logCustomEvent("custom_click_lib_edit");
					}
				

				} else {
					Toast.makeText(getContext(), 
							isImage ? R.string.in : R.string.rl, 
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (id == R.id.a1s || id == R.id.u8) {	// Delete
			synchronized (dataLock) {
				if (bitmapList == null || bitmapList.size() == 0) {
					setEmptyGalleryViewVisibility(true);
					return;
				}
				
				int index = pager.getCurrentItem();
				BitmapBean bitmapBean = bitmapList.get(index);
				boolean isImage = MediaTypes.isImage(bitmapBean.mType);
				ProStatistics.logEvent("lib_cli_delete", isImage ? "1" : "2");
				// Drops any queued hide-controls message before the confirm dialog opens.
				handler.removeMessages(MSG_HIDE_CONTROLS);
				showConfirmDialog(isImage, mIsPrivate);
				
				if (activity.getEntrance() == PictureViewActivity.ENTRANCE_CAMERA) {
				    ProStatistics.logCustomEvent("custom_click_lib_delete");
				}
				
			}
		} else if (id == R.id.u7 || id == R.id.a1r) {	// Moves into or out of private
			synchronized (dataLock) {
				if (bitmapList == null || bitmapList.size() == 0) {
					setEmptyGalleryViewVisibility(true);
					return;
				}
				
				int index = pager.getCurrentItem();
				BitmapBean bitmapBean = bitmapList.get(index);
				boolean isImage = MediaTypes.isImage(bitmapBean.mType);
				if (bitmapBean.mIsAble) {
					// Outside private storage the action moves the item in; from the private
					// entrance or a private list it moves the item out through the confirm dialog.
					if (activity.getEntrance() != PictureViewActivity.ENTRANCE_PRIVATE && !mIsPrivate) {
						if (EncryptManager2.getInstance().getPasswordManager().hasPassword()) {
							// With a password already set, the item is moved through the confirm
							// dialog; otherwise the gallery is opened with type 2, the with_data
							// flag and the bean.
							showDeleteDialog(true);
						} else if (!fromOtherSource) {
							// The position is saved in mLastPosition before releaseData clears the
							// list and detaches the adapter, then the gallery starts for result
							// 257.
							mLastPosition = getPosition();
							releaseData();
							Intent intent = new Intent(activity, GalleryActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("with_data", true);
							intent.putExtra("data", bitmapBean);
							activity.startActivityForResult(intent, 257);
						} else {
							// External-source lists are not released; the gallery is started
							// normally and this activity finishes.
							Intent intent = new Intent(activity, GalleryActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("with_data", true);
							intent.putExtra("data", bitmapBean);
							activity.startActivity(intent);
							activity.finish();
						}
						ProStatistics.logCustomEvent("custom_click_private");
					} else {
						showDeleteDialog(false);
						ProStatistics.logCustomEvent("custom_click_move_out");
					}
				} else {
					Toast.makeText(getContext(), 
							isImage ? R.string.in : R.string.rl, 
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (id == R.id.j6) {	// Back
			
			if (activity.getEntrance() == PictureViewActivity.ENTRANCE_CAMERA) {
			    ProStatistics.logCustomEvent("custom_click_lib_back");
			}
			
			// Entrances other than gallery, private and folder leave with the camera transition;
			// those three use a shared-element finish from API 21 and a plain finish below it.
			if (activity.getEntrance() != PictureViewActivity.ENTRANCE_GALLERY && activity.getEntrance() != PictureViewActivity.ENTRANCE_PRIVATE && activity.getEntrance() != PictureViewActivity.ENTRANCE_FOLDER) {
				activity.finish();
				activity.overridePendingTransition(R.anim.gallery_camera_in, R.anim.gallery_camera_out);
			} else {
				if (Build.VERSION.SDK_INT >= 21) {
					activity.finishAfterTransition();
				} else {
					activity.finish();
				}
			}
		}
    	
		else if (id == R.id.a6w) {	// Print
			ProStatistics.logCustomEvent("custom_cli_print_as");
			dismissMoreMenu();
			printPhoto();
		} else if (id == R.id.a6y) {	// Set as
			ProStatistics.logCustomEvent("custom_cli_set_as");
			dismissMoreMenu();
			
			// The launcher promotion runs at most once per flag: the flag is cleared before the
			// install check, and only in the full layout with ads enabled; when either listed
			// package is installed, set-as runs directly.
			if (!isSimpleLayout && ShareRecorder.isShowNextLauncherAd() && AdSwitch.isAdEnabled()) {
				ShareRecorder.setShowNextLauncherAd(false);
				if (!ShareImageTools.getAppIsInstalled(activity, new String[] {"com.gtp.nextlauncher.trial","com.gtp.nextlauncher"})) {
					showNextLauncherDialog();
				} else {
					attachToOtherApp();
				}
			} else {
				attachToOtherApp();
			}
		} else if (id == R.id.a70) {// Information
			ProStatistics.logCustomEvent("custom_cli_more_info");
			dismissMoreMenu();
			
			synchronized (dataLock) {
				if (bitmapList == null || bitmapList.size() == 0) {
					setEmptyGalleryViewVisibility(true);
					return;
				}
				
				int index = pager.getCurrentItem();
				BitmapBean bitmapBean = bitmapList.get(index);
				if (bitmapBean != null) {
					Intent intent = new Intent(activity, MoreInfoActivity.class);
					intent.putExtra("extra_bean", bitmapBean);
					intent.putExtra("extra_private", mIsPrivate);
					activity.startActivity(intent);
				}
				
			}
		} else if (id == R.id.a1k) { // Goes to gallery
			// From the camera-side entrances this opens the gallery, releasing data first when the
			// list was loaded here; from gallery, private and folder entrances it just finishes
			// back to them.
			if (activity.getEntrance() != PictureViewActivity.ENTRANCE_GALLERY && activity.getEntrance() != PictureViewActivity.ENTRANCE_PRIVATE && activity.getEntrance() != PictureViewActivity.ENTRANCE_FOLDER) {
				if (!fromOtherSource) {
					mLastPosition = getPosition();
					releaseData();
					Intent intent = new Intent(activity, GalleryActivity.class);
					activity.startActivityForResult(intent, 257);
				} else {
					Intent intent = new Intent(activity, GalleryActivity.class);
					activity.startActivity(intent);
				}
				
				ProStatistics.logCustomEvent("custom_click_gallery_bt");
			} else {
				if (Build.VERSION.SDK_INT >= 21) {
					activity.finishAfterTransition();
				} else {
					activity.finish();
				}
			}
		} else if (id == R.id.u1) { // Goes to camera
			Intent intent = new Intent(activity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.gallery_camera_in, R.anim.gallery_camera_out);
			
			ProStatistics.logCustomEvent("custom_click_p_gmain");
		} 
		
		else if (id == R.id.u2) {	// More
			// A second tap while the menu is open closes it instead of opening it again.
			ProStatistics.logCustomEvent("custom_cli_preview_more");
			if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
				dismissMoreMenu();
			} else {
				synchronized (dataLock) {
					if (bitmapList == null || bitmapList.size() == 0) {
						setEmptyGalleryViewVisibility(true);
						return;
					}
					
					int index = pager.getCurrentItem();
					BitmapBean bitmapBean = bitmapList.get(index);
					showMoreMenu(bitmapBean);
				}
			}
		} else if (id == R.id.a6z) {	// Converts to GIF
			
			dismissMoreMenu();
			convertToGif();
			
		} else if (id == R.id.a1j) { // No AD
			ProStatistics.logCustomEvent("custom_cli_no_ad");
			// Created lazily and kept, so handleActivityResult can route the subscription result
			// back to it.
			if (vipHelper == null) {
				vipHelper = new SVipDialog(activity);
			}
			vipHelper.showSubscription(3);
		} else if (id == R.id.a1u || id == R.id.a1t) {
			if (activity.getIsViewAndShare()) {
			
				// In view-and-share mode, the top edit button and the share bar both open this
				// exit dialog.
				if (exitDialog == null) {
			        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			        builder.setTitle(R.string.hx);
			        builder.setMessage(R.string.hw);
			        
			        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
			            		dialog.dismiss();
			            	}
						}
					});
			        // Every dismissal reaches this listener, so closing the dialog by OK, back or
			        // any other route runs the install check and finishes the activity.
			        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							AppInstallChecker.check(activity);
							activity.finishWithNothing();
						}
					});
			        exitDialog = builder.create();
			        exitDialog.setCancelable(true);
			        exitDialog.setCanceledOnTouchOutside(false);
			        exitDialog.show();
				} else {
					exitDialog.show();
				}
			}
		
		}
	}

    
    /**
     * Confirm dialog for moving the current item into private storage (true) or out of it (false).
     * It is built once and reused; on reuse only the message is refreshed before showing.
     */
    private void showDeleteDialog(boolean isPrivateImage) {
    	if (moveConfirmDialog == null) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	builder.setTitle(R.string.qa);
			builder.setMessage(isPrivateImage ? R.string.kz : R.string.kw);
			
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					moveConfirmDialog.dismiss();
					
				}
			});
			builder.setPositiveButton(R.string.ed, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The move runs through deleteCurrent, which reads the current page itself,
					// and the dialog closes right after starting it.
					deleteCurrent(isPrivateImage);
					moveConfirmDialog.dismiss();
				}
			});
			moveConfirmDialog = builder.create();
			moveConfirmDialog.setCancelable(true);
			moveConfirmDialog.setCanceledOnTouchOutside(false);
			moveConfirmDialog.show();
		} else {
			moveConfirmDialog.setMessage(getResources().getString(isPrivateImage ? R.string.kz : R.string.kw));
			moveConfirmDialog.show();
		}
    }
    
    /**
     * Moves the current item into private storage (true) or out of it (false) on the thread pool,
     * then removes it from the list on success. A horizontal dialog with maximum 1 covers the
     * operation until the encryption listener reports.
     */
    private void deleteCurrent(final boolean isFromPrivate) {
    	synchronized (dataLock) {
    		if (bitmapList == null || bitmapList.size() == 0) {
    			setEmptyGalleryViewVisibility(true);
    			return;
    		}
    		
    		// Index and bean are captured under the lock now; the background work and the result
    		// handling use these values, not whatever page is visible when the work ends.
    		final int currentIndex = pager.getCurrentItem();
        	final BitmapBean currentBean = bitmapList.get(currentIndex);
        	new AsyncTask<Void, Integer, Void>() {
        		int progress;
        		
        		@Override
        		protected void onProgressUpdate(Integer... values) {
        			if (!activity.isFinishing() && bitmapList != null) {
	        			progress += values[0];
	        			copyProgressDialog.setProgress(progress);
	        			if (progress >=1 ) {
	        				boolean success = values[1] == 1;
	            			dismissCopyProgress();
	            			
	            			if (success) {
		        				// Removes from list
		                		if (activity.getEntrance() == PictureViewActivity.ENTRANCE_PRIVATE) {
		                			// The refresh code depends on entrance: 5 for private and
		                			// gallery, 2 for folder, and none for other entrances.
		                			activity.setIsNeedRefresh(5);
			    				} else if (activity.getEntrance() == PictureViewActivity.ENTRANCE_GALLERY) {
		                			activity.setIsNeedRefresh(5);
		                		} else if (activity.getEntrance() == PictureViewActivity.ENTRANCE_FOLDER) {
		                			activity.setIsNeedRefresh(2);
		                		}
		                		
		                		bitmapList.remove(currentIndex);
		                		// Removing an item before the ad slot pulls the slot down by one;
		                		// example: ad at 4, item 2 removed, ad now at 3.
		                		if (adType != 0 && currentIndex < adPosition) {
		                			adPosition--;
		                		}
		                		pagerAdapter.notifyDataSetChanged();
		                		if (bitmapList.size() == 0) {
		                			if (!fromOtherSource) {
		                				setEmptyGalleryViewVisibility(true);
		                			} else {
		                				activity.finish();
		                			}
		                			return;
		                		}
		                		// Re-attaching the adapter rebuilds the pages, since every index
		                		// after the removed one has shifted.
		                		pager.setAdapter(pagerAdapter);
		                		int position = currentIndex;
		                		// Clamped when the last item was removed; example: 5 items, index
		                		// 4 removed, 4 remain, so index 3 is shown.
		                		if (currentIndex > bitmapList.size() - 1) {
		                			position = bitmapList.size() - 1;
		    	                }
		                		pager.setCurrentItem(position, true);
		                		onPageShown(position);
		                		
		                		Toast.makeText(activity, isFromPrivate ? R.string.l1 : R.string.ky, Toast.LENGTH_SHORT).show();
	            			} else {
	            				Toast.makeText(activity, isFromPrivate ? R.string.l0 : R.string.kx, Toast.LENGTH_SHORT).show();
	            			}
	            			
	        			}
        			
        			super.onProgressUpdate(values);
        		}
        		}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showCopyProgress(activity.getString(isFromPrivate ? R.string.f0 : R.string.ez), 1, false, true);
					progress = 0;
				}
        		
				@Override
				protected Void doInBackground(Void... params) {
					// true encrypts the public item into private storage, false decrypts the
					// private item back out.
					if (isFromPrivate) {
						if (MediaTypes.isVideo(currentBean.mType)) {	// Video
							// The encrypted video is named by the current millisecond time, with
							// the ZDYNAMIC_ prefix added when the source is a dynamic file.
							String name = System.currentTimeMillis() + "";
							if (FileUtils.isDynamicFile(currentBean.mPath)) {
								name = "ZDYNAMIC_" + name;
							}
							
							EncryptManager.encryptVideo(activity, currentBean.mUri, currentBean.mPath, name, new EncryptListener() {
								
								@Override
								public void onFinish(Uri oldUri, Uri newUri) {
									if (newUri == null) {
	                					publishProgress(1 , 0);
	                				} else {
	                					publishProgress(1 , 1);
	                				}
								}
							});
						} else {	// Image
							EncryptManager.encryptImage(activity, currentBean.mUri, currentBean.mPath, System.currentTimeMillis()+"", new EncryptListener() {
								
								@Override
								public void onFinish(Uri oldUri, Uri newUri) {
									if (newUri == null) {
	                					publishProgress(1 , 0);
	                				} else {
	                					publishProgress(1 , 1);
	                				}
								}
							});
						}
						
					} else {
						if (MediaTypes.isVideo(currentBean.mType)) {	// Video
							EncryptManager.decryptVideo(activity, currentBean.mUri, new EncryptListener() {
								
								@Override
								public void onFinish(Uri oldUri, Uri newUri) {
									if (newUri == null) {
	                					publishProgress(1 , 0, currentIndex);
	                				} else {
	                					publishProgress(1 , 1, currentIndex);
	                				}
								}
							});
						} else {	// Image
							EncryptManager.decryptImage(activity, currentBean.mUri, new EncryptListener() {
								
								@Override
								public void onFinish(Uri oldUri, Uri newUri) {
									if (newUri == null) {
	                					publishProgress(1 , 0, currentIndex);
	                				} else {
	                					publishProgress(1 , 1, currentIndex);
	                				}
								}
							});
						}
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
				}
				
				
        		
        	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
    	
	}
    
    /**
     * Confirm dialog for permanent deletion of the current item. Built once, then only the message
     * is refreshed; the positive button reads the current page when it is pressed, deletes the
     * media and updates the list and ad slot.
     */
    private void showConfirmDialog(boolean isImage, final boolean isFromPrivate) {
		if (deleteConfirmDialog == null) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    	builder.setTitle(R.string.jj);
			builder.setMessage(isImage ? R.string.jh : R.string.ji);
			
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteConfirmDialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.ed, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					synchronized (dataLock) {
						int position = pager.getCurrentItem();
						BitmapBean bitmapBean = bitmapList.get(position);
						boolean result;
						if (isFromPrivate) {
							// Private items go through deletePrivateMedia; public ones through
							// deleteMedia with both URI and path.
							result = ImageUtils.deletePrivateMedia(getContext(), bitmapBean.mUri, null, MediaTypes.isImage(bitmapBean.mType));
						} else {
							result = ImageUtils.deleteMedia(getContext(), bitmapBean.mUri, bitmapBean.mPath);
						}
						
						if (result) {
							// Updates list and slides view
							if (activity.getEntrance() == PictureViewActivity.ENTRANCE_PRIVATE || activity.getEntrance() == PictureViewActivity.ENTRANCE_FOLDER) {
								activity.setIsNeedRefresh(1);
				    		}  else if (activity.getEntrance() == PictureViewActivity.ENTRANCE_GALLERY) {
				    			activity.setIsNeedRefresh(4);
				    		}
							bitmapList.remove(position);
							// Removing an item before the ad slot pulls the slot down by one,
							// keeping adPosition on the placeholder.
							if (adType != 0 && position < adPosition) {
								adPosition--;
							}
							pagerAdapter.notifyDataSetChanged();
							if (bitmapList.size() == 0) {
								// Dismissed here because the early return skips the dismiss at the
								// end of the handler.
								deleteConfirmDialog.dismiss();
								if (!fromOtherSource) {
									setEmptyGalleryViewVisibility(true);
								} else {
									activity.finish();
								}
								
								return;
							}
							pager.setAdapter(pagerAdapter);
			    			// Clamped when the last item was deleted, so the pager shows the new
			    			// last item.
			    			if (position > bitmapList.size() - 1) {
			    				position = bitmapList.size() - 1;
			    			}
			    			pager.setCurrentItem(position, true);
			    			onPageShown(position);
			    			Toast.makeText(getContext(), R.string.ev, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getContext(), R.string.eu, Toast.LENGTH_SHORT).show();
						}
					}
					deleteConfirmDialog.dismiss();
				}
			});
			deleteConfirmDialog = builder.create();
			deleteConfirmDialog.setCancelable(true);
			deleteConfirmDialog.setCanceledOnTouchOutside(false);
			deleteConfirmDialog.show();
		} else {
			deleteConfirmDialog.setMessage(getResources().getString(isImage ? R.string.jh : R.string.ji));
			deleteConfirmDialog.show();
		}
    }
    
	/**
	 * Applies settings that may have changed while the host was stopped: ads turned off, the
	 * discount flag, and video playback on the current page.
	 */
	public void onStart() {
		
		// With ads now disabled, the placeholder is removed and adType reset; example: current 6,
		// ad at 3, removal makes the current index 5, then clamped to the new last index if
		// needed.
		if (!AdSwitch.isAdEnabled()) {
			if (adType != 0) {
				synchronized (dataLock) {
					adType = 0;
					// adPosition keeps its old value after adType is reset; the bounds check and
					// isAd check make sure only a real placeholder is removed.
					if (bitmapList != null && adPosition < bitmapList.size() && bitmapList.get(adPosition).isAd()) {
						int index = pager.getCurrentItem();
						bitmapList.remove(adPosition);
						if (bitmapList.size() == 0) {
							if (!fromOtherSource) {
								setEmptyGalleryViewVisibility(true);
							} else {
								activity.finish();
							}
							return;
						}
						pagerAdapter.notifyDataSetChanged();
						if (index > adPosition) {
							index--;
						}
						if (index > bitmapList.size() - 1) {
							index = bitmapList.size() - 1;
		                }
						pager.setCurrentItem(index, true);
						onPageShown(index);
					}
				}
			}
		} else if (ChargeConfig.getInstance().isDiscountEnabled()) {
			if (saleIcon == null) {
				saleIcon = new ImageView(activity);
				saleIcon.setScaleType(ImageView.ScaleType.CENTER);
				saleIcon.setImageDrawable(activity.getThemeDrawable(R.drawable.preview_sale_icon));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
	        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
	        	adContainer.addView(saleIcon, params);
			} else {
				if (saleIcon.getParent() == null) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        	params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		        	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		        	adContainer.addView(saleIcon, params);
				}
			}
		} else {
			if (saleIcon != null) {
				if (saleIcon.getParent() != null) {
					adContainer.removeView(saleIcon);
				}
			}
		}
		// Only the attached PlayImageView at the current item is restarted; neighbours stay
		// paused.
		int count = pager.getChildCount();
		for (int i = 0; i < count; i++) {
			View page = pager.getChildAt(i);
			if (page instanceof PlayImageView) {
				PlayImageView playImageView = (PlayImageView) page;
				if (playImageView.getPosition() == pager.getCurrentItem()) {
					playImageView.start();
				}
			}
		}
	}

	/**
	 * Stops every attached PlayImageView, current or not; onStart restarts only the current one.
	 */
	public void onStop() {
		int count = pager.getChildCount();
		for (int i = 0; i < count; i++) {
			View page = pager.getChildAt(i);
			if (page instanceof PlayImageView) {
				PlayImageView playImageView = (PlayImageView) page;
				playImageView.stop();
			}
		}
	}
	
	/**
	 * Tears down in order: stop location updates, release the subscription helper, detach the
	 * cache listener, drop pages and the list, release loaders and native ads, then clear the ad
	 * listener and AdStore.
	 */
	public void onDestroy() {
		if (vipHelper != null) {
			vipHelper.dismiss();
		}
		
		cameraHelper.stop();
		// Clearing the ready listener stops a pending cache-ready callback from starting a data
		// task after teardown.
		ImageCacheManager.getInstance().setReadyListener(null);
		synchronized (dataLock) {
			if (pager != null) {
				// Tiles are recycled while the pages are still attached; setAdapter(null)
				// afterwards removes the pages.
				recycleTiles();
				pager.setAdapter(null);
			}
			if (bitmapList != null) {
				bitmapList.clear();
				bitmapList = null;
			}
		}
		imageLoader.release();
		tileCache.clear();
		if (nativeContentAdWrapper != null) {
			nativeContentAdWrapper.destroy();
		}
		if (nativeAppInstallAdWrapper != null) {
			nativeAppInstallAdWrapper.destroy();
		}
		
		
		setAdListener(null);
		AdStore.clear();
	}
	
	/**
	 * Recycles tile memory for the TiledBitmapView pages currently attached to the pager; other
	 * page types are left alone.
	 */
	private void recycleTiles() {
		int count = pager.getChildCount();
		for (int i = 0; i < count; i++) {
			View page = pager.getChildAt(i);
			if (page == null) {
				continue;
			}
			if (page instanceof TiledBitmapView) {
				TiledBitmapView tiledView = (TiledBitmapView) page;
				tiledView.getImageView().recycle();
			}
		}
	}
	
	/**
	 * Loads the panel animations for the requested bar and direction at 200 ms. The top-bar ones
	 * are cached after the first load, the bottom-bar ones are reloaded on each call, and the
	 * badge animators are simply recreated.
	 */
	private void prepareAnimation(int type, boolean isShowing) {
		if (type == ANIM_TOP) {
			if (isSimpleLayout) {
				return;
			}
			
			if (isShowing) {
				if (topBarShowAnim == null) {
					topBarShowAnim = AnimationUtils.loadAnimation(activity, R.anim.bar_fade_in);
					topBarShowAnim.setDuration(200);
				}
			} else {
				if (topBarHideAnim == null) {
					topBarHideAnim = AnimationUtils.loadAnimation(activity, R.anim.bar_fade_out);
					topBarHideAnim.setDuration(200);
				}
			}
		} else if (type == ANIM_BOTTOM) {
			// Bottom animations are reloaded on every call, unlike the cached top ones.
			if (isShowing) {
				bottomBarShowAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
				bottomBarShowAnim.setDuration(200);
			} else {
				bottomBarHideAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
				bottomBarHideAnim.setDuration(200);
			}
		} else if (type == ANIM_BADGE) {
			if (isShowing) {
				badgeFadeInAnim = ObjectAnimator.ofFloat(typeBadge, "alpha", 0f, 1f);
			} else {
				badgeFadeOutAnim = ObjectAnimator.ofFloat(typeBadge, "alpha", 1f, 0f);
			}
		}
	}
	
	/**
	 * Shows the control panels with slide and fade animations when they are hidden; otherwise
	 * sends the hide message immediately so both paths share the hide code in handler.
	 */
	private void toggleControls() {
		if (isSimpleLayout) {
			if (bottomPanel.getVisibility() == GONE) {
				prepareAnimation(ANIM_BOTTOM, true);
    			bottomPanel.setVisibility(View.VISIBLE);
    			bottomPanel.startAnimation(bottomBarShowAnim);
    			
    			if (typeBadge.getVisibility() == View.VISIBLE) {
    				badgeFadeInAnim.start();
    			}
			} else {
				handler.removeMessages(MSG_HIDE_CONTROLS);
				handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
			}
		} else {
			// The full layout shows both bars only when both are hidden; if either one is visible,
			// the tap hides them.
			if (secondaryPanel.getVisibility() == GONE && bottomPanel.getVisibility() == GONE) {
				prepareAnimation(ANIM_TOP, true);
				secondaryPanel.setVisibility(View.VISIBLE);
				secondaryPanel.startAnimation(topBarShowAnim);
				
    			prepareAnimation(ANIM_BOTTOM, true);
    			bottomPanel.setVisibility(View.VISIBLE);
    			bottomPanel.startAnimation(bottomBarShowAnim);
    			
    			if (typeBadge.getVisibility() == View.VISIBLE) {
    				badgeFadeInAnim.start();
    			}
			} else {
				handler.removeMessages(MSG_HIDE_CONTROLS);
				handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
			}
		}
	}
	
	/**
	 * Host-driven toggle of the controls; an open tip view is hidden first and consumes the call.
	 */
	public void clickMenu() {
		if (tipView != null && tipView.getVisibility() == VISIBLE) {
			tipView.setVisibility(GONE);
		} else {
			toggleControls();
		}
	}
	
	/**
	 * Bound to the main looper, so messages sent from any thread update the views on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_HIDE_CONTROLS) {
				dismissMoreMenu();
				
				// The badge fades out with whichever bar hides, so it is not left visible over the
				// image without controls.
				if (!isSimpleLayout && secondaryPanel.getVisibility() == View.VISIBLE) {
					prepareAnimation(ANIM_TOP, false);
					secondaryPanel.setVisibility(GONE);
					secondaryPanel.startAnimation(topBarHideAnim);
					if (typeBadge.getVisibility() == View.VISIBLE) {
						badgeFadeOutAnim.start();
					}
				}
				if (bottomPanel.getVisibility() == View.VISIBLE) {
					prepareAnimation(ANIM_BOTTOM, false);
					bottomPanel.startAnimation(bottomBarHideAnim);
					bottomPanel.setVisibility(GONE);
					if (typeBadge.getVisibility() == View.VISIBLE) {
						badgeFadeOutAnim.start();
					}
				}
			} else if (msg.what == MSG_PROGRESS) {
				synchronized (dataLock) {
					if (bitmapList != null) {
						// The counter is clamped to the list size; example: arg1 8 with 6 items
						// shows "6/6", and an empty list shows "0/0".
						int currentCount = msg.arg1;
						if (currentCount > bitmapList.size()) {
							currentCount = bitmapList.size();
						}
						titleView.setText(currentCount + "/" + bitmapList.size());
					}
				}
			} else if (msg.what == MSG_TITLE) {
				// A null obj clears the title.
				String text = msg.obj == null ? null : msg.obj.toString();
				titleView.setText(text);
			}
			
			super.handleMessage(msg);
		}	
	};
	
	/**
	 * Refreshes everything that depends on the current page: the counter (arg1 = position + 1, so
	 * index 0 shows "1/N"), the button and badge states, and playback.
	 */
	private void onPageShown(int position) {
		Message msg = Message.obtain(handler, MSG_PROGRESS);
		msg.arg1 = position + 1;
		handler.sendMessage(msg);
		
		setOprationVisible(position);

		// Pauses every attached PlayImageView except the one at position, then starts that one;
		// pages not yet attached are started by instantiateItem.
		PlayImageView playView = null;
		int count = pager.getChildCount();
		for (int i = 0; i < count; i++) {
			View page = pager.getChildAt(i);
			if (page instanceof PlayImageView) {
				PlayImageView playImageView = (PlayImageView) page;
				if (playImageView.getPosition() != position) {
					playImageView.pause();
				} else {
					playView = playImageView;
				}
			}
		}
		
		if (playView != null) {
			playView.start();
		}
	}
	
	/**
	 * Sets button, badge and ad-container state for the bean at position, which must be a valid
	 * index. Ad pages dim and disable every action; media pages enable them, except edit for
	 * non-dynamic videos.
	 */
	private void setOprationVisible(int position) {
		synchronized (dataLock) {
			BitmapBean bitmapBean = bitmapList.get(position);
			// An AdMob banner in the simple layout hides the controls at once.
			if (bitmapBean.isAdmobAd() && isSimpleLayout) {
				handler.removeMessages(MSG_HIDE_CONTROLS);
				handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
			}
			// Ad pages show adContainer and dim every action to 0.6 alpha; both layout branches
			// apply the same states.
			if (bitmapBean.isAd()) {
				adContainer.setVisibility(View.VISIBLE);
				
				if (isSimpleLayout) {
					moveButton.setAlpha(0.6f);
					moveButton.setEnabled(false);
					shareButton.setAlpha(0.6f);
					shareButton.setEnabled(false);
					editButton.setAlpha(0.6f);
					editButton.setEnabled(false);
					deleteButton.setAlpha(0.6f);
					deleteButton.setEnabled(false);
				} else {
					moveButton.setAlpha(0.6f);
					moveButton.setEnabled(false);
					shareButton.setAlpha(0.6f);
					shareButton.setEnabled(false);
					editButton.setAlpha(0.6f);
					editButton.setEnabled(false);
					deleteButton.setAlpha(0.6f);
					deleteButton.setEnabled(false);
				}
				moreButton.setAlpha(0.6f);
				moreButton.setEnabled(false);
				
				typeBadge.setVisibility(GONE);
				
			} else {
				adContainer.setVisibility(View.GONE);
				
				if (isSimpleLayout) {
					moveButton.setAlpha(1f);
					moveButton.setEnabled(true);
					shareButton.setAlpha(1f);
					shareButton.setEnabled(true);
					// Edit stays disabled for videos that are not dynamic files, matching onClick,
					// which ignores edit for them.
					if (MediaTypes.isVideo(bitmapBean.mType) && !FileUtils.isDynamicFile(bitmapBean.mPath)) {
						editButton.setAlpha(0.6f);
						editButton.setEnabled(false);
					} else {
						editButton.setAlpha(1f);
						editButton.setEnabled(true);
					}
					deleteButton.setAlpha(1f);
					deleteButton.setEnabled(true);
				} else {
					moveButton.setAlpha(1f);
					moveButton.setEnabled(true);
					shareButton.setAlpha(1f);
					shareButton.setEnabled(true);
					if (MediaTypes.isVideo(bitmapBean.mType) && !FileUtils.isDynamicFile(bitmapBean.mPath)) {
						editButton.setAlpha(0.6f);
						editButton.setEnabled(false);
					} else {
						editButton.setAlpha(1f);
						editButton.setEnabled(true);
					}
					deleteButton.setAlpha(1f);
					deleteButton.setEnabled(true);
				}
				moreButton.setAlpha(1f);
				moreButton.setEnabled(true);
				if (MediaTypes.isGif(bitmapBean.mType)) {
					typeBadge.setImageResource(R.drawable.gif_sign_large);
					typeBadge.setVisibility(View.VISIBLE);
				} else if (MediaTypes.isVideo(bitmapBean.mType) && FileUtils.isDynamicFile(bitmapBean.mPath)) {
					typeBadge.setImageResource(R.drawable.dynamic_sign_large);
					typeBadge.setVisibility(View.VISIBLE);
					
					// The dynamic badge starts transparent while the bottom panel is hidden and
					// opaque while it is shown, so it matches the visible controls.
					if (bottomPanel.getVisibility() == View.GONE) {
						typeBadge.setAlpha(0f);
					} else {
						typeBadge.setAlpha(1f);
					}
					
					// The guide overlay is shown once: the flag is cleared before the overlay
					// appears.
					if (ShareRecorder.isShowDynamicGuide()) {
						ShareRecorder.setShowDynamicGuide(false);
						showOverlay();
					}
				} else {
					typeBadge.setVisibility(GONE);
				}
			}
		}
	}
	
	/**
	 * Inflates the two-step guide overlay on first use; ViewStub.inflate leaves it visible. Later
	 * calls find detailOverlay set and do nothing.
	 */
	private void showOverlay() {
		if (detailOverlay == null) {
    		detailOverlay = errorViewStub.inflate();
    		overlayPrimary = findViewById(R.id.a20);
    		overlaySecondary = findViewById(R.id.a21);
    		detailOverlay.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch down steps the overlay back: from the first step it hides, from the
					// second it returns to the first.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (overlayPrimary.getVisibility() == View.VISIBLE) {
							detailOverlay.setVisibility(View.GONE);
						} else {
							overlaySecondary.setVisibility(View.GONE);
							overlayPrimary.setVisibility(View.VISIBLE);
						}
						return true;
					} else {	
						// Other touch events are consumed while the overlay is visible, so the
						// pager beneath does not receive them.
						if (detailOverlay.getVisibility() == View.VISIBLE) {
							return true;
						}
					}
					return false;
				}
			});
    	}
	}
	
	/**
	 * Inserts a freshly saved item at index 0 and shows it; a null list means the data was
	 * released, so the activity finishes instead.
	 */
	public void addUri(Uri uri) {
		synchronized (dataLock) {
			if (bitmapList == null) {
				activity.finish();
				return;
			}
			BitmapBean bean = ImageUtils.getBitmapBean(getContext(), uri);
			if (bean != null) {
				// The ad slot moves down by one with the new first item; example: ad at 4 becomes
				// ad at 5.
				if (adType != 0) {
					adPosition += 1;
				}
				
				bitmapList.add(0, bean);
				pagerAdapter.notifyDataSetChanged();
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(0, true);
				onPageShown(0);
			}
		}
	}
	
	/**
	 * Returns a new list holding the same bean objects in the same order, or null when no list is
	 * loaded; editing a bean changes the viewer's bean too.
	 */
	public ArrayList<BitmapBean> getData() {
		synchronized (dataLock) {
			ArrayList<BitmapBean> copy = null;
			if (bitmapList != null) {
				int size = bitmapList.size();
				copy = new ArrayList<BitmapBean>(size);
				for (int i = 0; i < size; i++) {
					copy.add(bitmapList.get(i));
				}
			}
			return copy;
		}
	}
	
	/**
	 * Current pager index, or 0 before the pager exists.
	 */
	public int getPosition() {
		return pager != null ? pager.getCurrentItem() : 0;
	}
	
	/**
	 * Restores a list from the caller together with its ad state. Placeholders of types 3, 4 and 5
	 * are dropped and a fresh ad request starts; types 1 and 2 stay in place at adPosition.
	 */
	public void setData(ArrayList<BitmapBean> data, int position, int hasAd, int adPosition) {
		synchronized (dataLock) {
			bitmapList = data;
			if (bitmapList == null || bitmapList.size() == 0) {
				setEmptyGalleryViewVisibility(true);
				return;
			} else {
				this.adType = hasAd;
				this.adPosition = adPosition;
				// Example: hasAd 4, adPosition 2, 6 items with a native content bean at 2; the
				// bean is removed, 5 items remain, adType and adPosition reset to 0, and ads are
				// requested again.
				if (hasAd == 3
						|| hasAd == 4 || hasAd == 5) {
					
					if (bitmapList.size() > this.adPosition) {
						BitmapBean bbean = bitmapList.get(this.adPosition);
						if (bbean.isNativeContentAd() || bbean.isNativeAppInstallAd()) {
							bitmapList.remove(this.adPosition);
						}
					}
					this.adType = 0;
					this.adPosition = 0;
					if (bitmapList.size() == 0) {
						setEmptyGalleryViewVisibility(true);
						return ;
					}
					loadAdsForPosition();
				}
				setEmptyGalleryViewVisibility(false);
				// Clamped to the last index; paging is re-enabled since the no-data constructor
				// disabled it.
				int index = Math.min(bitmapList.size() - 1, position);
				pager.setPagingEnabled(true);
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(index);
				onPageShown(index);
			}
		}
	}
	
	/**
	 * Shows a list from an external source: sets fromOtherSource, opens at index 0 and titles the
	 * view with the first item's file name. A null or empty list, or a first bean without a path,
	 * finishes the activity.
	 */
	public void setData(ArrayList<BitmapBean> data) {
		synchronized (dataLock) {
			fromOtherSource = true;
			bitmapList = data;
			if (bitmapList == null || bitmapList.size() == 0) {
				activity.finish();
			} else {
				setEmptyGalleryViewVisibility(false);
				pager.setPagingEnabled(true);
				pager.setAdapter(pagerAdapter);
				pager.setCurrentItem(0);
				
				BitmapBean bean = bitmapList.get(0);
				if (bean != null && bean.mPath != null) {
					// The title is the text after the last separator; example: "dir/a.jpg" gives
					// "a.jpg", and a path without a separator is used whole.
					int index = bean.mPath.lastIndexOf(File.separator);
					String title;
					if (index == -1) {
						title = bean.mPath;
					} else {
						title = bean.mPath.substring(index + 1, bean.mPath.length());
					}
					Message msg = Message.obtain(handler, MSG_TITLE, title);
					handler.sendMessage(msg);
				} else {
					activity.finish();
				}
			}
		}
	}
	
	public void dealActionViewActivityResult() {
	}
	
	/**
	 * Frees pages, tiles and loader memory but keeps the list object, which is cleared rather than
	 * nulled; called before starting the gallery for a result.
	 */
	private void releaseData() {
		synchronized (dataLock) {
			if (pager != null) {
				recycleTiles();
				pager.setAdapter(null);
			}
			if (bitmapList != null) {
				bitmapList.clear();
			}
		}
		imageLoader.release();
		tileCache.clear();
	}
	
	/**
	 * Set by setData(data); it selects edit code 258, makes an emptied list finish the activity,
	 * and skips releaseData when leaving for the gallery.
	 */
	private boolean fromOtherSource = false;
	/**
	 * Starts the device data task right away unless ImageCacheManager is still loading; in that
	 * case it registers a ready listener that starts the task on the UI thread and shows the
	 * loading spinner meanwhile. The manager's monitor is held across the check and the
	 * registration.
	 */
	public void gettingData(final int itemPosition, final boolean getDrag) {
		imageLoader = new PlainImageLoader();
		synchronized (ImageCacheManager.getInstance()) {
			if (!ImageCacheManager.getInstance().isLoading()) {
				getGettingDataTask(itemPosition, getDrag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{CameraFeatures.getSavePath()});
			} else {
				ImageCacheManager.getInstance().setReadyListener(new ImageCacheManager.ReadyListener() {
					
					@Override
					public void onReady() {
						// A finishing activity skips the late load.
						if (!activity.isFinishing()) {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									getGettingDataTask(itemPosition, getDrag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{CameraFeatures.getSavePath()});
								}
							});
						}
					}
				});
				
				showProgressDialog();
			}
		}
	}
	
	/**
	 * Creates the empty-state view on first use: the stub is inflated if still present, otherwise
	 * the already-inflated view is found by id. Its button opens the camera activity.
	 */
	private View getEmptyGalleryView() {
		if (emptyGalleryView == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.tt);
			if (viewStub != null) {
				emptyGalleryView = viewStub.inflate();
			} else {
				emptyGalleryView = findViewById(R.id.tu);
			}
			
			if (emptyGalleryView != null) {
				TextView title = (TextView) emptyGalleryView.findViewById(R.id.qz);
				TextView desc = (TextView) emptyGalleryView.findViewById(R.id.r0);
				View imageButton = emptyGalleryView.findViewById(R.id.r1);
				title.setText(R.string.h3);
				desc.setText(R.string.h2);
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						activity.startActivity(intent);
						ProStatistics.logCustomEvent("custom_click_n_gmain");
					}
				});
			}
		}
		return emptyGalleryView;
	}
	
	/**
	 * true dims and disables every action, clears the title and shows the empty view; false
	 * re-enables the actions and hides the view only if the empty view was ever created.
	 */
	private void setEmptyGalleryViewVisibility(boolean visibility) {
		if (visibility) {
			if (isSimpleLayout) {
				moveButton.setAlpha(0.6f);
				moveButton.setEnabled(false);
				shareButton.setAlpha(0.6f);
				shareButton.setEnabled(false);
				editButton.setAlpha(0.6f);
				editButton.setEnabled(false);
				deleteButton.setAlpha(0.6f);
				deleteButton.setEnabled(false);
			} else {
				moveButton.setAlpha(0.6f);
				moveButton.setEnabled(false);
				shareButton.setAlpha(0.6f);
				shareButton.setEnabled(false);
				editButton.setAlpha(0.6f);
				editButton.setEnabled(false);
				deleteButton.setAlpha(0.6f);
				deleteButton.setEnabled(false);
			}
			titleView.setText(null);
			moreButton.setEnabled(false);
			moreButton.setAlpha(0.6f);
			getEmptyGalleryView().setVisibility(View.VISIBLE);
		} else {
			// When the empty view never existed, the buttons keep whatever state
			// setOprationVisible gave them.
			if (emptyGalleryView != null) {

				if (isSimpleLayout) {
					moveButton.setAlpha(1f);
					moveButton.setEnabled(true);
					shareButton.setAlpha(1f);
					shareButton.setEnabled(true);
					editButton.setAlpha(1f);
					editButton.setEnabled(true);
					deleteButton.setAlpha(1f);
					deleteButton.setEnabled(true);
				} else {
					moveButton.setAlpha(1f);
					moveButton.setEnabled(true);
					shareButton.setAlpha(1f);
					shareButton.setEnabled(true);
					editButton.setAlpha(1f);
					editButton.setEnabled(true);
					deleteButton.setAlpha(1f);
					deleteButton.setEnabled(true);
				}
				moreButton.setEnabled(true);
				moreButton.setAlpha(1f);
				emptyGalleryView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Kind of ad placeholder in bitmapList: 0 none, 1 Facebook native, 2 AdMob banner, 4 native
	 * content, 5 native app install; setData also treats 3 as a type to drop.
	 */
	private int adType = 0;
	/**
	 * List index of the ad placeholder while adType is not 0; list edits before this index shift
	 * it.
	 */
	private int adPosition = 0;
	
	public int getHasAd() {
		return adType;
	}
	
	public int getAdPosition() {
		return adPosition;
	}

	/**
	 * Re-inserts an ad of the recorded type at the recorded slot; type 0 and a finishing activity
	 * do nothing.
	 */
	public void addAd() {
		if (!activity.isFinishing()) {
			if (adType == 1) {
				addFacebookAd(adPosition);
			} else if (adType == 2) {
				addAdmobAd(adPosition);
			} else if (adType == 4) {
				addNativeContentAd(adPosition);
			} else if (adType == 5) {
				addNativeAppInstallAd(adPosition);
			}
		}
	}
	
	/**
	 * Inserts a Facebook placeholder right after an anchor item if a loaded native ad is stored;
	 * otherwise it resets the ad state. position 0 or less anchors on the current item, a larger
	 * position anchors on position - 1, so the ad lands at position.
	 */
	public void addFacebookAd(int position) {
		synchronized (dataLock) {
			if (pager == null || bitmapList == null || activity == null) {
				adType = 0;
				adPosition = 0;
				return;
			}
			
			if (bitmapList.size() > 0) {
				int index = 0;
				// Example: current item 2 and position 0 put the ad at 3; position 7 with 5 items
				// clamps the anchor to 4 and puts the ad at 5, the end.
				if (position <= 0) {
					index = pager.getCurrentItem();
				} else {
					index = position - 1;
				}
				
				if (bitmapList.size() <= index) {
					index = bitmapList.size() - 1;
				}
				
				if (AdStore.getNativeAd() != null && AdStore.getNativeAd().getNativeAd() != null) {
					boolean isAdLoaded = AdStore.getNativeAd().getNativeAd().isAdLoaded();
					if (isAdLoaded) {
						BitmapBean image = new BitmapBean();
						image.setIsFaceBookAd();
						
						adType = 1;
						adPosition = index + 1;
						bitmapList.add(adPosition, image);
						
						// Rebuilds only the page at the ad slot through getItemPosition, keeping
						// the other pages' views.
						pagerAdapter.setCurrentPosition(adPosition);
						// Refreshes the counter and buttons for the new list size; example: 10
						// items plus the ad with anchor 2 shows "3/11".
						onPageShown(index);
					} else {
						adType = 0;
						adPosition = 0;
					}
				} else {
					adType = 0;
					adPosition = 0;
				}
				
			} else {
				adType = 0;
				adPosition = 0;
			}
		}
	}
	
	/**
	 * Same placement rules as addFacebookAd, but it needs a stored AdMob banner view and records
	 * type 2.
	 */
	public void addAdmobAd(int position) {
		synchronized (dataLock) {
			if (pager == null || bitmapList == null || activity == null) {
				adType = 0;
				adPosition = 0;
				return;
			}
			
			if (bitmapList.size() > 0) {
				int index = 0;
				if (position <= 0) {
					index = pager.getCurrentItem();
				} else {
					index = position - 1;
				}
				
				if (bitmapList.size() <= index) {
					index = bitmapList.size() - 1;
				}
				
				if (AdStore.getAdmobAd() != null && AdStore.getAdmobAd().getAdView() != null) {
					AdView adView = AdStore.getAdmobAd().getAdView();
					if (adView != null) {
						BitmapBean image = new BitmapBean();
						image.setIsAdmobAd();
						
						adType = 2;
						adPosition = index + 1;
						bitmapList.add(adPosition, image);
						
						pagerAdapter.setCurrentPosition(adPosition);
						onPageShown(index);
					} else {
						adType = 0;
						adPosition = 0;
					}
				} else {
					adType = 0;
					adPosition = 0;
				}
				
			} else {
				adType = 0;
				adPosition = 0;
			}
		}
	}
	
	/**
	 * Requests a new ad when AdStore says one is due; otherwise it places an already stored ad.
	 * adType is reset first, so the add methods start from a clean state.
	 */
	private void loadAdsForPosition() {
		adType = 0;
		
			if (AdStore.shouldRequestAd()) {
			adLoading = true;
			// The listener is installed only once; later requests reuse it, and onDestroy clears
			// it.
			if (getAdListener() == null) {
				setAdListener(new AdListener() {

					@Override
					public void onAdFailed() {
						adLoading = false;
					}

					@Override
					public void onAdLoaded() {
						if (activity != null && !activity.isFinishing()) {
							// A Facebook ad that was not yet shown or clicked takes priority, then
							// an AdMob banner in the same state, then the native content or
							// app-install holders; placement runs on the UI thread.
							if (AdStore.getNativeAd() != null
									&& AdStore.getNativeAd().getNativeAd() != null
									&& !AdStore.getNativeAd().isShown()
									&& !AdStore.getNativeAd().isClicked()) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										addFacebookAd(0);
									}
								});

							} else if (AdStore.getAdmobAd() != null
									&& AdStore.getAdmobAd().getAdView() != null
									&& !AdStore.getAdmobAd().isShown()
									&& !AdStore.getAdmobAd().isClicked()) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										addAdmobAd(0);
									}
								});

							} else {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (nativeContentAdWrapper != null) {
											addNativeContentAd(0);
										} else if (nativeAppInstallAdWrapper != null) {
											addNativeAppInstallAd(0);
										}
									}
								});
							}
						}

						// The in-flight flag is cleared after the placement is posted, so a later
						// page load may request again.
						adLoading = false;
					}
				});
			}

			AdManager.getInstance().loadAd(new AdRequest(adDataListener));
		} else {
			 // Without a new request, a loaded Facebook ad is placed first, otherwise a stored
			 // AdMob banner; native holders are not used on this path.
			 if (AdStore.getNativeAd() != null && AdStore.getNativeAd().getNativeAd() != null
						&& AdStore.getNativeAd().getNativeAd().isAdLoaded()) {
					addFacebookAd(0);
				} else if (AdStore.getAdmobAd() != null
						&& AdStore.getAdmobAd().getAdView() != null) {
					addAdmobAd(0);
				} 
		}
	}
	
	/**
	 * Same placement rules as addFacebookAd, but it needs the native content holder and records
	 * type 4.
	 */
	public void addNativeContentAd(int position) {
		synchronized (dataLock) {
			if (pager == null || bitmapList == null || activity == null) {
				adType = 0;
				adPosition = 0;
				return;
			}
			
			if (bitmapList.size() > 0) {
				int index = 0;
				if (position <= 0) {
					index = pager.getCurrentItem();
				} else {
					index = position - 1;
				}
				
				if (bitmapList.size() <= index) {
					index = bitmapList.size() - 1;
				}
				
				if (nativeContentAdWrapper != null && nativeContentAdWrapper.getAd() != null)  {
					BitmapBean image = new BitmapBean();
					image.setIsNativeContentAd();
					
					adType = 4;
					adPosition = index + 1;
					bitmapList.add(adPosition, image);
					
					pagerAdapter.setCurrentPosition(adPosition);
					onPageShown(index);
				} else {
					adType = 0;
					adPosition = 0;
				}
			} else {
				adType = 0;
				adPosition = 0;
			}
		}
	}
	
	/**
	 * Same placement rules as addFacebookAd, but it needs the native app-install holder and
	 * records type 5.
	 */
	public void addNativeAppInstallAd(int position) {
		synchronized (dataLock) {
			if (pager == null || bitmapList == null || activity == null) {
				adType = 0;
				adPosition = 0;
				return;
			}
			
			if (bitmapList.size() > 0) {
				int index = 0;
				if (position <= 0) {
					index = pager.getCurrentItem();
				} else {
					index = position - 1;
				}
				
				if (bitmapList.size() <= index) {
					index = bitmapList.size() - 1;
				}
				
				if (nativeAppInstallAdWrapper != null && nativeAppInstallAdWrapper.getAd() != null) {
					BitmapBean image = new BitmapBean();
					image.setIsNativeAppInstallAd();
					
					adType = 5;
					adPosition = index + 1;
					bitmapList.add(adPosition, image);
					
					pagerAdapter.setCurrentPosition(adPosition);
					onPageShown(index);
				} else {
					adType = 0;
					adPosition = 0;
				}
			} else {
				adType = 0;
				adPosition = 0;
			}
		}
	}
    
    /**
     * Marks the ad at adPosition as shown, so onAdLoaded later skips Facebook and AdMob ads
     * already displayed, then reports the impression to the ad SDK when a stored SDK wrapper
     * exists.
     */
    private void reportAdShown() {
		synchronized (dataLock) {
			BitmapBean bitmapBean = bitmapList.get(adPosition);
			if (bitmapBean.isFaceBookAd()) {
				NativeAdWrapper nativeAd = AdStore.getNativeAd();
				if (nativeAd != null) {
					nativeAd.setShown(true);
				}
			} else if (bitmapBean.isAdmobAd()) {
				AdmobAdWrapper admobAd = AdStore.getAdmobAd();
				if (admobAd != null) {
					admobAd.setShown(true);
				}
			} else if (bitmapBean.isNativeContentAd()) {
				if (nativeContentAdWrapper != null) {
					nativeContentAdWrapper.setShown(true);
				}
			} else if (bitmapBean.isNativeAppInstallAd()) {
				if (nativeAppInstallAdWrapper != null) {
					nativeAppInstallAdWrapper.setShown(true);
				}
			}
			// The SDK statistic needs the wrapper stored by adDataListener; without it only the
			// local shown flag is set.
			SdkAdSourceAdWrapper sdkAdSourceAdWrapper = AdStore.getSdkAdWrapper();
			BaseModuleDataItemBean data = AdStore.getModuleDataItemBean();
			if (sdkAdSourceAdWrapper == null || bitmapBean == null) {
				return;
			}
			AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), data,
					sdkAdSourceAdWrapper, null);
		}
	}
    
    /**
     * Converts an index counted without the ad into a list index; example: adPosition 3 maps 2 to
     * 2 and 3 to 4, and with adType 0 every index passes through.
     */
    private int adjustPosition(int position) {
		if (adType == 0) {
			return position;
		} else {
			return position >= adPosition ? position + 1 : position;
		}
	}
    
    /**
     * Receives ad SDK results and stores the ad object where the placement code looks for it:
     * Facebook and AdMob banners go to AdStore, and native content and app-install ads to this
     * view's holders. It then tells the AdListener, which places the ad on the UI thread.
     */
    private AdSdkManager.ILoadAdvertDataListener adDataListener = new AdSdkManager.ILoadAdvertDataListener() {

		@Override
		public void onAdInfoFinish(boolean success, AdModuleInfoBean moduleInfoBean) {
			if (moduleInfoBean != null) {
				// For the video-ad module only the module data and the first wrapper are stored;
				// no placeholder type is created from them here.
				if (AdModuleInfoBean.isCheetahVideoAd(moduleInfoBean.getModuleDataItemBean())) {
					// Cheetah Video Ad
					SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfoBean.getSdkAdSourceAdInfoBean();
					AdStore.setModuleDataItemBean(moduleInfoBean.getModuleDataItemBean());
					if (sdkAdSourceAdInfoBean != null) {
						List<SdkAdSourceAdWrapper> list = sdkAdSourceAdInfoBean.getAdViewList();
						if (list != null && list.size() > 0) {
							SdkAdSourceAdWrapper wrapper = list.get(0);
							AdStore.setSdkAdWrapper(wrapper);
						}
					}
				} else {
					// Ad type 2 carries an SDK ad object; the first wrapper's object decides which
					// store or holder receives it.
					if (moduleInfoBean.getAdType() == 2) {
						SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfoBean.getSdkAdSourceAdInfoBean();
						AdStore.setModuleDataItemBean(moduleInfoBean.getModuleDataItemBean());
						if (sdkAdSourceAdInfoBean != null && sdkAdSourceAdInfoBean.getAdViewList() != null && !sdkAdSourceAdInfoBean.getAdViewList().isEmpty()) {
							SdkAdSourceAdWrapper adWrapper = sdkAdSourceAdInfoBean.getAdViewList().get(0);
							AdStore.setSdkAdWrapper(adWrapper);
							Object obj = AdStore.getSdkAdWrapper().getAdObject();
							if (obj instanceof NativeAd) {
								
								if (DebugLog.isEnabled()) {
									DebugLog.debug(PictureViewActivity.class.getSimpleName(), "PREVIEW Native广告位FB广告加载成功");
								}
								
								NativeAd native_ad = (NativeAd) obj;
								if (native_ad != null) {
									NativeAdWrapper wrapper = new NativeAdWrapper(native_ad);
									AdStore.setNativeAd(wrapper);
								}
							} else if (obj instanceof AdView) {
								if (DebugLog.isEnabled()) {
									DebugLog.debug(ImagePreviewView.class.getSimpleName(), "PREVIEW Native广告位Admob Native广告加载成功");
								}
								
								AdView adView = (AdView) obj;
								if (adView != null) {
									AdmobAdWrapper wrapper = new AdmobAdWrapper(adView);
									AdStore.setAdmobAd(wrapper);
								}
							} else if (obj instanceof NativeContentAd) {
								if (DebugLog.isEnabled()) {
									DebugLog.debug(ImagePreviewView.class.getSimpleName(), "PREVIEW Native广告位NativeContentAd广告加载成功");
								}
								
								NativeContentAd adView = (NativeContentAd) obj;
								nativeContentAdWrapper = new AdmobContentAdHolder(adView);
							} else if (obj instanceof NativeAppInstallAd) {
								if (DebugLog.isEnabled()) {
									DebugLog.debug(ImagePreviewView.class.getSimpleName(), "PREVIEW Native广告位NativeAppInstallAd广告加载成功");
								}
								
								NativeAppInstallAd adView = (NativeAppInstallAd) obj;
								nativeAppInstallAdWrapper = new AdmobInstallAdHolder(adView);
							}
						}
					}
				}
				
				// The listener is notified whenever module info arrived, even if no usable ad
				// object was found; onAdLoaded then finds nothing to place.
				if (getAdListener() != null) {
					getAdListener().onAdLoaded();
				}
			}
		}

		@Override
		public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {
		}

		@Override
		public void onAdFail(int statusCode) {
			// Failure only clears the in-flight flag through the listener; no placeholder is
			// touched.
			if (getAdListener() != null) {
	    		getAdListener().onAdFailed();
	    	}
		}

		@Override
		public void onAdShowed(Object object) {
		}

		@Override
		public void onAdClicked(Object object) {
			// A click is reported only when both the stored wrapper and module data exist.
			SdkAdSourceAdWrapper sdkAdSourceAdWrapper = AdStore.getSdkAdWrapper();
			BaseModuleDataItemBean data = AdStore.getModuleDataItemBean();
			if (sdkAdSourceAdWrapper == null || data == null) {
				return;
			}
			
			AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(),
					data, sdkAdSourceAdWrapper, null);
			
		}

		@Override
		public void onAdClosed(Object object) {
			
		}
    	
    };
    
    /**
     * Reconfigures and shows the shared horizontal dialog; it is dismissed first so a dialog still
     * showing is reset, and progress restarts at 0.
     */
    private void showCopyProgress(String title, int maxProgress, boolean isCancelable, boolean isPrivate) {
		if (copyProgressDialog == null) {
			copyProgressDialog = new ProgressDialog(activity, 3);
			copyProgressDialog.setCanceledOnTouchOutside(false);
			copyProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		
		dismissCopyProgress();
		// "%1d/%2d" shows progress like "0/1"; a null format hides the number text.
		copyProgressDialog.setProgressNumberFormat(isPrivate ? "%1d/%2d" : null);
		copyProgressDialog.setCancelable(isCancelable);
		copyProgressDialog.setTitle(title);
		copyProgressDialog.setMax(maxProgress);
		copyProgressDialog.show();
		copyProgressDialog.setProgress(0);
	}
    
    /**
     * Dismiss failures, for example when the window is already gone, are logged and swallowed.
     */
    private void dismissCopyProgress() {
    	try {
    		if (copyProgressDialog != null && copyProgressDialog.isShowing())
    		{
    			copyProgressDialog.dismiss();
    		}
    	} catch (Throwable e) {
    		DebugLog.error("ImagePreviewView", "", e);
    	}
	}
    
    /**
     * Same setup as showCopyProgress for the GIF dialog; convertToGif uses a maximum of 100, so
     * the numbers read as a percentage such as "46/100".
     */
    private void showConvertProgress(String title, int maxProgress, boolean isCancelable, boolean isPrivate) {
		if (convertProgressDialog == null) {
			convertProgressDialog = new ProgressDialog(activity, 3);
			convertProgressDialog.setCanceledOnTouchOutside(false);
			convertProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		
		dismissConvertProgress();
		convertProgressDialog.setProgressNumberFormat(isPrivate ? "%1d/%2d" : null);
		convertProgressDialog.setCancelable(isCancelable);
		convertProgressDialog.setTitle(title);
		convertProgressDialog.setMax(maxProgress);
		convertProgressDialog.show();
		convertProgressDialog.setProgress(0);
	}
    
    /**
     * Skips the dismiss while the activity is finishing, and logs any exception instead of
     * throwing it.
     */
    private void dismissConvertProgress() {
    	try {
    		if (convertProgressDialog != null && convertProgressDialog.isShowing()) {
    			if (!activity.isFinishing()) {
    				convertProgressDialog.dismiss();
    			}
    		}
    	} catch (Throwable e) {
    		DebugLog.error("ImagePreviewView", "", e);
    	}
	}
    
    /**
     * Applies the primary colour to both bars; topPanel is null with the simple layout and is
     * skipped.
     */
    @Override
    public void doColorUIChange(int primaryColor, int emphasisColor) {
    	if (topPanel != null) {
    		topPanel.setBackgroundColor(primaryColor);
    	}
    	if (bottomPanel != null) {
    		bottomPanel.setBackgroundColor(primaryColor);
    	}
	}
    
    /**
     * Reapplies theme icons and backgrounds. Gallery and camera buttons are themed only when
     * visible, which is why setClickListeners must run first; the full layout also themes
     * topPanel, which the simple layout lacks.
     */
    public void doThemeChanged(int primaryColor, int emphasisColor) {
    	backButton.setImageDrawable(activity.getThemeDrawable(R.drawable.top_panel_back));
    	backButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
    	noAdButton.setImageDrawable(activity.getThemeDrawable(R.drawable.preview_no_ad_icon));
    	noAdButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
    	titleView.setTextColor(activity.getThemeColor(R.color.top_panel_title_color, R.color.default_color));
    	if (galleryButton.getVisibility() == View.VISIBLE) {
	    	galleryButton.setImageDrawable(activity.getThemeDrawable(R.drawable.gallery_icon));
	    	galleryButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
    	}
    	if (photoButton.getVisibility() == View.VISIBLE) {
	    	photoButton.setImageDrawable(activity.getThemeDrawable(R.drawable.photo_icon));
	    	photoButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
    	}
    	if (saleIcon != null) {
    		saleIcon.setImageDrawable(activity.getThemeDrawable(R.drawable.preview_sale_icon));
    	}
    	moreButton.setImageDrawable(activity.getThemeDrawable(R.drawable.gallery_more));
    	moreButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        
    	// The move button shows the move-out icon for private lists and the private entrance, and
    	// the move-in icon otherwise.
    	if (activity.getEntrance() == PictureViewActivity.ENTRANCE_PRIVATE || mIsPrivate) {
	    	moveButton.setImageDrawable(activity.getThemeDrawable(R.drawable.move_out_private_icon));
    	} else {
    		moveButton.setImageDrawable(activity.getThemeDrawable(R.drawable.move_to_private_icon));
    	}
    	shareButton.setImageDrawable(activity.getThemeDrawable(R.drawable.share_icon));
    	editButton.setImageDrawable(activity.getThemeDrawable(R.drawable.edit_icon));
    	deleteButton.setImageDrawable(activity.getThemeDrawable(R.drawable.delete_icon));
    	bottomPanel.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));
    	pager.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_main_bg, R.drawable.main_bg_color));
    	
    	if (isSimpleLayout) {
	    	shareButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
	        editButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
	        moveButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
	        deleteButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
	        if (topEditButton.getVisibility() == View.VISIBLE) {
	        	topEditButton.setImageDrawable(activity.getThemeDrawable(R.drawable.edit_icon));
	        	topEditButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
	        }
    	} else {
    		topPanel.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_bg, R.drawable.primary_color));
    		
    		shareButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector, R.drawable.top_panel_button_bg_selector));
	        editButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector, R.drawable.top_panel_button_bg_selector));
	        moveButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector, R.drawable.top_panel_button_bg_selector));
	        deleteButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector, R.drawable.top_panel_button_bg_selector));
	        if (topEditButton.getVisibility() == View.VISIBLE) {
	        	topEditButton.setImageDrawable(activity.getThemeDrawable(R.drawable.edit_icon));
	        	topEditButton.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector, R.drawable.top_panel_button_bg_selector));
	        }
    	}
	}
    
	/**
	 * Shows the top-right more menu for the given bean. The dialog is built once and its y offset
	 * is taken from the more button at that time; on every call the four rows are rebound and
	 * filtered by what the bean supports.
	 */
	private void showMoreMenu(BitmapBean bitmapBean) {
		if (moreMenuDialog == null) {
			moreMenuDialog = new Dialog(activity, R.style.ls);
			moreMenuDialog.setCancelable(true);
			moreMenuDialog.setCanceledOnTouchOutside(true);
			moreMenuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					moreMenuDialog.dismiss();
				}
			});
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.gv, null);
			moreMenuDialog.getWindow().setContentView(contentView);
			WindowManager.LayoutParams attrs = moreMenuDialog.getWindow().getAttributes();
			attrs.width = LayoutParams.WRAP_CONTENT;
			attrs.height = LayoutParams.WRAP_CONTENT;
			attrs.format = PixelFormat.TRANSPARENT;
			attrs.alpha = 1.0f;
			attrs.dimAmount = 0.5f;
			// Top-right gravity with x 0 and y at the more button's top places the menu next to
			// that button.
			attrs.gravity = Gravity.TOP | Gravity.RIGHT;
			attrs.x = 0;
			attrs.y = moreButton.getTop();
			moreMenuDialog.getWindow().setAttributes(attrs);
			moreMenuDialog.show();
		} else {
			moreMenuDialog.show();
		}
		Window mWindow = moreMenuDialog.getWindow();
		View printView = mWindow.findViewById(R.id.a6w);
        View setasView = mWindow.findViewById(R.id.a6y);
        View InformationView = mWindow.findViewById(R.id.a70);
        View convertToGifView = mWindow.findViewById(R.id.a6z);
        printView.setOnClickListener(this);
        setasView.setOnClickListener(this);
        InformationView.setOnClickListener(this);
        convertToGifView.setOnClickListener(this);
        
        // Print needs print support, a still image and a loadable item; set-as needs any image,
        // GIF included; GIF conversion needs a dynamic video. Information is always listed.
        printView.setVisibility(FeatureUtils.isPrintSupported() && MediaTypes.isStillImage(bitmapBean.mType) && bitmapBean.mIsAble ? View.VISIBLE : View.GONE);
        setasView.setVisibility(MediaTypes.isImage(bitmapBean.mType) && bitmapBean.mIsAble ? View.VISIBLE : View.GONE);
        convertToGifView.setVisibility(MediaTypes.isVideo(bitmapBean.mType) && FileUtils.isDynamicFile(bitmapBean.mPath) && bitmapBean.mIsAble ? View.VISIBLE : View.GONE);
        
	}
	
	private void dismissMoreMenu() {
		if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
			moreMenuDialog.dismiss();
		}
	}
	
	/**
	 * Prints the current item when printing is supported and it is a loadable image; the decode
	 * and print run on a new thread.
	 */
	private void printPhoto() {
		if (FeatureUtils.isPrintSupported()) {
	        synchronized (dataLock) {
	        	if (bitmapList == null || bitmapList.size() == 0) {
					setEmptyGalleryViewVisibility(true);
					return;
				}
	        	
	        	int position = pager.getCurrentItem();
				final BitmapBean bitmapBean = bitmapList.get(position);
				boolean isAble = bitmapBean.mIsAble;
				boolean isImage = MediaTypes.isImage(bitmapBean.mType);
				if (isAble && isImage) {	 
					new Thread() {
						public void run() {
							super.run();
							printBitmap(bitmapBean, mIsPrivate);
						}
					}.start();
				}
				
	        }
		}
	}
	
	/**
	 * Decodes the full bitmap, through the private decoder when needed, and submits it as a 4 by 6
	 * inch print job; a failed decode submits nothing.
	 */
	private void printBitmap(BitmapBean bitmapBean, boolean isPrivate) {
		Bitmap bitmap;
		if (isPrivate) {
			bitmap = ImageUtils.decodePrivateBitmap(bitmapBean);
		} else {
			bitmap = ImageUtils.decodeBitmap(bitmapBean);
		}
		if (bitmap != null) {
			ImageAsset imageAsset = new ImageAsset(
					activity,
					bitmap,
					ImageAsset.MeasurementUnits.INCHES,
					4,
					6);
			ImagePrintItem printItem = new ImagePrintItem(ImagePrintItem.DEFAULT_SCALE_TYPE, imageAsset);
			PrintJobData printJobData = new PrintJobData(activity, printItem);
			printJobData.setJobName("Charm  Camera");
			PrintUtil.setPrintJobData(printJobData);
			PrintUtil.print(activity);
		}
	}
	
	/**
	 * Opens the system "attach data" chooser for the current image. Private images are decrypted
	 * to a file first; public ones use the URI, or a file URI built from the path. Launch errors,
	 * such as no app to handle the intent, are swallowed.
	 */
	private void attachToOtherApp() {
		
		synchronized (dataLock) {
			if (bitmapList == null || bitmapList.size() == 0) {
				setEmptyGalleryViewVisibility(true);
				return;
			}
			
			int position = pager.getCurrentItem();
			final BitmapBean bitmapBean = bitmapList.get(position);
			boolean isImage = MediaTypes.isImage(bitmapBean.mType);
			boolean isAble = bitmapBean.mIsAble;
			
			if (isImage && isAble) {
				if (mIsPrivate) {
					prepareFileForShare(bitmapBean.mUri, new FileCallback() {
						
						@Override
						public void onFileReady(File file) {
							if (file != null) {
								try {
						    		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						    		intent.addCategory(Intent.CATEGORY_DEFAULT);
						    		intent.setDataAndType(Uri.fromFile(file), "image/*");
						    		intent.putExtra("mimeType", "image/*");
						    		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.nf)));
						    	} catch (Throwable t) {}
							}
						}
					}, isImage);
					
				} else {
					// With neither a URI nor a path nothing is launched.
					if (bitmapBean.mUri != null || bitmapBean.mPath != null) {
			    	
				    	try {
				    		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				    		intent.addCategory(Intent.CATEGORY_DEFAULT);
				    		intent.setDataAndType(bitmapBean.mUri != null ? bitmapBean.mUri : Uri.fromFile(new File(bitmapBean.mPath)), "image/*");
				    		intent.putExtra("mimeType", "image/*");
				    		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.nf)));
				    	} catch (Throwable t) {}
					}
				}
			}
			
		}
	}
	
	/**
	 * Launcher promotion before set-as: both cancel and the negative button continue to
	 * attachToOtherApp, while the positive button opens the store listing without running set-as.
	 */
	private void showNextLauncherDialog() {
		LauncherAdDialog dialog = new LauncherAdDialog(activity);
    	dialog.setImage(R.drawable.next_launcher_ad);
    	dialog.setMessage(R.string.l8);
    	dialog.setNegativeButton(activity.getString(R.string.l6), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				attachToOtherApp();

				ProStatistics.logCustomEvent("custom_next_lc_ad_cancel");
			}
		});
    	
    	dialog.setPositiveButton(activity.getString(R.string.l7), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MarketLauncher.openMarket(activity,
						"market://details?id=com.gtp.nextlauncher.trial&referrer=utm_source%3DZCamera%26utm_medium%3DHyperlink%26utm_campaign%3DSetWallpaper",
						false);
				ProStatistics.logCustomEvent("custom_next_lc_ad_confirm");
			}
		});
    	
    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				attachToOtherApp();
			}
		});
        dialog.show();
        
        ProStatistics.logCustomEvent("custom_next_lc_ad_show");
	}
	
    /**
     * Converts the current dynamic video to a GIF and adds the result as a new first item. The
     * converter reports progress and the outcome through its callback; private lists encrypt the
     * GIF, public ones copy it to the gallery and insert it into MediaStore.
     */
    private void convertToGif() {
		synchronized (dataLock) {
					if (bitmapList == null || bitmapList.size() == 0) {
						setEmptyGalleryViewVisibility(true);
						return;
					}
					
					int position = pager.getCurrentItem();
					final BitmapBean bitmapBean = bitmapList.get(position);
					final boolean isPrivate = mIsPrivate;
					if (MediaTypes.isVideo(bitmapBean.mType) && FileUtils.isDynamicFile(bitmapBean.mPath)
							&& bitmapBean.mIsAble) {
						ProStatistics.logAction("lib_cli_conv_gif");
						try {
							GifConverter converter = new GifConverter(new File(bitmapBean.mPath), 
									FileUtils.getOutputFile(activity, 4), 
									new GifConverter.Callback() {
								
								@Override
								public void onFailed(final File file) {
									file.delete();
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if (file != null) {
												file.delete();
											}
											dismissConvertProgress();
											Toast.makeText(activity, R.string.rn, Toast.LENGTH_SHORT).show();
										}
									});
								}
								
								@Override
								public void onProgress(final float progress) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (convertProgressDialog != null) {
												// Progress arrives as a fraction and is rounded to a
												// percent; example: 0.456 becomes (int)(45.6 + 0.5)
												// = 46.
												convertProgressDialog.setProgress((int)(progress * 100f + 0.5f));
											}
										}
									});
								}
								
								@Override
								public void onSuccess(final File file) {
									// inJustDecodeBounds reads only the GIF's width, height and
									// MIME type without decoding pixels; these feed the encrypt
									// and MediaStore calls.
									final BitmapFactory.Options outOptions =new BitmapFactory.Options();
									outOptions.inSampleSize = 1;
									outOptions.inJustDecodeBounds = true;
									
									BitmapFactory.decodeFile(file.getAbsolutePath(), outOptions);
									// Private lists encrypt the GIF as a new private image; its
									// onFinish then refreshes the list and flags on the UI thread.
									if (isPrivate) {
										EncryptManager.encryptNewImage(activity, file.getAbsolutePath(), 
												String.valueOf(System.currentTimeMillis()), 
												FileUtils.getGifMimeType(), file.length(), 
												outOptions.outWidth, outOptions.outHeight, 0, 
												new EncryptListener() {
											
											@Override
											public void onFinish(Uri oldUri, final Uri newUri) {
												activity.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														dismissConvertProgress();
														addUri(newUri);
														if (activity.getEntrance() == PictureViewActivity.ENTRANCE_GALLERY) {
															activity.setIsNeedRefresh(4);
														} else if (activity.getEntrance() == PictureViewActivity.ENTRANCE_PRIVATE) {
															activity.setIsNeedRefresh(1);
														}
														Toast.makeText(activity, getResources()
																.getString(R.string.jf), 
																Toast.LENGTH_SHORT).show();
														ProStatistics.logAction("lib_save_conv_gif");
													}
												});
											}
										});
									} else {
										// The public path copies and inserts on its own thread; a
										// null copy or a null URI reports failure through
										// notifyGifSaveFailed.
										Thread insertThread = new Thread() {
											public void run() {
												super.run();
												File newFile = FileUtils.copyToGallery(activity, file, outOptions.outMimeType);
												if (newFile == null) {
													notifyGifSaveFailed();
													return;
												}
												final Uri uri = FileUtils.insertMediaStore(activity, 
														newFile.getName(), 
														outOptions.outMimeType, 
														System.currentTimeMillis(), 
														null, 
														0, 
														(int) newFile.length(), 
														newFile.getAbsolutePath(),
														outOptions.outWidth, 
														outOptions.outHeight);
												if (uri != null) {
													activity.runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															dismissConvertProgress();
													    	addUri(uri);
													    	if (activity.getEntrance() == PictureViewActivity.ENTRANCE_GALLERY) {
																activity.setIsNeedRefresh(4);
															} else if (activity.getEntrance() == PictureViewActivity.ENTRANCE_PRIVATE) {
																activity.setIsNeedRefresh(1);
															}
															Toast.makeText(activity, 
																	getResources().getString(R.string.jf), 
																	Toast.LENGTH_SHORT).show();
															ProStatistics.logAction("lib_save_conv_gif");
														}
													});
												} else {
													notifyGifSaveFailed();
												}
											};
										};
										insertThread.start();
									}
								}
							});
							// The dialog is shown after the converter exists but before it starts,
							// so the first progress callbacks find it.
							showConvertProgress(activity.getString(R.string.kh), 100, false, true);
			    			converter.start();
						} catch (Exception e) {
							DebugLog.error("ImagePreviewView", "", e);
							Toast.makeText(activity, R.string.rm, Toast.LENGTH_SHORT).show();
						}
					}
				}
	}

	/**
	 * Posts the failure toast and dismisses the dialog on the UI thread, because it is called from
	 * the insert thread.
	 */
	private void notifyGifSaveFailed() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissConvertProgress();
				Toast.makeText(activity, R.string.rn, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns true only when the subscription helper exists and consumes the result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return vipHelper == null ? false : vipHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Native ad holders filled by adDataListener and read when native placeholders are
	 * instantiated; onDestroy destroys them.
	 */
	private AdmobContentAdHolder nativeContentAdWrapper;
	private AdmobInstallAdHolder nativeAppInstallAdWrapper;
	
	/**
	 * Synchronized on this view rather than dataLock, so the SDK listener and the UI code read and
	 * write the listener consistently.
	 */
	public synchronized AdListener getAdListener() {
		return adCallback;
	}
	
	public synchronized void setAdListener(AdListener adCallback) {
		this.adCallback = adCallback;
	}
	private AdListener adCallback;
	
	/**
	 * Builds one page view per bean in bitmapList, chosen by ad kind and media type, and preloads
	 * neighbours in the swipe direction. Its page views expose setPosition, which getItemPosition
	 * uses for partial rebuilds.
	 */
	public class PreviewPagerAdapter extends PagerAdapter {
    	/**
    	 * -1 means the next data change rebuilds every page; any other value rebuilds only the
    	 * page at that index.
    	 */
    	private int currentPosition;
        private Context context;

        public PreviewPagerAdapter(Context mContext) {
            context = mContext;
            currentPosition = -1;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        /**
         * Calls super.notifyDataSetChanged directly so the override below does not reset
         * currentPosition to -1.
         */
        private void setCurrentPosition(int position) {
        	currentPosition = position;
        	super.notifyDataSetChanged();
        }
        
        /**
         * A plain data change resets to -1, which makes getItemPosition return POSITION_NONE for
         * every page, so all pages are rebuilt.
         */
        @Override
        public void notifyDataSetChanged() {
        	currentPosition = -1;
        	super.notifyDataSetChanged();
        }
        
        /**
         * With currentPosition 3, a PositionedAd page at position 3 returns POSITION_NONE and is
         * rebuilt from the bean now at index 3, while other pages, including non-PositionedAd
         * objects whose position stays POSITION_NONE, return POSITION_UNCHANGED.
         */
        @Override
		public int getItemPosition(Object object) {
        	if (currentPosition == -1) {
        		return POSITION_NONE;
        	}
        	
        	int position = POSITION_NONE;
        	if (object instanceof PositionedAd) {
        		PositionedAd ad = (PositionedAd) object;
        		position = ad.getPosition();
        	}
        	
        	return position != currentPosition ? POSITION_UNCHANGED : POSITION_NONE;
        }

        /**
         * Stops playback before removal, frees tile memory of tiled pages, then asks the recycler
         * to release tiled views away from the current item.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            if (v instanceof PlayImageView) {
            	PlayImageView playView = (PlayImageView) v;
    			playView.stop();
    		}
            container.removeView(v);
            if (v instanceof TiledBitmapView) {
            	((TiledBitmapView) v).recycle();
            }
            tileRecycler.recycleInvisible(container, pager.getCurrentItem());
        }

        /**
         * Creates the page for the bean at position under dataLock. The current page is added last
         * so it draws on top, and other pages go to index 0. Each branch also warms tiles ahead
         * and recycles distant tiled views.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
        	synchronized (dataLock) {

        		View v;
            	BitmapBean bitmapBean = bitmapList.get(position);
            	if (bitmapBean.isFaceBookAd()) {
            		// The int value of the placeholder bean's mId is passed unchanged to the ad
            		// view's show.
            		IPreviewAdView adView = new AdMediaView(context, isSimpleLayout);
            		adView.show((int) bitmapBean.mId);
            		if (pager.getCurrentItem() == position) {
            			container.addView(adView); 
                	} else {
                		container.addView(adView, 0);
                	}
            		adView.setOnClickListener(new OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
    							tipView.setVisibility(GONE);
    						} else {
    							toggleControls();
    						}
    					}
    				});
            		
            		
            		preloadTiles(position, pageForward, mIsPrivate);
            		adView.setPosition(position);
            		tileRecycler.recycleInvisible(container, pager.getCurrentItem());
            		v = adView;
            	} else if (bitmapBean.isAdmobAd()) {
            		
            		AdmobView adView = new AdmobView(context);
            		
            		RelativeLayout bannerContainer = new RelativeLayout(context);
            		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            		lParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            		
            		LayoutParams adParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            		adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            		
            		AdmobAdWrapper adWrapper = AdStore.getAdmobAd();
            		if (adWrapper != null) {
            			AdView bannerView = adWrapper.getAdView();
            			// The banner gets a fixed id because the close button is aligned to its
            			// right edge with ALIGN_RIGHT, which needs an id.
            			bannerView.setId(android.R.id.closeButton);
            			// The stored banner is reused between pages, and a view can have only one
            			// parent, so it is detached from any previous container first.
            			if (bannerView.getParent() != null) {
            				ViewGroup parent = ((ViewGroup) bannerView.getParent());
            				parent.removeView(bannerView);
            			}
            			
            			ImageView close = new ImageView(context);
            			close.setScaleType(ImageView.ScaleType.CENTER);
            			close.setImageResource(R.drawable.dialogs_btn_close);
            			LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            			closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            			closeParams.addRule(RelativeLayout.ALIGN_RIGHT, bannerView.getId());
            			bannerContainer.addView(bannerView, adParams);
            			bannerContainer.addView(close, closeParams);
            			
            			close.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The close button removes the current page from the list and
								// rebuilds the pager, clamping to the new last index; an emptied
								// list shows the empty view or finishes an external-source viewer.
								synchronized (dataLock) {
									int position = pager.getCurrentItem();
									bitmapList.remove(position);
									pagerAdapter.notifyDataSetChanged();
									if (bitmapList.size() == 0) {
				                		if (!fromOtherSource) {
				                			setEmptyGalleryViewVisibility(true);
				                		} else {
				                			activity.finish();
				                		}
				                		return;
				                	}
				                	pager.setAdapter(pagerAdapter);
				                	if (position > bitmapList.size() - 1) {
				                		position = bitmapList.size() - 1;
					                }
				                	pager.setCurrentItem(position, true);
				                    onPageShown(position);
								}
							}
						});
            		}
            		adView.addView(bannerContainer, lParams);
            		
            		if (pager.getCurrentItem() == position) {
            			container.addView(adView); 
                	} else {
                		container.addView(adView, 0);
                	}
            		adView.setOnClickListener(new OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
    							tipView.setVisibility(GONE);
    						} else {
    							toggleControls();
    						}
    					}
    				});
            		
            		
            		preloadTiles(position, pageForward, mIsPrivate);
            		adView.setPosition(position);
            		tileRecycler.recycleInvisible(container, pager.getCurrentItem());
            		v = adView;
            	} else if (bitmapBean.isNativeContentAd()) {
            		AdmobView admobView = null;
            		// Without a holder the page is an empty AdmobView, so the list still has a
            		// page at the ad slot.
            		if (nativeContentAdWrapper == null) {
            			admobView = new AdmobView(activity);
            			v = admobView;
            		} else {
            			admobView = AdmobViewFactory.getInstance().createAdView(nativeContentAdWrapper.getAd(), activity, isSimpleLayout);
            			v = admobView;
            		}
            		if (pager.getCurrentItem() == position) {
            			container.addView(v); 
                	} else {
                		container.addView(v, 0);
                	}
            		v.setOnClickListener(new OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
    							tipView.setVisibility(GONE);
    						} else {
    							toggleControls();
    						}
    					}
    				});
            		
            		preloadTiles(position, pageForward, mIsPrivate);
            		admobView.setPosition(position);
            		tileRecycler.recycleInvisible(container, pager.getCurrentItem());
            	} else if (bitmapBean.isNativeAppInstallAd()) {
            		AdmobView admobView = null;
            		if (nativeAppInstallAdWrapper == null) {
            			admobView = new AdmobView(activity);
            			v = admobView;
            		} else {
            			admobView = AdmobViewFactory.getInstance().createAdView(nativeAppInstallAdWrapper.getAd(), activity, isSimpleLayout);
            			v = admobView;
            		}
            		if (pager.getCurrentItem() == position) {
            			container.addView(v); 
                	} else {
                		container.addView(v, 0);
                	}
            		v.setOnClickListener(new OnClickListener() {
    					
    					@Override
    					public void onClick(View v) {
    						if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
    							tipView.setVisibility(GONE);
    						} else {
    							toggleControls();
    						}
    					}
    				});
            	
            		preloadTiles(position, pageForward, mIsPrivate);
            		admobView.setPosition(position);
            		tileRecycler.recycleInvisible(container, pager.getCurrentItem());
            	} else {
                    int type = bitmapBean.mType;
        			if (MediaTypes.isImage(type)) {	// Image
        				if (MediaTypes.isGif(type)) {	// GIF image
        					BitmapImageView imageView = new BitmapImageView(context);
        					
        					boolean result;
        					// Private GIFs load through the private loader; public ones load
        					// straight from the file path. Either returns whether the GIF could be
        					// shown.
        					if (mIsPrivate) {
        						result = ImageUtils.loadPrivateGif(imageView.getImageView(), bitmapBean.mPath);
        					} else {
        						result = imageView.getImageView().setImageFile(bitmapBean.mPath);
        					}
        					
        					
        					imageView.getImageView().setOnViewTapListener(new PhotoViewer.OnViewTapListener() {
        						
        						@Override
        						public void onViewTap(View view, float x, float y) {
        							if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
        							    tipView.setVisibility(GONE);
        								} else {
        									toggleControls();
        								}
        						}
    					});
        					
        					if (pager.getCurrentItem() == position) {
        		    			container.addView(imageView); 
        		        	} else {
        		        		container.addView(imageView, 0);
        		        	}
        					
        					// When the GIF fails to load, the bean is retyped as IMAGE and shown
        					// through the thumbnail and image loader, so later visits no longer
        					// take the GIF branch.
        					if (!result) {
            					bitmapBean.mType = MediaTypes.IMAGE;
            					bindThumbnail(imageView, bitmapBean);
            					
            					preloadItem(position, imageView, pageForward, mIsPrivate);
            				}
        					
            				preloadTiles(position, pageForward, mIsPrivate);
				           imageView.setPosition(position);
				           tileRecycler.recycleInvisible(container, pager.getCurrentItem());
        					
        					v = imageView;
        				} else if (MediaTypes.isStillImage(type)) {	// Still image
        					// Still images use tiled decoding from the shared cache; the thumbnail
        					// stays visible until decoding reports success.
        					TiledBitmapView tiledImageView = tileRecycler.obtainTiledView(activity);
			            	bindThumbnail(tiledImageView, bitmapBean);
            				tiledImageView.getImageView().setBitmapPath(bitmapBean.mPath, bitmapBean.mDegree, mIsPrivate, tileCache);
            				tiledImageView.getImageView().setOnViewTapListener(new TileImageView.OnViewTapListener() {
            					@Override
            					public void onViewTap(View view, float x, float y) {
            						if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                						tipView.setVisibility(GONE);
                					} else {
                						toggleControls();
                					}
            					}
            				});
            				// The listener receives the inner image view, so the TiledBitmapView
            				// is found as its parent; success hides the thumbnail layer, failure
            				// shows the broken-image state.
            				tiledImageView.getImageView().setDecodeListener(new TileImageView.DecodeListener() {
								
								@Override
								public void onDecodeFinished(View tiledImageView, boolean succeeded) {
									if (tiledImageView != null && tiledImageView.getParent() != null) {
										View parent = (View) tiledImageView.getParent();
										if (parent instanceof TiledBitmapView) {
											TiledBitmapView tiledBitmapView = (TiledBitmapView) parent;
											if (succeeded) {
												tiledBitmapView.setDisplayViewGone();
											} else {
												markAsBroken(tiledBitmapView);
											}
										}
									}
								}
							});
			            	if (pager.getCurrentItem() == position) {
			        			container.addView(tiledImageView); 
			            	} else {
			            		container.addView(tiledImageView, 0);
			            	}
				            preloadTiles(position, pageForward, mIsPrivate);
				           tiledImageView.setPosition(position);
				           tileRecycler.recycleInvisible(container, pager.getCurrentItem());
				    
            				v = tiledImageView;
        				} else {
        					// Images that are neither GIF nor still use a BitmapImageView filled
        					// by the image loader.
        					BitmapImageView imageView = new BitmapImageView(context);
            				
            				bindThumbnail(imageView, bitmapBean);
            				
            				imageView.getImageView().setOnViewTapListener(new PhotoViewer.OnViewTapListener() {
            					@Override
            					public void onViewTap(View view, float x, float y) {
            						if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            						    tipView.setVisibility(GONE);
            							} else {
            								toggleControls();
            							}
            					}
        					});
            				
            				if (pager.getCurrentItem() == position) {
            	    			container.addView(imageView); 
            	        	} else {
            	        		container.addView(imageView, 0);
            	        	}
            				
            	           preloadItem(position, imageView, pageForward, mIsPrivate);
            				preloadTiles(position, pageForward, mIsPrivate);
            				imageView.setPosition(position);
            				tileRecycler.recycleInvisible(container, pager.getCurrentItem());
            		
            				v = imageView;
        				}
        			} else {	// Video
        				// Dynamic videos play inline in a PlayImageView, started here only when it
        				// is the current page; onPageShown handles pages that become current
        				// later.
        				if (FileUtils.isDynamicFile(bitmapBean.mPath)) {	// Dynamic
            				final PlayImageView playView = new PlayImageView(context);
            				bindThumbnail(playView, bitmapBean);
            				playView.setVideoImageViewListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
	    						    tipView.setVisibility(GONE);
	    							} else {
	    								toggleControls();
	    							}
								}
							});
            				
            				playView.setup(container, bitmapBean, pager.getCurrentItem() == position);
            				preloadItem(position, playView, pageForward, mIsPrivate);
				            preloadTiles(position, pageForward, mIsPrivate);
				            
				            playView.setPosition(position);
	    					if (position == pager.getCurrentItem()) {
	    						playView.start();
	    					}
	    					tileRecycler.recycleInvisible(container, pager.getCurrentItem());
	    					
	    					v = playView;
            			} else {	// Static
            				VideoImageView videoView = new VideoImageView(context);
    						
            				bindThumbnail(videoView, bitmapBean);

    						// Static videos open the external player: private items by a file URI
    						// built from the path, public items by their content URI, read from
    						// the list when tapped.
    						videoView.setPlayVideoListener(new OnClickListener() {
	    						
	    						@Override
	    						public void onClick(View v) {
	    							if (mIsPrivate) {
	    								ImageUtils.playVideo(context, 
	    		        						Uri.fromFile(new File(bitmapList.get(position).mPath)));
	    							} else {
	    								ImageUtils.playVideo(context, 
	        	        						bitmapList.get(position).mUri);
	    							}
	    						}
	    					});
    						videoView.setVideoImageViewListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
	    						    tipView.setVisibility(GONE);
	    							} else {
	    								toggleControls();
	    							}
								}
							});
    						if (pager.getCurrentItem() == position) {
    			    			container.addView(videoView); 
    			        	} else {
    			        		container.addView(videoView, 0);
    			        	}
    						
    		    			
				            preloadItem(position, videoView, pageForward, mIsPrivate);
				            preloadTiles(position, pageForward, mIsPrivate);
				            
				            videoView.setPosition(position);
				            tileRecycler.recycleInvisible(container, pager.getCurrentItem());
    						
    						v = videoView;
            			}
        			}
            	}
            	return v;
        	}
        }

        /**
         * Page count under dataLock; 0 while no list is loaded.
         */
        @Override
        public int getCount() {
        	synchronized (dataLock) {
	            return bitmapList == null ? 0 : bitmapList.size();
        	}
        }

        /**
         * Loads the image for the page at position, then preloads up to three neighbours ahead in
         * the swipe direction. Ads, still images and GIFs are skipped, since they use their own
         * pages and loaders. Load callbacks record the size, or mark the bean unable on failure.
         */
        private void preloadItem(int position, View current, boolean pageForward, final boolean isPrivate) {
        	// Index 0 loads immediately and preloads no neighbours; other indices use the deferred
        	// load.
        	if (position == 0) {
        		BitmapBean bean = bitmapList.get(position);
        		if (!bean.isAd() && !MediaTypes.isStillImage(bean.mType) && !MediaTypes.isGif(bean.mType)) {
            		if (bean.mIsAble) {
            			imageLoader.loadImmediately(bean, current, new BitmapStatusListener() {
    						
    						@Override
    						public void onSizeLoaded(BitmapBean bean, int width, int height) {
    							synchronized (dataLock) {
    								bean.mWidth = width;
        							bean.mHeight = height;
    							}
    						}
    						
    						@Override
    						public void onLoadFailed(BitmapBean bean) {
    							synchronized (dataLock) {
    								bean.mIsAble = false;
    							}
    						}

    					}, isPrivate);
            		} else {
            			markAsBroken(current);
            		}
            	}
        	} else {
        		BitmapBean bean = bitmapList.get(position);
        		if (!bean.isAd() && !MediaTypes.isStillImage(bean.mType) && !MediaTypes.isGif(bean.mType)) {
            		if (bean.mIsAble) {
            			imageLoader.load(bean, current, new BitmapStatusListener() {
    						
    						@Override
    						public void onSizeLoaded(BitmapBean bean, int width, int height) {
    							synchronized (dataLock) {
    								bean.mWidth = width;
        							bean.mHeight = height;
    							}
    						}
    						
    						@Override
    						public void onLoadFailed(BitmapBean bean) {
    							synchronized (dataLock) {
    								bean.mIsAble = false;
    							}
    						}

    					}, isPrivate);
            		} else {
            			markAsBroken(current);
            		}
            	}
            	
            	// Forward preloads position + 3, + 2 and + 1 when they exist; example: position 4
            	// with 6 items preloads only index 5.
            	if (pageForward) {
            		if (position + 3 < bitmapList.size()) {
            			final BitmapBean sndcbean = bitmapList.get(position + 3);
            			if (!sndcbean.isAd() && !MediaTypes.isStillImage(sndcbean.mType) && !MediaTypes.isGif(sndcbean.mType)
        						&& sndcbean.mIsAble) {
        					imageLoader.preload(sndcbean, new BitmapStatusListener() {
    							
    							@Override
    							public void onSizeLoaded(BitmapBean bean, int width, int height) {
    								synchronized (dataLock) {
    									bean.mWidth = width;
            							bean.mHeight = height;
    								}
    							}
    							
    							@Override
    							public void onLoadFailed(BitmapBean bean) {
    								synchronized (dataLock) {
    									bean.mIsAble = false;
    								}
    							}

    						}, isPrivate);
        				}
                	}
                	if (position + 2 < bitmapList.size()) {
                		final BitmapBean sndabean = bitmapList.get(position + 2);
                		if (!sndabean.isAd() && !MediaTypes.isStillImage(sndabean.mType) && !MediaTypes.isGif(sndabean.mType)
        						&& sndabean.mIsAble) {
        					imageLoader.preload(sndabean, new BitmapStatusListener() {
    							
    							@Override
    							public void onSizeLoaded(BitmapBean bean, int width, int height) {
    								synchronized (dataLock) {
    									bean.mWidth = width;
            							bean.mHeight = height;
    								}
    							}
    							
    							@Override
    							public void onLoadFailed(BitmapBean bean) {
    								synchronized (dataLock) {
    									bean.mIsAble = false;
    								}
    							}

    						}, isPrivate);
        				}
                	}
                	if (position + 1 < bitmapList.size()) {
                		final BitmapBean sndbbean = bitmapList.get(position + 1);
                		if (!sndbbean.isAd() && !MediaTypes.isStillImage(sndbbean.mType) && !MediaTypes.isGif(sndbbean.mType)
        						&& sndbbean.mIsAble) {
        					imageLoader.preload(sndbbean, new BitmapStatusListener() {
    							
    							@Override
    							public void onSizeLoaded(BitmapBean bean, int width, int height) {
    								synchronized (dataLock) {
    									bean.mWidth = width;
            							bean.mHeight = height;
    								}
    							}
    							
    							@Override
    							public void onLoadFailed(BitmapBean bean) {
    								synchronized (dataLock) {
    									bean.mIsAble = false;
    								}
    							}

    						}, isPrivate);
        				}
                	}
            	} else {
            		// Backward requires an index above 0, so index 0 is never preloaded here;
            		// example: position 3 preloads 2 and 1.
            		if (position - 3 > 0) {
                		final BitmapBean sndcbean = bitmapList.get(position - 3);
                		if (!sndcbean.isAd() && !MediaTypes.isStillImage(sndcbean.mType) && !MediaTypes.isGif(sndcbean.mType)
        						&& sndcbean.mIsAble) {
        					imageLoader.preload(sndcbean, new BitmapStatusListener() {
    							
    							@Override
    							public void onSizeLoaded(BitmapBean bean, int width, int height) {
    								synchronized (dataLock) {
    									bean.mWidth = width;
            							bean.mHeight = height;
    								}
    							}
    							
    							@Override
    							public void onLoadFailed(BitmapBean bean) {
    								synchronized (dataLock) {
    									bean.mIsAble = false;
    								}
    							}

    						}, isPrivate);
        				}
            		}
            		if (position - 2 > 0) {
                		final BitmapBean sndabean = bitmapList.get(position - 2);
                		if (!sndabean.isAd() && !MediaTypes.isStillImage(sndabean.mType) && !MediaTypes.isGif(sndabean.mType)
        						&& sndabean.mIsAble) {
        					imageLoader.preload(sndabean, new BitmapStatusListener() {
    							
    							@Override
    							public void onSizeLoaded(BitmapBean bean, int width, int height) {
    								synchronized (dataLock) {
    									bean.mWidth = width;
            							bean.mHeight = height;
    								}
    							}
    							
    							@Override
    							public void onLoadFailed(BitmapBean bean) {
    								synchronized (dataLock) {
    									bean.mIsAble = false;
    								}
    							}

    						}, isPrivate);
        				}
            		}
            		if (position - 1 > 0) {
                		final BitmapBean sndbbean = bitmapList.get(position - 1);
                		if (!sndbbean.isAd() && !MediaTypes.isStillImage(sndbbean.mType) && !MediaTypes.isGif(sndbbean.mType)
        						&& sndbbean.mIsAble) {
        					imageLoader.preload(sndbbean, new BitmapStatusListener() {
    							
    							@Override
    							public void onSizeLoaded(BitmapBean bean, int width, int height) {
    								synchronized (dataLock) {
    									bean.mWidth = width;
            							bean.mHeight = height;
    								}
    							}
    							
    							@Override
    							public void onLoadFailed(BitmapBean bean) {
    								synchronized (dataLock) {
    									bean.mIsAble = false;
    								}
    							}

    						}, isPrivate);
        				}
            		}
            	}
        	}
        }
        
        /**
         * Warms the tile cache for still images two and three places ahead in the swipe direction;
         * the adjacent neighbour is not warmed here, and backward skips index 0.
         */
        private void preloadTiles(int position, boolean pageForward, final boolean isPrivate) {
	        	if (pageForward) {
	        		if (position + 3 < bitmapList.size()) {
	        			BitmapBean sndcbean = bitmapList.get(position + 3);
	        			if (MediaTypes.isStillImage(sndcbean.mType)
	    						&& sndcbean.mIsAble) {
	    					tileCache.preload(sndcbean.mPath, isPrivate);
	    				}
	            	}
	            	if (position + 2 < bitmapList.size()) {
	            		BitmapBean sndabean = bitmapList.get(position + 2);
	            		if (MediaTypes.isStillImage(sndabean.mType)
	    						&& sndabean.mIsAble) {
	    					tileCache.preload(sndabean.mPath, isPrivate);
	    				}
	            	}
	        	} else {
	        		if (position - 3 > 0) {
	            		BitmapBean sndcbean = bitmapList.get(position - 3);
	            		if (MediaTypes.isStillImage(sndcbean.mType)
	    						&& sndcbean.mIsAble) {
	    					tileCache.preload(sndcbean.mPath, isPrivate);
	    				}
	        		}
	        		if (position - 2 > 0) {
	            		BitmapBean sndabean = bitmapList.get(position - 2);
	            		if (MediaTypes.isStillImage(sndabean.mType)
	    						&& sndabean.mIsAble) {
	    					tileCache.preload(sndabean.mPath, isPrivate);
	    				}
	        		}
	        	}
        }
    
        /**
         * Replaces a page's content with the broken-image icon and a label under it; image pages
         * use the image label, video pages the video label and also hide the play control.
         */
        private void markAsBroken(View v) {
        	if (v instanceof BitmapImageView) {
        		BitmapImageView imageView = (BitmapImageView) v;
        		TextView flag = new TextView(context);
        		flag.setText(R.string.in);
        		// Integer.MAX_VALUE as a colour is 0x7FFFFFFF, white at about half opacity.
        		flag.setTextColor(Integer.MAX_VALUE);

        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		params.addRule(RelativeLayout.BELOW, R.id.h6);
        		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        		params.topMargin = getResources().getDimensionPixelSize(R.dimen.fz);
        		imageView.getDisplayLayout().addView(flag, params);

        		ImageView displayView = imageView.getDisplayView();
        		// The display view switches to wrap content so the broken icon shows at its own
        		// size, centred in the display layout.
        		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) displayView.getLayoutParams();
        		layoutParams.width = LayoutParams.WRAP_CONTENT;
        		layoutParams.height = LayoutParams.WRAP_CONTENT;
        		displayView.setLayoutParams(layoutParams);

        		displayView.setBackgroundDrawable(null);
        		displayView.setImageResource(R.drawable.load_image_broken);
        		imageView.getImageView().setImageResource(R.color.transpant);
        		imageView.setDisplayLayoutPaddingBottom(R.dimen.g0);
        	} else if (v instanceof VideoImageView) {
        		VideoImageView imageView = (VideoImageView) v;
        		TextView flag = new TextView(context);
        		flag.setText(R.string.rl);
        		flag.setTextColor(Integer.MAX_VALUE);

        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		params.addRule(RelativeLayout.BELOW, R.id.h6);
        		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        		params.topMargin = getResources().getDimensionPixelSize(R.dimen.fz);
        		imageView.getDisplayLayout().addView(flag, params);

        		ImageView displayView = imageView.getDisplayView();
        		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) displayView.getLayoutParams();
        		layoutParams.width = LayoutParams.WRAP_CONTENT;
        		layoutParams.height = LayoutParams.WRAP_CONTENT;
        		displayView.setLayoutParams(layoutParams);

        		displayView.setBackgroundDrawable(null);
        		displayView.setImageResource(R.drawable.load_image_broken);
        		imageView.getVideoImageView().setImageResource(R.color.transpant);
        		imageView.setDisplayLayoutPaddingBottom(R.dimen.g0);
        		imageView.setPlayViewGone();
        	} else if (v instanceof TiledBitmapView) {
        		TiledBitmapView imageView = (TiledBitmapView) v;
        		TextView flag = new TextView(context);
        		flag.setText(R.string.in);
        		flag.setTextColor(Integer.MAX_VALUE);

        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		params.addRule(RelativeLayout.BELOW, R.id.h6);
        		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        		params.topMargin = getResources().getDimensionPixelSize(R.dimen.fz);
        		imageView.getDisplayLayout().addView(flag, params);

        		ImageView displayView = imageView.getDisplayView();
        		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) displayView.getLayoutParams();
        		layoutParams.width = LayoutParams.WRAP_CONTENT;
        		layoutParams.height = LayoutParams.WRAP_CONTENT;
        		displayView.setLayoutParams(layoutParams);

        		displayView.setBackgroundDrawable(null);
        		displayView.setImageResource(R.drawable.load_image_broken);
        		imageView.setDisplayLayoutPaddingBottom(R.dimen.g0);
        	}
        }
        
        /**
         * Shows a cached thumbnail at once when the memory cache has one, otherwise loads it from
         * the disk cache. When the bean's size is known, a failed load shows a placeholder sized
         * to the item.
         */
        private void bindThumbnail(ThumbnailView thumbnail, final BitmapBean bean) {
        	
        	// Height -1 or 0 means unknown size, so no sized placeholder is possible and a
        	// disk-cache miss shows nothing.
        	if (bean.mHeight == -1 || bean.mHeight == 0) {
        		BitmapCache bitmapCache = ImageLoader.getInstance().getBitmapCache();
        		final ImageView imageView = thumbnail.getDisplayView();
        		if (bitmapCache != null) {
            		Bitmap thumb = bitmapCache.get(bean.mPath);
            		if (thumb == null || thumb.isRecycled()) {
            			thumbnail.loadDiskCache(bitmapCache, bean.mPath, null);
            		} else {
            			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            			imageView.setImageBitmap(thumb);
            		}
            	}
        		
        	} else {
        		BitmapCache bitmapCache = ImageLoader.getInstance().getBitmapCache();
	        	final ImageView imageView = thumbnail.getDisplayView();
	        	LoadCallback callback = new LoadCallback() {
	    			
					@Override
					public void onFailed() {
						// Shows a sized placeholder when nothing has been displayed yet
						if (imageView.getDrawable() == null) {
							// The placeholder is sized by fitting the bean's dimensions into the
							// screen; it is applied only when nothing is displayed yet, and
							// directly when there is no cache at all.
							int[] size = ImageUtils.getFitSize(bean, PictureViewActivity.SCREEN_WIDTH, PictureViewActivity.SCREEN_HEIGHT); 
			    			
			    			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			    			imageView.setScaleType(ImageView.ScaleType.CENTER);
			    			
								params.height = size[1];
				   			 	params.width = size[0];
			    			imageView.setLayoutParams(params);
			    			imageView.setBackgroundResource(R.color.image_background);
			    			imageView.setImageResource(R.drawable.image_default);
						}
						
					}
				};
				
	        	if (bitmapCache != null) {
	        		Bitmap thumb = bitmapCache.get(bean.mPath);
	        		if (thumb == null || thumb.isRecycled()) {
	        			thumbnail.loadDiskCache(bitmapCache, bean.mPath, callback);
	        		} else {
	        			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        			imageView.setImageBitmap(thumb);
	        		}
	        	} else {
	        		callback.onFailed();
	        	}
        	}
        }
    }
}
