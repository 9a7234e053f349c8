/*
 * Drives the picture-in-picture editor: a square stage stacks a filtered background, a masked and
 * pannable foreground and a cover frame, with bottom bars for choosing a scene style and a filter.
 * init binds the views and fills the filter list. A crop result then reaches setAndCropBitmap,
 * which shows the foreground and, while no background exists, starts a background task whose
 * result is filtered on the GL surface. Filter names are kept per FilterTarget in filterNames, and
 * three toggle buttons choose which target the filter list edits. Saving filters the background,
 * composes a 1080 by 1080 image in makeResultBitmap and hands it to the PipProcessListener, while
 * a loading dialog covers each asynchronous step.
 */
package com.jb.zcamera.pip.activity.pip.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jb.zcamera.background.FilterBarHelper;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.image.edit.FilterAdapter;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.pip.PipConfig;
import com.jb.zcamera.pip.PipSceneLoader;
import com.jb.zcamera.pip.activity.pip.PipBitmapCache;
import com.jb.zcamera.pip.activity.pip.PipConstants;
import com.jb.zcamera.pip.activity.pip.fragment.CropImageListener;
import com.jb.zcamera.pip.activity.pip.fragment.PipCropListener;
import com.jb.zcamera.pip.activity.pip.fragment.PipFilterTask;
import com.jb.zcamera.pip.activity.pip.fragment.PipItemSelectListener;
import com.jb.zcamera.pip.data.model.PipItemInfo;
import com.jb.zcamera.pip.data.model.scene.PipSceneInfo;
import com.jb.zcamera.pip.process.effect.FilterTarget;
import com.jb.zcamera.pip.process.effect.PipBackgroundTask;
import com.jb.zcamera.pip.imagerender.ImageGLSurfaceView;
import com.jb.zcamera.pip.imagezoom.MaskScrollImageViewTouch;
import com.jb.zcamera.pip.view.PipDimensionUtil;
import com.jb.zcamera.pip.view.PipStyleListCallback;
import com.jb.zcamera.pip.view.TPipStyleListScrollView;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.ui.HorizontalListView;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Image process view part (bottom controller bar and image panel).
 */

public class PipProcessView extends LinearLayout implements SurfaceHolder.Callback,PipItemSelectListener,
		PipCropListener, PipStyleListCallback, CropImageListener {

	/**
	 * Entrance codes passed to init. Each is sent with the statistics events, and onSave tells
	 * ENTRANCE_PIP_CAMERA apart from the others.
	 */
	public static final int ENTRANCE_PIP_CAMERA = 0, ENTRANCE_PIP_EDIT = 1, ENTRANCE_PIC_EDIT = 2;

	/**
	 * Foreground image shown inside the masked pip window and used as input for foreground and
	 * both-target filters. Read it through getPipForeBitmap, which refills it from the bitmap
	 * cache.
	 */
	protected Bitmap pipForeBitmap;
	// Background bitmap with the background filter applied.
	protected Bitmap backEffectBitmap;

	/**
	 * Frame drawn above the pip window. This view owns it: setPipCoverBitmap recycles the previous
	 * cover before storing a new one.
	 */
	protected Bitmap pipCoverBitmap;
	/**
	 * Display matrix of the pip image view, captured right after bindViews resets it.
	 */
	protected Matrix displayMatrix;

	/**
	 * Lists of pip items grouped under a string key. removeCachedPipItem deletes from it and drops
	 * a key whose list becomes empty.
	 */
	private LinkedHashMap<String, ArrayList<PipItemInfo>> pipItemsByCategory;
	public boolean dirty;
	/**
	 * When true, selectPipItem, applyPipScene and removeCachedPipItem return at once.
	 */
	private boolean locked;
	public Context mContext;

	/*
	 * View controllers
	 */

	private boolean ready;
	/**
	 * Filter name per FilterTarget, indexed by the target's ordinal. initialize fills three slots,
	 * so every ordinal read or written here must be below 3.
	 */
	private List<String> filterNames;
	private ProgressDialog loadingDialog;
	public MaskScrollImageViewTouch mMaskScrollImageViewTouch;
	public ImageGLSurfaceView mImageGLSurfaceView;
	private RelativeLayout fgBgOptionsLayout, allOptionsLayout;
	private TPipStyleListScrollView pipStyleListView;
	private HorizontalListView filterListView;
	private FilterBarHelper filterListBanner, styleListBanner;
	public ImageView mCoverImageView;
	private ToggleButton allToggle, foreToggle, backToggle;
	private ArrayList<FilterItem> filterItems;
	private PipSceneInfo currentPipItem;
	private FilterTarget currentFilterTarget, previousFilterTarget;
	/**
	 * Position of the selected scene in the style list, set by selectPipItem.
	 */
	private int selectedIndex;
	private PipProcessListener listener;
	private int entrance = ENTRANCE_PIP_EDIT;
	private String initialSceneName;
	private FilterAdapter filterAdapter;
	private String noneFilterLabel;
	/**
	 * Filter applied to the cropped background in onPipCropFinish.
	 */
	private String defaultFilterName;

	/** Set/get parms -------------------------------------- */
	public Bitmap getPipForeBitmap() {
		// The field may have been released by onDestroy or recycled elsewhere. The shared cache
		// under FORE_BITMAP_KEY is the fallback, and the result is still null when the cache has
		// no entry either.
		if(pipForeBitmap==null||pipForeBitmap.isRecycled())
		{
			pipForeBitmap=PipBitmapCache.getInstance().getBitmap(PipConstants.FORE_BITMAP_KEY);
		}
		return pipForeBitmap;
	}

	public void setPipForeBitmap(Bitmap pipForeBitmap) {
		this.pipForeBitmap = pipForeBitmap;
	}

	public Bitmap getBackEffectBitmap() {
		return backEffectBitmap;
	}

	public void setBackEffectBitmap(Bitmap backEffectBitmap) {
		this.backEffectBitmap = backEffectBitmap;
	}

	public Matrix getDisplayMatrix() {
		return displayMatrix;
	}

	public void setDisplayMatrix(Matrix displayMatrix) {
		this.displayMatrix = displayMatrix;
	}

	public PipProcessView(Context context) {
		super(context);
		initialize(context);
	}

	public PipProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public PipProcessView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Shared setup for all three constructors. It touches no child views, because they are bound
	 * later in init.
	 */
	private void initialize(Context context) {
		mContext = context;
		pipItemsByCategory = new LinkedHashMap<String, ArrayList<PipItemInfo>>();
		locked = false;
		dirty = false;
		ready = true;
		filterNames = new ArrayList<String>();
		defaultFilterName = null;
		noneFilterLabel = mContext.getResources().getString(R.string.xa);
		defaultFilterName = getResources().getString(R.string.wb);
		// All three target slots start with the none-filter label, so the first reads of
		// getFilterName see that label rather than null, and updateFilterListScrollView applies it
		// on the first fill.
		filterNames.add(noneFilterLabel);
		filterNames.add(noneFilterLabel);
		filterNames.add(noneFilterLabel);
		// Editing starts on the BOTH target. Because previous equals current, onResume and
		// nextBtnClicked read the BOTH slot until a toggle changes the target.
		currentFilterTarget = FilterTarget.BOTH;
		previousFilterTarget = currentFilterTarget;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Must run after inflation and before the other public calls, because it binds every child
	 * view. The order matters: the banners are built first because bindViews uses them,
	 * initialSceneName must be set before bindViews picks the starting scene, and the filter list
	 * can only be filled once bindViews has found it. mContext must be a CustomThemeActivity, or
	 * the casts throw ClassCastException.
	 */
	public void init(String defaultSceneName, PipProcessListener listener, int entrance) {
		styleListBanner = new FilterBarHelper((CustomThemeActivity) mContext, 4);
		filterListBanner = new FilterBarHelper((CustomThemeActivity) mContext, 1);
		this.initialSceneName = defaultSceneName;
		this.listener = listener;
		this.entrance = entrance;
		bindViews(this);
		bindGlSurface(this);
		updateFilterListScrollView();

		ProStatistics.uploadStatistic("pip_edit_act_show", String.valueOf(entrance));
	}

	/**
	 * Detaches the bitmaps from their image views and drops the foreground and background
	 * references without recycling them. Bitmaps still held elsewhere, such as in the cache,
	 * therefore stay usable.
	 */
	public void onDestroy() {

		mMaskScrollImageViewTouch.setImageBitmap(null);
		mCoverImageView.setImageBitmap(null);
		releaseBackEffectBitmap();
		releasePipForeBitmap();

		System.gc();
	}

	/**
	 * Resumes GL rendering only once the surface has a renderer, then reapplies the background
	 * filter. The name comes from the BOTH slot when BOTH is active or was the last target, and
	 * otherwise from the BACKGROUND slot. For example, after switching from Back to Fore, the Back
	 * filter is used.
	 */
	public void onResume() {
		if (mImageGLSurfaceView != null && mImageGLSurfaceView.getRender() != null)
			mImageGLSurfaceView.onResume();
		if (getBackEffectBitmap() != null) {
			String filterName;
			if (currentFilterTarget == FilterTarget.BOTH)
				filterName = getFilterName(currentFilterTarget);
			else if (previousFilterTarget == FilterTarget.BOTH)
				filterName = getFilterName(previousFilterTarget);
			else
				filterName = getFilterName(FilterTarget.BACKGROUND);

			mImageGLSurfaceView.setFilterName(filterName);
		}
	}

	public void onPause() {
		if (mImageGLSurfaceView != null && mImageGLSurfaceView.getRender() != null)
			mImageGLSurfaceView.onPause();
	}

	/**
	 * Returns the crop image size for this screen.
	 */
	public int getCropImageSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		int densityDPI = dm.densityDpi;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		float screenWidth = dm.widthPixels;
		float screenHeight = dm.heightPixels;
		boolean isLowdp = false;
		int imageSize = 612;

		Log.e("PipProcessView", "  DisplayMetrics xdpi=" + xdpi + "; ydpi=" + ydpi);
		Log.e("PipProcessView", "  DisplayMetrics density=" + density + "; densityDPI=" + densityDPI);
		Log.v("PipProcessView", "  screenWidth " + String.format("%f", screenWidth));
		Log.v("PipProcessView", "  screenHeight " + String.format("%f", screenHeight));

		// Low-density or narrow screens get the smaller size. xdpi 140 gives 428, and so does a
		// 360-pixel-wide screen even at xdpi 320, while xdpi 320 on a 1080-pixel-wide screen gives
		// 612.
		if (xdpi < 160 || screenWidth < 400)
			isLowdp = true;
		if (isLowdp)
			imageSize = 428;
		else
			imageSize = 612;

		return imageSize;
	}

	/**
	 * Composes the saved image on a 1080 by 1080 canvas in three layers: the filtered background
	 * stretched to the full square, the pip image at the scaled pip rectangle, then the cover
	 * stretched over both. Any Throwable, including running out of memory, yields null, which
	 * SaveImageHandler reports as a failed save.
	 */
	public Bitmap makeResultBitmap(Bitmap backEffectBitmap) {
		Bitmap resultBitmap;

		final int longSize = 1080;

		// Scene coordinates are scaled by the scene width. With sceneSize.x 720 the scale is 1.5,
		// so a pipRect of (40,80,440,560) becomes a 600 by 720 image drawn at 60,120.
		final float scale = (float) longSize / (float) currentPipItem.sceneSize.x;
		try {
			resultBitmap = Bitmap.createBitmap(longSize, longSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBitmap);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			// A null or recycled background is skipped, leaving the square transparent under the
			// pip.
			if (backEffectBitmap != null && !backEffectBitmap.isRecycled()) {
				final Rect backPicBound = new Rect(0, 0, backEffectBitmap.getWidth(), backEffectBitmap.getHeight());
				final Rect fitBound = new Rect(0, 0, longSize, longSize);
				canvas.drawBitmap(backEffectBitmap, backPicBound, fitBound, paint);
			}
			// The pip image is requested at the output size, so drawing it at its left and top
			// corner fills the scaled rectangle without further stretching.
			final Bitmap rawPipPic = mMaskScrollImageViewTouch.getDispalyImage((int) (scale * currentPipItem.pipRect.width()),
					(int) (scale * currentPipItem.pipRect.height()));
			if (rawPipPic != null && !rawPipPic.isRecycled()) {
				canvas.drawBitmap(rawPipPic, scale * currentPipItem.pipRect.left, scale * currentPipItem.pipRect.top, paint);
				rawPipPic.recycle();
			}

			Bitmap coverBitmap = getPipCoverBitmap();
			if (coverBitmap != null && !coverBitmap.isRecycled()) {
				final Rect backPicBound = new Rect(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight());
				final Rect fitBound = new Rect(0, 0, longSize, longSize);
				canvas.drawBitmap(coverBitmap, backPicBound, fitBound, paint);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			resultBitmap = null;
		}
		return resultBitmap;
	}

	/**
	 * No scene gets a logo: the result is false whatever the name.
	 */
	public boolean isShowLogo(String sceneName) {

		return false;
	}

	/**
	 * Binds the controls, fills the style list, picks the starting scene, and sizes the stage and
	 * the pip window to the screen. When the store entrance is separate, both bars also get a
	 * store banner that opens the store with request code 1006, which onActivityResult_2 handles.
	 */
	private void bindViews(View view) {
		fgBgOptionsLayout = (RelativeLayout) view.findViewById(R.id.a6k);
		allOptionsLayout = (RelativeLayout) view.findViewById(R.id.a6j);
		pipStyleListView = (TPipStyleListScrollView) view.findViewById(R.id.sq);
		allToggle = (ToggleButton) view.findViewById(R.id.a6f);
		foreToggle = (ToggleButton) view.findViewById(R.id.a6g);
		backToggle = (ToggleButton) view.findViewById(R.id.a6h);
		allToggle.setOnClickListener(new AllButtonClickListener(this));
		foreToggle.setOnClickListener(new ForeButtonClickListener(this));
		backToggle.setOnClickListener(new BackButtonClickListener(this));

		mMaskScrollImageViewTouch =(MaskScrollImageViewTouch) view.findViewById(R.id.a6b);
		mCoverImageView = (ImageView) view.findViewById(R.id.a6c);
		boolean isInapp = ShareRecorder.isStoreEntranceSeparate();
		final ArrayList<String> all = new ArrayList<String>();
		final List<PipSceneInfo> allPips = PipSceneLoader.loadScenes(PipConfig.getContext());

		// Null scenes are skipped, and every other loaded scene is added to the style list.
		for (PipSceneInfo info : allPips) {
			if (info == null || all.contains(info.getKey())) {
				continue;
			}
			pipStyleListView.addPipItem(info);
		}

		pipStyleListView.setCallback(this);

		// A named starting scene wins. When it is missing or unknown, the fallback is index 0 with
		// a separate store entrance and index 1 otherwise, the same rule refreshSelectedPipItem
		// uses.
		if (!TextUtils.isEmpty(initialSceneName)) {
			currentPipItem = pipStyleListView.getTDFSceneInfo(initialSceneName);
		}

		if (currentPipItem == null || currentPipItem.getKey() == null) {
			if (isInapp) {
				currentPipItem = pipStyleListView.getTDFSceneInfo(0);
			} else {
				currentPipItem = pipStyleListView.getTDFSceneInfo(1);
			}
			if (currentPipItem != null && currentPipItem.getKey() != null) {
				pipStyleListView.setItemSelected(currentPipItem.packageName, true);
			}
		} else {
			pipStyleListView.setItemSelected(currentPipItem.packageName, true);
		}

		// The cover is loaded only when none is held yet, so a cover kept from an earlier bind is
		// reused.
		if (getPipCoverBitmap() == null) {
			setPipCoverBitmap(getPipCoverBitmap(currentPipItem));
		}

	    mCoverImageView.setImageBitmap(getPipCoverBitmap());

		Bitmap pipMask = getPipMaskBitmap(currentPipItem);
		if (pipMask != null) { 
			mMaskScrollImageViewTouch.setMask(pipMask);
		}

		
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		float stdScreenWidth ;
		// Small-layout screens lay the pip out against a 270dp reference width, other screens
		// against the full width. For example, at 1080 px width and sceneSize.x 540, scale is 2. A
		// pipRect of (50,60,250,310) then gets margins 100,120 and a size of 400x500.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ) {
			stdScreenWidth=PipDimensionUtil.dpToPx(mContext, 270f);
		} else {
			stdScreenWidth=dm.widthPixels;
		}
		float scale = stdScreenWidth /(float) currentPipItem.sceneSize.x;
		
		// The stage is made square, as wide and as tall as the screen.
		FrameLayout bottomGridLayout = (FrameLayout) view.findViewById(R.id.a6_);
		RelativeLayout.LayoutParams bottomlp = (RelativeLayout.LayoutParams) bottomGridLayout.getLayoutParams();
        bottomlp.width=dm.widthPixels;
        bottomlp.height=dm.widthPixels;
        bottomGridLayout.setLayoutParams(bottomlp);
		
		
		final Rect scaledPipSize = currentPipItem.pipRect;

		final int left = (int) (scaledPipSize.left * scale);
		final int top = (int) (scaledPipSize.top * scale);
		final int width = (int) (scaledPipSize.width() * scale);
		final int height = (int) (scaledPipSize.height() * scale);

		final FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(width, height);
		lParams.setMargins(left, top, 0, 0);
		lParams.gravity = Gravity.LEFT | Gravity.TOP;
		mMaskScrollImageViewTouch.setLayoutParams(lParams);
		// The matrix is reset after the new layout size is set, and the resulting matrix is kept
		// as displayMatrix.
		mMaskScrollImageViewTouch.resetDisplayMatrix();
		setDisplayMatrix(mMaskScrollImageViewTouch.getDisplayMatrix());

		filterListView = (HorizontalListView) view.findViewById(R.id.yi);

		if(isInapp)
		{
			RelativeLayout  styleListBar = (RelativeLayout) view.findViewById(R.id.a6j);
			styleListBanner.setupStoreEntrance(styleListBar, pipStyleListView, new OnClickListener() {

				@Override
				public void onClick(View v) {
					StoreNavigator.startStore((Activity) PipProcessView.this.mContext, 1006, 4);
					ProStatistics.uploadStatistic("custom_cli_fstore_d", "6");
					ProStatistics.uploadStoreClick("click_fstore", "-1", 9);
				}
			});	
			RelativeLayout filterListBar = (RelativeLayout) view.findViewById(R.id.a6l);
			filterListBanner.setupStoreEntrance(filterListBar, filterListView, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StoreNavigator.startStore((Activity) PipProcessView.this.mContext, 1006, 1);
					filterListBanner.dismissGuide();
					ProStatistics.uploadStatistic("custom_cli_fstore_d", "7");
					ProStatistics.uploadStoreClick("click_fstore", "-1", 10);
				}
			});	
		}
	}

	/**
	 * This view receives the GL surface callbacks, and surfaceChanged uses them to rerun the
	 * background filter.
	 */
	private void bindGlSurface(View view) {
		mImageGLSurfaceView = (ImageGLSurfaceView) view.findViewById(R.id.a6a);
		mImageGLSurfaceView.getHolder().addCallback(this);
	}

	private void setToggleChecked(Boolean checked, ToggleButton toggleBtn) {
		if (checked) {
			toggleBtn.setChecked(true);
		} else {
			toggleBtn.setChecked(false);
		}
	}

	/**
	 * Shows the pip style list and checks the All button.
	 */
	public void onPipModelAllbtnClicked(View view) {
		ProStatistics.uploadStatistic("pip_edit_t_module_cli", String.valueOf(entrance));

		// Unlike the Fore and Back handlers, this one does not call onToggleButtonChecked, so
		// currentFilterTarget keeps its earlier value.
		fgBgOptionsLayout.setVisibility(View.GONE);
		allOptionsLayout.setVisibility(View.VISIBLE);
		// ToggleButton flips its own state before the click listener runs, so a checked button
		// here means it was off, and the other two are cleared. If it was already on, the click
		// turned it off, and it is switched back so a button stays checked.
		ToggleButton toggleBtn = (ToggleButton) view;
		// Toggle the button checked status
		if (toggleBtn.isChecked()) {
			setToggleChecked(false, backToggle);
			setToggleChecked(false, foreToggle);
			setToggleChecked(true, allToggle);
		} else {
			toggleBtn.setChecked(true);
		}
	}

	/**
	 * Shows the filter list, checks the Fore button and applies the
	 * foreground filter.
	 */
	public void onPipModelForebtnClicked(View view) {
		ProStatistics.uploadStatistic("pip_edit_t_fg_cli", String.valueOf(entrance));

		allOptionsLayout.setVisibility(View.GONE);
		fgBgOptionsLayout.setVisibility(View.VISIBLE);
		ToggleButton toggleBtn = (ToggleButton) view;
		// Same toggle rule as the All button. Only a fresh check switches the filter target to
		// FORGROUND.
		if (toggleBtn.isChecked()) {
			setToggleChecked(false, allToggle);
			setToggleChecked(false, backToggle);
			setToggleChecked(true, foreToggle);
			onToggleButtonChecked(toggleBtn);
		}

		else {
			toggleBtn.setChecked(true);
		}

	}

	/**
	 * Shows the filter list, checks the Back button and applies the
	 * background filter.
	 */
	public void onPipModelBackbtnClicked(View view) {

		ProStatistics.uploadStatistic("pip_edit_t_bg_cli", String.valueOf(entrance));

		allOptionsLayout.setVisibility(View.GONE);
		fgBgOptionsLayout.setVisibility(View.VISIBLE);
		// Toggle the button checked status
		ToggleButton toggleBtn = (ToggleButton) view;
		// Same toggle rule, switching the filter target to BACKGROUND.
		if (toggleBtn.isChecked()) {
			setToggleChecked(false, foreToggle);
			setToggleChecked(false, allToggle);
			setToggleChecked(true, backToggle);
			onToggleButtonChecked(toggleBtn);
		}

		else {
			toggleBtn.setChecked(true);
		}

	}

	/**
	 * Forwards Back clicks to onPipModelBackbtnClicked. The All and Fore listeners below follow
	 * the same pattern.
	 */
	class BackButtonClickListener implements OnClickListener {
		final PipProcessView pipView;

		BackButtonClickListener(PipProcessView view) {
			pipView = view;
		}

		@Override
		public void onClick(View v) {
			pipView.onPipModelBackbtnClicked(v);
		}
	};

	class AllButtonClickListener implements OnClickListener {
		final PipProcessView pipView;

		AllButtonClickListener(PipProcessView view) {
			pipView = view;
		}

		@Override
		public void onClick(View v) {
			pipView.onPipModelAllbtnClicked(v);
		}
	};

	class ForeButtonClickListener implements OnClickListener {

		final PipProcessView pipView;

		ForeButtonClickListener(PipProcessView view) {
			this.pipView = view;
		}

		@Override
		public void onClick(View v) {
			pipView.onPipModelForebtnClicked(v);
		}
	};

	/**
	 * Each size change reruns the filter task on the current scene, but only once a background
	 * exists. Before that, SetBackEffectBitmapHandler supplies the GL source.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.v("surfaceChanged", "surfaceChanged" + width + ":" + height);
		if (getBackEffectBitmap() != null)
			new PipFilterTask(this).execute(currentPipItem);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.v("surfaceCreated", "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Routes a chosen filter to the active target. For FORGROUND or BACKGROUND, the image is
	 * reprocessed only when the name differs from the stored one (ignoring case), and the name is
	 * stored either way. BOTH goes to setBothFilter, which stores its own name.
	 */
	public void onFilterSelected(String filterName) {

		if (currentFilterTarget != FilterTarget.BOTH) {
			if (currentFilterTarget == FilterTarget.FORGROUND) {
				if (!filterName.equalsIgnoreCase(getFilterName(FilterTarget.FORGROUND))) {
					setForgroundFilter(filterName);

				}
			} else if (currentFilterTarget == FilterTarget.BACKGROUND) {
				if (!filterName.equalsIgnoreCase(getFilterName(FilterTarget.BACKGROUND))) {
					setBackgroundFilter(filterName);
				}
			}

			setFilterName(filterName, currentFilterTarget);
		} else {
			setBothFilter(filterName);
		}

	}

	/**
	 * Filters only the foreground on the GL view. The handler hides the loading dialog and swaps
	 * in the result, and nothing happens when no foreground is available.
	 */
	private void setForgroundFilter(String filterName) {

		if (getPipForeBitmap() == null) {
			Log.v("OpenGl_error", "source image is null");
			return;
		}

		Log.v("filer name", filterName);
		showLoading();
		mImageGLSurfaceView.fastProcessImage(getPipForeBitmap(), filterName, new SetPipForcBitmapHandler(this));
	}

	/**
	 * Hides the loading dialog first, then shows the filtered bitmap from msg.obj in the pip view.
	 */
	class SetPipForcBitmapHandler extends Handler {
		final PipProcessView pipView;

		SetPipForcBitmapHandler(PipProcessView view) {
			this.pipView = view;
		}

		@Override
		public void handleMessage(Message msg) {
			pipView.hideLoading();
			if (msg != null) {
				Bitmap bitmap = (Bitmap) msg.obj;
				pipView.mMaskScrollImageViewTouch.setImageBitmap(bitmap, false);
			}
		}
	};

	/**
	 * Only the GL view's filter name changes. Unlike setForgroundFilter, there is no loading
	 * dialog and no handler.
	 */
	private void setBackgroundFilter(String filterName) {
		mImageGLSurfaceView.setFilterName(filterName);
	}

	public void setFilterName(String filterName, FilterTarget target) {
		filterNames.set(target.ordinal(), filterName);
	}

	public String getFilterName(FilterTarget target) {
		return filterNames.get(target.ordinal());
	}

	/**
	 * Reads the filter name of the target being left before switching. Moving to BOTH applies that
	 * old name to both layers. Moving to Fore or Back passes that target's own stored name to
	 * onFilterSelected; because the name matches, nothing is reprocessed, and the call then only
	 * syncs the list highlight.
	 */
	public void onToggleButtonChecked(ToggleButton checkedButton) {
		String preActivatedFilter = getFilterName(currentFilterTarget);
		previousFilterTarget = currentFilterTarget;

		if (checkedButton == foreToggle) {
			currentFilterTarget = FilterTarget.FORGROUND;
		} else if (checkedButton == backToggle) {
			currentFilterTarget = FilterTarget.BACKGROUND;
		} else {
			currentFilterTarget = FilterTarget.BOTH;
		}
		String activatedFilter = getFilterName(currentFilterTarget);

		if (currentFilterTarget == FilterTarget.BOTH) {
			setBothFilter(preActivatedFilter);
			setItemSelectedWithNoActionByFilterName(preActivatedFilter);
		} else if (currentFilterTarget == FilterTarget.FORGROUND || currentFilterTarget == FilterTarget.BACKGROUND) {
			onFilterSelected(activatedFilter);
			setItemSelectedWithNoActionByFilterName(activatedFilter);
		}
	}

	/**
	 * When the name equals the stored BOTH name, nothing is refiltered: the GL filter is set again
	 * and the stored foreground is shown as is. Otherwise the background filter is set at once and
	 * the foreground is filtered asynchronously. The name is stored before the handler returns, so
	 * repeating the same name takes the first branch.
	 */
	public void setBothFilter(String filterName) {
		if (filterName.equalsIgnoreCase(getFilterName(FilterTarget.BOTH))) {
			mImageGLSurfaceView.setFilterName(filterName);
			mMaskScrollImageViewTouch.setImageBitmap(getPipForeBitmap(), false);
		} else {

			showLoading();
			mImageGLSurfaceView.setFilterName(filterName);
			mImageGLSurfaceView.processImage(getPipForeBitmap(), filterName, new SetPipForcBitmapHandler(this));
			setFilterName(filterName, FilterTarget.BOTH);
		}
	}

	/**
	 * Moves the list highlight without firing the item click. Without a separate store entrance,
	 * position 0 is the store entry, so any position below 1 is raised to 1.
	 */
	public void setItemSelectedWithNoActionByFilterName(String filterName) {
		int position = filterAdapter.findPosition(filterName);
		
		boolean isInapp = ShareRecorder.isStoreEntranceSeparate();
		if (!isInapp && position < 1) {
			position = 1;
		}
		filterListView.setSelection(position);
		filterAdapter.setSelectedPosition(position);

		filterAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts the save. The background is filtered with the same name onResume picks, and
	 * SaveImageHandler composes and reports the result.
	 */
	public void nextBtnClicked() {

		showLoading();
		String filterName;
		if (currentFilterTarget == FilterTarget.BOTH)
			filterName = getFilterName(currentFilterTarget);
		else if (previousFilterTarget == FilterTarget.BOTH)
			filterName = getFilterName(previousFilterTarget);
		else
			filterName = getFilterName(FilterTarget.BACKGROUND);

		mImageGLSurfaceView.processImage(getBackEffectBitmap(), filterName, new SaveImageHandler(this));
	}

	/**
	 * Recycles the filtered background once makeResultBitmap has drawn it into its own bitmap. A
	 * null result shows a toast and calls onSaveFailed, and a thrown error also calls
	 * onSaveFailed. The loading dialog from nextBtnClicked is hidden whenever a message arrives,
	 * on success or failure.
	 */
	class SaveImageHandler extends Handler {
		final PipProcessView pipView;

		SaveImageHandler(PipProcessView view) {
			pipView = view;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {

				try {
					Bitmap effectBitmap = (Bitmap) msg.obj;
					Bitmap resultBitmap = pipView.makeResultBitmap(effectBitmap);
					effectBitmap.recycle();
					if (resultBitmap == null) {
						Log.e("PipProcessView", "Can't make result image");
						Toast.makeText(pipView.mContext, R.string.mb, Toast.LENGTH_SHORT).show();
						if (listener != null) {
							listener.onSaveFailed();
						}
					} else if (listener != null) {
						listener.onSaveFinished(resultBitmap);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onSaveFailed();
					}
				}

				pipView.hideLoading();
			}
		}
	}

	/**
	 * Fills the filter list once and applies the stored foreground and
	 * background filters.
	 */
	public void updateFilterListScrollView() {
		// The getCount() == 0 check makes this a one-time fill, so later calls do nothing once the
		// adapter has items.
		if (filterListView != null && filterListView.getCount() == 0) {
			filterItems = FilterUtils.getFilterItems(mContext);
			filterAdapter = new FilterAdapter(mContext, filterItems, 4);
			filterListView.setAdapter(filterAdapter);

			filterListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// There are two list layouts. With a separate store entrance, position 0 is
					// the none filter. Without it, position 0 opens the store and position 1 is
					// the none filter. Any other position uses the adapter's filter code, falling
					// back to the none label when the code is empty.
					boolean isInapp = ShareRecorder.isStoreEntranceSeparate();
				if(isInapp)
					{	
						if (position == 0) {
							onFilterSelected(getResources().getString(R.string.xa));
							filterAdapter.selectPosition(position, view);
						} else {
							String path = filterAdapter.getFilterCode(position);
							if (!TextUtils.isEmpty(path)) {

							} else {
								path = getResources().getString(R.string.xa);
							}
							onFilterSelected(path);
							filterAdapter.selectPosition(position, view);
						}
					
					} else if (position < 1) {

						// The store returns through onActivityResult_2 with request code 1006. The
						// tapped cell's images are reset rather than selected.
						StoreNavigator.startStore((Activity) PipProcessView.this.mContext, 1006, 1);
						filterAdapter.resetImages(view);
						ProStatistics.uploadStatistic("custom_cli_fstore_c", "7");
						ProStatistics.uploadStoreClick("click_fstore", "-1", 10);
					} else if (position == 1) {
						onFilterSelected(getResources().getString(R.string.xa));
						filterAdapter.selectPosition(position, view);
					} else {
						String path = filterAdapter.getFilterCode(position);
						if (!TextUtils.isEmpty(path)) {

						} else {
							path = getResources().getString(R.string.xa);
						}
						onFilterSelected(path);
						filterAdapter.selectPosition(position, view);
					}

				}
			});

			// Applies the stored foreground and background names, which on the first fill are the
			// none label set in initialize. setForgroundFilter does nothing while no foreground
			// bitmap exists.
			String foreMaskFilterName = getFilterName(FilterTarget.FORGROUND);
			String backMaskFilterName = getFilterName(FilterTarget.BACKGROUND);

			if (!TextUtils.isEmpty(foreMaskFilterName)) {
				setForgroundFilter(foreMaskFilterName);
				setFilterName(foreMaskFilterName, FilterTarget.FORGROUND);
				
			}

			if (!TextUtils.isEmpty(backMaskFilterName)) {
				setBackgroundFilter(backMaskFilterName);
				setFilterName(backMaskFilterName, FilterTarget.BACKGROUND);
			}

			// Highlights the active target's filter. If that slot were null, the list falls back
			// to position 0 or 1 by the same store-entrance rule.
			if (getFilterName(currentFilterTarget) != null) {
				setItemSelectedWithNoActionByFilterName(getFilterName(currentFilterTarget));

			} else {
					if(ShareRecorder.isStoreEntranceSeparate())
					{		
						filterListView.setSelection(0);
					}
					else {
						filterListView.setSelection(1);
					}
		    }
		}
	}

	/**
	 * back from the filter store
	 */
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {

		// 1006 is the request code every store launch in this view uses. A true return tells the
		// caller the result was consumed.
		if (requestCode == 1006) {

			if (data != null) {
				// A filter result (return type 0 with a non-empty package name) only records the
				// name for the current target; nothing is refiltered here.
				String filterCode = data.getStringExtra("extra_package_name");
				int returnType = data.getIntExtra("extra_return_type", -1);
					if(!TextUtils.isEmpty(filterCode)&&returnType == 0)
					{
						setFilterName(filterCode, currentFilterTarget);
					}
			}
								
			// Rebuilds the style list from a fresh scene load, then tries the same package-name
			// extra as a scene key. A match becomes the current scene.
			pipStyleListView.removeAllItems();
			pipStyleListView.addPipItems(PipSceneLoader.loadScenes(mContext));

			
			if (data != null) {
				String pipCode = data.getStringExtra("extra_package_name");				
				if(!TextUtils.isEmpty(pipCode))
				{	
					PipSceneInfo returnedScene = pipStyleListView.getTDFSceneInfo(pipCode);
					if (returnedScene != null) {
						pipStyleListView.setItemSelected(pipCode,true);
						currentPipItem = returnedScene;
					}
				}
			 
			}
								
			refreshSelectedPipItem();
			return true;
		}

		return false;
	}

	/**
	 * Falls back when the current scene is null, unnamed or missing from the rebuilt list, using
	 * index 0 with a separate store entrance and 1 otherwise. The chosen scene is then reapplied
	 * through selectPipItem.
	 */
	private void refreshSelectedPipItem() {
		if (currentPipItem == null || currentPipItem.getName() == null || pipStyleListView.getTDFSceneInfoIndex(currentPipItem) < 0) {
			boolean isInapp = ShareRecorder.isStoreEntranceSeparate();
			if (isInapp) {
				currentPipItem = pipStyleListView.getTDFSceneInfo(0);
			} else {
				currentPipItem = pipStyleListView.getTDFSceneInfo(1);
			}
		}
		pipStyleListView.setItemSelected(currentPipItem.packageName,true);
		selectPipItem(currentPipItem);
	}

	/**
	 * Store-entry tiles open the store with request code 1006. Real scenes are applied and then
	 * counted in the statistics.
	 */
	@Override
	public void onPipItemSelected(PipSceneInfo sceneInfo) {
		Log.e("TDFSceneInfo", "pipItemSelected " + sceneInfo.packageName);
		if (sceneInfo.isStoreEntry()) {
			StoreNavigator.startStore((Activity) mContext, 1006, 4);
			ProStatistics.uploadStatistic("custom_cli_fstore_c", "6");
			ProStatistics.uploadStoreClick("click_fstore", "-1", 9);
		} else {
			selectPipItem(sceneInfo);
			if (sceneInfo != null) {
				ProStatistics.uploadSceneStatistic("pip_scene_cli", sceneInfo.getName());
				ProStatistics.uploadSceneStatistic("pip_scene_cli_edit", sceneInfo.getName());
			}
		}
	}

	/**
	 * Applies the selected pip style to the cover, the mask and the pip
	 * layout.
	 */
	public void selectPipItem(PipSceneInfo sceneInfo) {
		if (locked) {
			return;
		}

		// The ImageView drops the old cover before setPipCoverBitmap recycles it, so the view
		// never draws a recycled bitmap.
		mCoverImageView.setImageBitmap(null);
		Bitmap pipCover = getPipCoverBitmap(sceneInfo);
		setPipCoverBitmap(pipCover);
		mCoverImageView.setImageBitmap(pipCover);

		currentPipItem = sceneInfo;

		mMaskScrollImageViewTouch.setMask(getPipMaskBitmap(currentPipItem));
		
		// Small-layout screens are measured against 282dp here and other screens against the full
		// width. For example, a 720-pixel-wide screen with sceneSize.x 480 gives a scale of 1.5.
		float stdScreenWidth =PipConfig.getContext().getResources().getDisplayMetrics().widthPixels;

		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ) {
			stdScreenWidth=PipDimensionUtil.dpToPx(mContext, 282f);
		}
		final float scale = stdScreenWidth / (float) currentPipItem.sceneSize.x;

		final Rect scaledPipSize = currentPipItem.pipRect;

		final int left = (int) (scaledPipSize.left * scale);
		final int top = (int) (scaledPipSize.top * scale);
		final int width = (int) (scaledPipSize.width() * scale);
		final int height = (int) (scaledPipSize.height() * scale);

		final FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(width, height);
		lParams.setMargins(left, top, 0, 0);
		lParams.gravity = Gravity.LEFT | Gravity.TOP;
		mMaskScrollImageViewTouch.setLayoutParams(lParams);

		mMaskScrollImageViewTouch.resetDisplayMatrix();
		selectedIndex = pipStyleListView.getTDFSceneInfoIndex(sceneInfo);
		Log.v("mindex", String.format("%d", selectedIndex));

	}

	/**
	 * Works like selectPipItem, but sizes the pip against the screen width minus a 10dp margin
	 * (290dp minus 10dp on small screens) and recenters the foreground in the resized window. A
	 * null scene keeps the current scene for layout but clears the cover, because
	 * getPipCoverBitmap(null) is null.
	 */
	public void applyPipScene(PipSceneInfo sceneInfo) {
		if (locked) {
			return;
		}

		if (sceneInfo != null) {
			currentPipItem = sceneInfo;
		}

		mCoverImageView.setImageBitmap(null);
		Bitmap pipCover = getPipCoverBitmap(sceneInfo);
		setPipCoverBitmap(pipCover);
		mCoverImageView.setImageBitmap(pipCover);

		mMaskScrollImageViewTouch.setMask(getPipMaskBitmap(currentPipItem));

		final DisplayMetrics dm = getResources().getDisplayMetrics();

		float screenSize;
		
		if(PipConfig.isSmallScreen())
		{
			screenSize = PipDimensionUtil.dpToPx(mContext, 290f) - 10 * dm.density;
		}else
		{
			
			screenSize = dm.widthPixels - 10 * dm.density;
		}
		
		// For example, a 1080-pixel-wide screen at density 3 gives 1050, and with sceneSize.x 700
		// the scale is 1.5.
		final float scale = screenSize / (float) currentPipItem.sceneSize.x;

		final Rect scaledPipSize = currentPipItem.pipRect;

		final int left = (int) (scaledPipSize.left * scale);
		final int top = (int) (scaledPipSize.top * scale);
		final int width = (int) (scaledPipSize.width() * scale);
		final int height = (int) (scaledPipSize.height() * scale);

		final FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(width, height);
		lParams.setMargins(left, top, 0, 0);
		lParams.gravity = Gravity.LEFT | Gravity.TOP;
		mMaskScrollImageViewTouch.setLayoutParams(lParams);

		mMaskScrollImageViewTouch.resetDisplayMatrix();

		if (getPipForeBitmap() != null)
			mMaskScrollImageViewTouch.setImageCenterPoint(mMaskScrollImageViewTouch.getImageCenterPointF(), getPipForeBitmap().getWidth(), getPipForeBitmap()
					.getHeight());
	}

	/**
	 * Removes the first item whose id matches, in whichever list holds it, and drops the key when
	 * that list becomes empty. Returning right after the removal keeps the loops from continuing
	 * over a modified list.
	 */
	public void removeCachedPipItem(PipItemInfo info) {
		if (locked) {
			return;
		}
		if (info == null || info.name == null || pipItemsByCategory == null) {
			return;
		}
		Set<String> keys = pipItemsByCategory.keySet();
		if (keys != null) {
			for (String key : keys) {
				ArrayList<PipItemInfo> pipItems = pipItemsByCategory.get(key);
				if (pipItems != null) {
					for (int index = 0; index < pipItems.size(); ++index) {
						PipItemInfo item = pipItems.get(index);
						Log.v("PipProcessView", "PipProcessViewitem name:" + item.name + " info name:" + info.name);
						if (item.id == (info.id)) {
							pipItems.remove(item);
							if (pipItems.size() == 0) {
								pipItemsByCategory.remove(key);
							}
							Log.v("PipProcessView", "PipProcessView refreshGridViewDataWhenDownloadFinished remove success");
							return;
						}

					}

				}

			}

		}

	}

	@Override
	public void cropImageStarted(int resultCode) {
		showLoading();
	}

	@Override
	public void cropImageDidProcessed(ArrayList<Bitmap> aList, int nRet) {
		Log.v("CropImageDidProcessed", "CropImageDidProcessed");

		hideLoading();
		// Only result code 1000 with at least one bitmap is used, and the first bitmap becomes the
		// foreground.
		if (aList.size() > 0 && 1000 == nRet) {
			Bitmap bitmap = aList.get(0);
			setAndCropBitmap(bitmap);
		}
	}

	/**
	 * Sets the new foreground and, only while no background is held, starts PipBackgroundTask on
	 * it with this view as listener. Once a background exists, later crops replace only the
	 * foreground.
	 */
	public void setAndCropBitmap(Bitmap bitmap) {
		setPipForeBitmap(bitmap);
		if (getBackEffectBitmap() == null && bitmap != null) {
			PipBackgroundTask task = new PipBackgroundTask(bitmap);
			task.setListener(this);
			task.execute(mContext);
		}
		if (mMaskScrollImageViewTouch != null) {
			mMaskScrollImageViewTouch.setImageBitmap(bitmap, true);
		}
	}

	/**
	 * Stores the filtered background and makes it the GL view's source, with the stored BACKGROUND
	 * filter name applied.
	 */
	class SetBackEffectBitmapHandler extends Handler {
		final PipProcessView pipView;

		SetBackEffectBitmapHandler(PipProcessView view) {
			pipView = view;
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg != null && msg.obj != null) {
				Bitmap bitmap = (Bitmap) msg.obj;
				pipView.setBackEffectBitmap(bitmap);
				// finish crop image
				pipView.mImageGLSurfaceView.setFilterName(getFilterName(FilterTarget.BACKGROUND));
				pipView.mImageGLSurfaceView.setSourceBitmap(bitmap);
				
			}
		}

	};
	
	@Override
	public void onPipCropProgressUpdate(int progress) {
		
	}

	/**
	 * A null crop is only logged. A non-null crop is filtered with defaultFilterName and passed to
	 * SetBackEffectBitmapHandler.
	 */
	@Override
	public void onPipCropFinish(Bitmap croppedBitmap, int cropStatus) {
		if(croppedBitmap == null) {
			Log.v("cropImagefail", "cropImagefail");	
		}
		if (croppedBitmap != null) {
			mImageGLSurfaceView.processImage(croppedBitmap, defaultFilterName, new SetBackEffectBitmapHandler(this));
		}
	}

	@Override
	public void onPipCropError(Exception e) {
		Log.v("PipProcessView", "PipProcessView onCropFailed");
		hideLoading();
	}

	/**
	 * Clearing the shared cache means getPipForeBitmap can no longer refill a released foreground
	 * afterwards.
	 */
	public void exit() {
		PipBitmapCache.getInstance().clear();
		System.gc();

		if (listener != null) {
			listener.onExit();
		}
	}

	public Bitmap getPipMaskBitmap(PipSceneInfo sceneInfo) {

		return sceneInfo != null ? sceneInfo.getMaskBitmap(mContext) : null;
	}

	public Bitmap getPipCoverBitmap(PipSceneInfo sceneInfo) {
		return sceneInfo != null ? sceneInfo.getCoverBitmap(mContext) : null;
	}

	public void releaseBackEffectBitmap() {
		backEffectBitmap = null;
	}

	public void releasePipForeBitmap() {
		pipForeBitmap = null;
	}

	public Bitmap getPipCoverBitmap() {

		return pipCoverBitmap;
	}

	/**
	 * Recycles the held cover first, so callers must detach it from any view beforehand, as
	 * selectPipItem does.
	 */
	public void setPipCoverBitmap(Bitmap pipCoverBitmap) {
		if (this.pipCoverBitmap != null && !this.pipCoverBitmap.isRecycled()) {
			this.pipCoverBitmap.recycle();
			this.pipCoverBitmap = null;
		}
		this.pipCoverBitmap = pipCoverBitmap;
	}

	/**
	 * Posted to the view's message queue, so it can be called from any thread and runs in order
	 * with hideLoading. The dialog is built once and reused, its content is set only after show(),
	 * and any error while showing is swallowed.
	 */
	public void showLoading() {
		post(new Runnable() {

			@Override
			public void run() {
				try {
					if (loadingDialog == null) {
						final View layout = LayoutInflater.from(mContext).inflate(R.layout.h3, null, false);
						loadingDialog = new ProgressDialog(mContext, R.style.PipLoadingDialog);
						loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						loadingDialog.setCancelable(false);
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.gravity = Gravity.CENTER;

						loadingDialog.show();
						layout.setVisibility(View.GONE);
						loadingDialog.setContentView(layout, lp);

					} else {
						loadingDialog.show();
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Also posted, so a hide queued after a show runs after that show.
	 */
	public void hideLoading() {
		post(new Runnable() {

			@Override
			public void run() {
				try {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onPipItemLoaded(PipItemInfo itemInfo, String packageName, int returnType) {

	}

	/**
	 * Leaves without saving: exit clears the cache and notifies the listener.
	 */
	public void onCancel() {
		exit();

		ProStatistics.uploadStatistic("pip_edit_cancel_cli", String.valueOf(entrance));

	}

	/**
	 * The save finishes asynchronously in SaveImageHandler, so only the statistics are sent here.
	 */
	public void onSave() {
		nextBtnClicked();

		ProStatistics.uploadStatistic("pip_edit_save_cli", String.valueOf(entrance));
		if (currentPipItem != null) {
			ProStatistics.uploadSceneStatistic("pip_scene_save", currentPipItem.getName());
			if (entrance == ENTRANCE_PIP_CAMERA) {
				ProStatistics.uploadSceneStatistic("pip_scene_save_camera", currentPipItem.getName());
			} else {
				ProStatistics.uploadSceneStatistic("pip_scene_save_edit", currentPipItem.getName());
			}
		}
	}
}
