/*
 * Collage editing screen with two modes: classic, built from templets, and magazine, built from
 * regions with a background image. onCreate decodes the picked images on a worker thread, and
 * setupViews wires the views only once decoding succeeds, so every handler below assumes both
 * collage layouts are bound. Clicks, cell callbacks from the layouts and the lazily inflated
 * bottom bars all act on shared state: mode chooses the target layout, selectedId tracks the
 * active bar, and mSourceBitmaps (or singleBitmaps for one image) holds the images. Saving exports
 * the active layout's bitmap, writes it in a background task, then opens a viewer or a release
 * screen.
 */
package com.jb.zcamera.image.collage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.activity.ConfirmReleaseActivity;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageProcessor;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.PictureViewActivity;
import com.jb.zcamera.image.collage.layout.CollageItem;
import com.jb.zcamera.image.collage.layout.CollageLayouts;
import com.jb.zcamera.image.collage.layout.CollageRegion;
import com.jb.zcamera.image.collage.layout.TempletMap;
import com.jb.zcamera.image.collage.util.BackgroundItem;
import com.jb.zcamera.image.collage.util.CollageRatioHolder;
import com.jb.zcamera.image.collage.util.CollageRatioHolder.CollageMode;
import com.jb.zcamera.image.collage.util.CollageSelectListener;
import com.jb.zcamera.image.collage.util.CollageTouchListener;
import com.jb.zcamera.image.collage.util.ColorBackground;
import com.jb.zcamera.image.collage.util.MagazineChangeListener;
import com.jb.zcamera.image.collage.util.ResourceBackground;
import com.jb.zcamera.image.collage.view.BackgroundBarView;
import com.jb.zcamera.image.collage.view.CollageCoverView;
import com.jb.zcamera.image.collage.view.CollageFilterBarView;
import com.jb.zcamera.image.collage.view.CollagePathView;
import com.jb.zcamera.image.collage.view.CollageRelativeLayout;
import com.jb.zcamera.image.collage.view.MagazineChildRectfView;
import com.jb.zcamera.image.collage.view.MagazineCollageRelativeLayout;
import com.jb.zcamera.image.collage.view.MagazineTempletBar;
import com.jb.zcamera.image.collage.view.ProgressBarView;
import com.jb.zcamera.image.collage.view.TempletBarView;
import com.jb.zcamera.image.edit.BottomInsideBarView;
import com.jb.zcamera.image.edit.CheckableImageView;
import com.jb.zcamera.image.shareimage.ShareAdManager;
import com.jb.zcamera.rate.RateDialogHelper;
import com.jb.zcamera.storage.FileUtils;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.ui.CircleProgressView;
import com.jb.zcamera.utils.ActivityUtil;
import com.jb.zcamera.utils.RectUtils;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

/**
 * 拼图界面 包括 经典和 多图片
 */
public class CollageActivity extends CustomThemeActivity implements
        View.OnClickListener, CollageCoverCallback {
    /**
     * Its touch listener consumes every event on this overlay and dismisses the pop menu on
     * finger-up, but only while neither collage layout is in filter mode.
     */
    private RelativeLayout touchOverlay;
    private CollageRelativeLayout classicCollageLayout;
    private MagazineCollageRelativeLayout magazineCollageLayout;
    private ArrayList<BitmapBean> imageDataList;
    /**
     * Decoded images in the same order as imageDataList, so index i here matches index i there.
     * confirmFilter and the image-replace path rely on this when they call set(index, ...) on both
     * lists.
     */
    public ArrayList<Bitmap> mSourceBitmaps;
    /**
     * Used only when exactly one image was picked: the classic layout then reads this one-item
     * list instead of mSourceBitmaps, so classic filter results are stored here rather than in the
     * list the magazine layout also uses.
     */
    private ArrayList<Bitmap> singleBitmaps;
    private LinearLayout bottomBar;
    private LinearLayout bottomBarContainer;
    private TempletBarView templetBar;
    private MagazineTempletBar magazineTempletBar;
    private ImageView beautyBadge;
    private ProgressBarView progressBar;
    private BackgroundBarView backgroundBar;
    private CollageFilterBarView filterBar;
    private BottomInsideBarView insideBottomBar;
    private ImageView saveOrShareButton;
    private ImageView closeButton;
    private ImageView galleryButton;
    private ImageView rotateButton;
    private ImageView flipButton;
    private ImageView filterButton;
    private View bottomBackground;
    private CollageCoverView coverView;
    private View topControlsView;
    private View classicTab;
    private View magazineTab;
    private CheckableImageView classicModeButton;
    private CheckableImageView magazineModeButton;
    private ToggleButton classicToggle;
    private ToggleButton frameToggle;
    private ToggleButton backgroundToggle;
    private TextView classicLabel;
    private TextView magazineLabel;
    /**
     * Floating menu for the selected cell. Its tag holds the cell it was opened for, so a second
     * tap on that same cell closes the menu instead of repositioning it.
     */
    public LinearLayout mPopMenu;
    private CircleProgressView progressView;
    private ArrayList<CollageRegion> templets;
    private Animation popAnimation;
    private Animation bottomInAnim;
    private Animation bottomOutAnim;
    private Animation topInAnim;
    private Animation topOutAnim;
    /**
     * Read from an intent extra. It switches the save icon to a share icon, passes the export
     * through ImageProcessor before writing, and sends the saved path to ConfirmReleaseActivity
     * instead of PictureViewActivity.
     */
    private boolean needShare;// 是否需要分享

    /**
     * Number of loaded bitmaps. It is the key for the templet and region maps and decides whether
     * the classic layout reads singleBitmaps.
     */
    private int imageCount;

    /**
     * MODE_CLASSIC or MODE_MAGAZINE. It picks which layout receives rotate, flip, filter, replace
     * and save, and which layout setFilterBitmap targets.
     */
    private int mode = MODE_CLASSIC;
    /**
     * Id of the active bar or tab. onClick, confirmFilter, cancelFilter and the theme and color
     * methods compare against it. It starts on the classic templet toggle.
     */
    private int selectedId = R.id.xr;
    private AlertDialog exitDialog;
    private ProgressDialog saveProgressDialog;
    private ProgressDialog loadingDialog;

    /**
     * Used only to delay navigation after a save when the share ad has not loaded yet.
     */
    private Handler handler;
    /**
     * Holds the latest loading task, either the initial load or an image replacement, so onDestroy
     * can cancel whichever is still running.
     */
    private AsyncTask asyncTask;

    /**
     * Raw touch point saved when a cover is shown. moveCollageCover measures the drag from here.
     */
    private float lastTouchX;
    private float lastTouchY;

    public static final int MODE_CLASSIC = 0;
    public static final int MODE_MAGAZINE = 1;

    /**
     * Request code for the external image picker. onActivityResult matches on it to replace the
     * selected cell's image.
     */
    public static final int REQUEST_CODE_CHANGE_IMAGE = 101;

    /**
     * Extra key for the BitmapBean list in the launch intent and for the single BitmapBean the
     * picker returns. The start helpers write the same literal "images" directly.
     */
    public static final String IMAGE_DATA = "images";

    /**
     * Launches for a result without the share extra, so needShare stays false and a successful
     * save ends in PictureViewActivity.
     */
    public static void startCollageActivity(Activity act, ArrayList<BitmapBean> list, int requestCode) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("images", list);
        intent.setClass(act, CollageActivity.class);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as startCollageActivity, but it also sets the share flag and a topic id. After saving,
     * the file path and this topic id go to ConfirmReleaseActivity; if the topic extra were
     * absent, 0 is used.
     */
    public static void startCollageActivityShare(Activity act, ArrayList<BitmapBean> list, int requestCode, int topicId) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("images", list);
        intent.setClass(act, CollageActivity.class);
        intent.putExtra("com.jb.zcamera.extra.IS_NEED_SHARE", true);
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * If the intent carries no images, the screen finishes before any layout is set. Otherwise the
     * images are decoded on the thread pool behind a non-cancelable dialog, and setupViews runs
     * only from onPostExecute, so no click can reach a handler before the bitmaps and views exist.
     * The entry event is logged in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        imageDataList = intent.getParcelableArrayListExtra(IMAGE_DATA);
        needShare = intent.getBooleanExtra("com.jb.zcamera.extra.IS_NEED_SHARE", false);
        if (imageDataList == null || imageDataList.size() == 0) {
            finish();
        } else {
            setContentView(R.layout.e1);
            handler = new Handler();
            asyncTask = new AsyncTask() {

                // The task base class works with Object, so this override casts the result and
                // forwards it to the typed overload further down.
                @Override
                protected void onPostExecute(Object result) {
                    onPostExecute((ArrayList<Bitmap>) result);
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return loadBitmaps(params);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is created once and reused on later loads. show is called before
                    // setContentView so the dialog builds its own content first, and that content
                    // is then replaced by the inflated layout with full width and centred gravity.
                    if (loadingDialog == null) {
                        View view = getLayoutInflater().inflate(
                                R.layout.h3, null, false);
                        loadingDialog = new ProgressDialog(CollageActivity.this,
                                ProgressDialog.THEME_TRADITIONAL);
                        loadingDialog
                                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        loadingDialog.setCancelable(false);
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.gravity = Gravity.CENTER;
                        loadingDialog.show();
                        loadingDialog.setContentView(view, params);// 设置弹出框加载的布局
                    } else {
                        loadingDialog.show();
                    }
                }

                // params[0] is the whole BitmapBean list handed to executeOnExecutor below.
                protected ArrayList<Bitmap> loadBitmaps(Object... params) {
                    return ImageUtils.loadBitmaps((ArrayList<BitmapBean>) params[0]);
                }

                protected void onPostExecute(ArrayList<Bitmap> result) {
                    super.onPostExecute(result);
                    try {
                        // dismiss is guarded because the window may already be gone, for example
                        // if the activity was torn down while decoding.
                        loadingDialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // A null result, or fewer bitmaps than beans, means some image failed to
                    // decode. The screen closes rather than building a collage with missing cells.
                    if (result == null || result.size() != imageDataList.size()) {
                        finish();
                    } else {
                        mSourceBitmaps = result;
                        setupViews();
                    }
                }
            };
            // Runs on the thread pool executor, with the full list as the single parameter read by
            // loadBitmaps.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageDataList);
        }
        ProStatistics.logEvent("col_enter_collage");
    }

    /**
     * Binds views and makes this activity the click listener, then configures the classic layout
     * for the loaded image count: the first templet for that count, a 1:1 ratio and distance 15.
     * Theme and color are applied last so every view they touch is already bound. This must run
     * only after mSourceBitmaps is set.
     */
    private void setupViews() {
        topControlsView = findViewById(R.id.x0);
        classicTab = findViewById(R.id.x3);
        magazineTab = findViewById(R.id.xq);
        magazineTab.setVisibility(View.VISIBLE);
        bottomBackground = findViewById(R.id.wx);
        beautyBadge = (ImageView) findViewById(R.id.x7);
        bottomBarContainer = (LinearLayout) findViewById(R.id.xb);
        bottomBar = (LinearLayout) findViewById(R.id.wy);
        templetBar = (TempletBarView) findViewById(R.id.xc);
        touchOverlay = (RelativeLayout) findViewById(R.id.x9);
        classicCollageLayout = (CollageRelativeLayout) findViewById(R.id.x_);
        magazineCollageLayout = (MagazineCollageRelativeLayout) findViewById(R.id.xa);
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Filter mode needs the selected cell to stay selected, so taps on the overlay
                    // do not cancel it during filtering.
                    if (!classicCollageLayout.isInFilterMode() && !magazineCollageLayout.isInFilterMode())
                        cancelPopMenu();
                }
                return true;
            }
        });
        mPopMenu = (LinearLayout) findViewById(R.id.xl);
        galleryButton = (ImageView) findViewById(R.id.xm);
        rotateButton = (ImageView) findViewById(R.id.xn);
        flipButton = (ImageView) findViewById(R.id.xo);
        filterButton = (ImageView) findViewById(R.id.xp);
        saveOrShareButton = (ImageView) findViewById(R.id.go);
        progressView = (CircleProgressView) findViewById(R.id.gp);
        closeButton = (ImageView) findViewById(R.id.wz);
        classicModeButton = (CheckableImageView) findViewById(R.id.x1);
        magazineModeButton = (CheckableImageView) findViewById(R.id.x5);
        classicToggle = (ToggleButton) findViewById(R.id.xr);
        frameToggle = (ToggleButton) findViewById(R.id.xs);
        backgroundToggle = (ToggleButton) findViewById(R.id.xt);
        classicLabel = (TextView) findViewById(R.id.x2);
        magazineLabel = (TextView) findViewById(R.id.x6);
        coverView = (CollageCoverView) findViewById(R.id.xk);
        // The cover view reports touch start and end to touchListener, which clears the in-change
        // flags of both layouts when the touch ends.
        coverView.setListener(touchListener);
        topControlsView.setOnClickListener(this);
        classicTab.setOnClickListener(this);
        classicToggle.setOnClickListener(this);
        frameToggle.setOnClickListener(this);
        backgroundToggle.setOnClickListener(this);
        saveOrShareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        ArrayList<CollageItem> templetlist;
        imageCount = mSourceBitmaps.size();
        // Templets and magazine region lists are looked up by image count. The templetlist.get(0)
        // call below needs a non-empty entry for this count in TempletMap.
        templetlist = TempletMap.itemsByCount.get(imageCount);
        templets = CollageLayouts.layoutsByCount.get(imageCount);
        CollageMode type = CollageMode.RATIO_1_1;
        classicCollageLayout.setType(type);
        singleBitmaps = new ArrayList<Bitmap>();
        // With one image, the classic layout gets its own list that starts with the same bitmap. A
        // classic filter then replaces the entry in singleBitmaps and leaves mSourceBitmaps, which
        // the magazine layout reads, unchanged.
        if (imageCount == 1) {
            singleBitmaps.add(mSourceBitmaps.get(0));
            classicCollageLayout.setSourceBitmaps(singleBitmaps);
        } else {
            classicCollageLayout.setSourceBitmaps(mSourceBitmaps);
        }
        classicCollageLayout.setTemplet(templetlist.get(0));
        classicCollageLayout.setDistanceProgress(15);
        templetBar.init(templetlist, type, selectListener);
        // onThemeChanged runs first. onColorChanged then overrides colors only under the default
        // theme.
        onThemeChanged();
        if(isDefaultTheme()) {
            onColorChanged();
        }
        // The badge shows until the magazine tab is first opened; that click clears the flag in
        // ShareRecorder.
        if (ShareRecorder.isBeautyBadgeShown()) {
            beautyBadge.setVisibility(View.VISIBLE);
        } else {
            beautyBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the frame bar. This setter and setDistanceProgress do nothing if the classic
     * layout has not been bound yet.
     */
    public void setRoundProgress(int progress) {
        if (classicCollageLayout != null) {
            classicCollageLayout.setRoundProgress(progress);
        }
    }

    public void setDistanceProgress(int progress) {
        if (classicCollageLayout != null) {
            classicCollageLayout.setDistanceProgress(progress);
        }
    }

    /**
     * Cancels any pending load, empties the bitmap lists and releases the layouts and the filter
     * bar. Each step is null-checked because the screen can finish in onCreate before any view is
     * bound, and any throwable is swallowed so teardown itself cannot crash.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
            if (mSourceBitmaps != null) {
                mSourceBitmaps.clear();
            }
            if (singleBitmaps != null) {
                singleBitmaps.clear();
            }
            if (classicCollageLayout != null) {
                classicCollageLayout.destory();
            }
            if (magazineCollageLayout != null) {
                magazineCollageLayout.destory();
                // The magazine template data is cleared only if that bar was ever inflated.
                if (magazineTempletBar != null) {
                    magazineTempletBar.mMagazineListAdapter.dataList.clear();
                }
            }
            if (filterBar != null) {
                filterBar.destory();
            }
            System.gc();
        } catch (Throwable e) {

        }

    }

    /**
     * Pushes primary and emphasis colors into each bar that exists. Bars still sitting in their
     * ViewStub are null and are skipped. A label is recolored only when selectedId matches the id
     * compared for it.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();

        if (bottomBackground != null) {
            bottomBackground.setBackgroundColor(primaryColor);
        }
        if (insideBottomBar != null) {
            insideBottomBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (classicCollageLayout != null) {
            classicCollageLayout.doColorUIChange(primaryColor, emphasisColor);
        }
        if (filterBar != null) {
            filterBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (progressBar != null) {
            progressBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (backgroundBar != null) {
            backgroundBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (templetBar != null) {
            templetBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (templetBar != null) {
            templetBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (magazineModeButton != null) {
            magazineModeButton.doColorUIChange(primaryColor, emphasisColor);
        }
        if (classicModeButton != null) {
            classicModeButton.doColorUIChange(primaryColor, emphasisColor);
        }
        if (magazineLabel != null) {
            if (selectedId == R.id.x3) {
                magazineLabel.setTextColor(emphasisColor);
            }
        }
        if (classicLabel != null) {
            if (selectedId == R.id.xr) {
                classicLabel.setTextColor(emphasisColor);
            }
        }
    }

    /**
     * Applies theme drawables and text colors to the bound views. The save button icon depends on
     * needShare, and each label gets the checked color only when selectedId equals the id tested
     * for it; otherwise it gets the normal text color.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();

        if (bottomBackground != null) {
            bottomBackground.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg,
                    R.drawable.primary_color));
        }
        if (insideBottomBar != null) {
            insideBottomBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (classicCollageLayout != null) {
            classicCollageLayout.doThemeChanged(primaryColor, emphasisColor);
        }
        if (filterBar != null) {
            filterBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (progressBar != null) {
            progressBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (backgroundBar != null) {
            backgroundBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (templetBar != null) {
            templetBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (closeButton != null) {
            closeButton.setImageDrawable(getThemeDrawable(R.drawable.cancel_icon));
            closeButton.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));
        }
        if (saveOrShareButton != null) {
            if (needShare) {
                saveOrShareButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
            } else {
                saveOrShareButton.setImageDrawable(getThemeDrawable(R.drawable.save_icon));
            }
            saveOrShareButton.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));
        }

        if (magazineModeButton != null) {
            magazineModeButton.setThemeImageDrawable(getThemeDrawable(R.drawable.collage_magazine_icon),
                    getThemeDrawable(R.drawable.collage_magazine_select_icon));
        }
        if (classicModeButton != null) {
            classicModeButton.setThemeImageDrawable(getThemeDrawable(R.drawable.collage_frame_icon),
                    getThemeDrawable(R.drawable.collage_frame_checked_icon));
        }
        int textColor = getThemeColor(R.color.collage_bottom_text_color,R.color.default_color);
        int textCheckColor = getThemeColor(R.color.collage_bottom_text_checked_color, R.color.accent_color);

        if (magazineLabel != null) {
            if (selectedId == R.id.x3) {
                magazineLabel.setTextColor(textCheckColor);
            } else {
                magazineLabel.setTextColor(textColor);
            }
        }
        if (classicLabel != null) {
            if (selectedId == R.id.xr) {
                classicLabel.setTextColor(textCheckColor);
            } else {
                classicLabel.setTextColor(textColor);
            }
        }
        if(mPopMenu != null) {
            mPopMenu.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_bg,R.drawable.main_bg_color));
        }
        if(filterButton != null) {
            filterButton.setImageDrawable(getThemeDrawable(R.drawable.filter_icon));
            filterButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector, R.drawable.image_edit_sencond_bg_selector));
        }
        if(galleryButton != null) {
            galleryButton.setImageDrawable(getThemeDrawable(R.drawable.gallery_icon));
            galleryButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector, R.drawable.image_edit_sencond_bg_selector));
        }
        if(rotateButton != null) {
            rotateButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_tool_rotate_right));
            rotateButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector, R.drawable.image_edit_sencond_bg_selector));
        }
        if(flipButton != null) {
            flipButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_tool_rotate_flip));
            flipButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector, R.drawable.image_edit_sencond_bg_selector));
        }
    }

    /**
     * Hides the pop menu and clears the cell selection in both layouts, whatever the mode. Both
     * layouts must already be bound.
     */
    public void cancelPopMenu() {
        closePopView();
        classicCollageLayout.cancelSelectEdit();
        magazineCollageLayout.cancelSelectEdit();
    }

    /**
     * Back is handled on key-up and always opens the exit confirmation instead of finishing
     * directly.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every button that setupViews and initInsideBottomBar register routes here. Each case first
     * updates mode or selectedId, then calls updateTabSelection, which decides which bar is
     * visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go:
                RateDialogHelper.recordSave();
                ShareAdManager.getInstance().loadAd(this, false);
                // Builds a timestamped jpg name and exports the active layout's bitmap on the UI
                // thread. Bitmap, directory and name go to the save task in exactly that order,
                // because saveImage rejects anything but three params. The ad load starts first so
                // showResult can check whether the ad is ready.
                String fileName = "zcamera-"
                        + ImageUtils.formatTime(System.currentTimeMillis()) + ".jpg";
                String outputDirectory = FileUtils.getSaveDirectory();
                Bitmap export = mode == MODE_CLASSIC ? classicCollageLayout
                        .getCollageBitmap() : magazineCollageLayout
                        .getCollageBitmap();
                createSaveTask().execute(export, outputDirectory,
                        fileName);
                recordSaveEvent();
                break;

            case R.id.wz:
                showExitDialog();
                break;

            // Ids q3 and gn apply or discard the current filter. Both do nothing unless the filter
            // bar is the active selection.
            case R.id.q3:
                confirmFilter();
                break;

            case R.id.gn:
                cancelFilter();
                break;

            // Each of the three toggles sets selectedId, shows its own bar and closes the pop
            // menu.
            case R.id.xr:
                selectedId = R.id.xr;
                updateTabSelection(selectedId);
                cancelPopMenu();
                ProStatistics.logEvent("col_cli_style");
                break;

            case R.id.xt:
                selectedId = R.id.xt;
                updateTabSelection(selectedId);
                cancelPopMenu();
                ProStatistics.logEvent("col_cli_background");
                break;

            case R.id.xs:
                selectedId = R.id.xs;
                updateTabSelection(selectedId);
                cancelPopMenu();
                ProStatistics.logEvent("col_cli_frame");
                break;

            case R.id.xp:
                // Opens the filter bar on the selected cell and puts the active layout into filter
                // mode. The magazine tab is hidden until the filter is confirmed or cancelled.
                selectedId = R.id.xp;
                updateTabSelection(selectedId);
                magazineTab.setVisibility(View.GONE);
                if (mode == MODE_CLASSIC) {
                    classicCollageLayout.setFilterMode(true);
                } else {
                    magazineCollageLayout.setFilterMode(true);
                }
                ProStatistics.logEvent("col_cli_filter");
                break;

            case R.id.xm:
                // The picker returns through onActivityResult with REQUEST_CODE_CHANGE_IMAGE.
                ActivityUtil.startPickImageForResult(this, REQUEST_CODE_CHANGE_IMAGE);
                ProStatistics.logEvent("col_cli_replace");
                break;

            case R.id.xn:
                // Each tap rotates the selected cell of the active layout by another 90 degrees.
                if (mode == MODE_CLASSIC) {
                    classicCollageLayout.rotation(90);
                    ProStatistics.logEvent("col_cli_rotation");
                } else {
                    magazineCollageLayout.rotation(90);
                    ProStatistics.logEvent("col_cli_rotation");
                }
                break;

            case R.id.xo:
                if (mode == MODE_CLASSIC) {
                    classicCollageLayout.flip(true);
                } else {
                    magazineCollageLayout.flip(true);
                }
                ProStatistics.logEvent("col_cli_flip");
                break;

            case R.id.x0:
                // Switches back to classic mode. With several images, the classic layout is given
                // mSourceBitmaps again, which may now hold images replaced or filtered in magazine
                // mode; with one image it keeps reading singleBitmaps.
                mode = MODE_CLASSIC;
                selectedId = R.id.x0;
                updateTabSelection(selectedId);
                if(imageCount > 1) {
                    classicCollageLayout.setSourceBitmaps(mSourceBitmaps);
                }
                ProStatistics.logEvent("col_cli_classic_collage");
                break;

            case R.id.x3:
                // Repeated taps while magazine mode is already selected are ignored.
                // updateTabSelection must run before the first-open item click, because it
                // inflates and initialises magazineTempletBar; that click then applies the first
                // template once, with the source bitmaps already set on the layout.
                if (selectedId == R.id.x3) {
                    return;
                }
                selectedId = R.id.x3;
                mode = MODE_MAGAZINE;
                if (mPopMenu.getVisibility() == View.VISIBLE) {
                    mPopMenu.setVisibility(View.GONE);
                }
                magazineTab.setVisibility(View.GONE);
                updateTabSelection(selectedId);
                magazineCollageLayout.setSourceBitmaps(mSourceBitmaps);
                if (firstMagazineOpen) {
                    magazineTempletBar.mListView.performItemClick(
                            magazineTempletBar.mListView.getChildAt(0), 0,
                            magazineTempletBar.mListView.getItemIdAtPosition(0));
                    firstMagazineOpen = false;
                }
                ProStatistics.logEvent("col_cli_magazine_collage");
                // The badge flag is cleared permanently the first time magazine mode opens.
                if (ShareRecorder.isBeautyBadgeShown()) {
                    ShareRecorder.setBeautyBadgeShown(false);
                    stopBeautyAnimation();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Despite the name, this only hides the badge view.
     */
    public void stopBeautyAnimation() {
        beautyBadge.setVisibility(View.GONE);
    }

    /**
     * Logs save statistics. In classic mode, round and distance progress are bucketed into five
     * bands of 20: 15 gives "1", 40 gives "3" (40 is not below 40 but is below 60), and 100 gives
     * "5". A value above 100 logs nothing. Magazine mode logs the image count instead.
     */
    private void recordSaveEvent() {
        if(mode == MODE_CLASSIC){
            ProStatistics.logEvent("save_classic_collage");
            // The templet bar's ratio index selects the value from CollageRatioHolder.ratios.
            ProStatistics.logEventWithValue("cus_c_save_ratio", CollageRatioHolder.ratios[templetBar.getRatioIndex()]);
            int roundProgress = classicCollageLayout.getRoundProgress();
            int distanceProgress = classicCollageLayout.getDistanceProgress();
            if(roundProgress < 20) {
                ProStatistics.logEventWithValue("cus_c_save_r_p", "1");
            } else if(roundProgress < 40) {
                ProStatistics.logEventWithValue("cus_c_save_r_p", "2");
            } else if(roundProgress < 60) {
                ProStatistics.logEventWithValue("cus_c_save_r_p", "3");
            } else if(roundProgress < 80) {
                ProStatistics.logEventWithValue("cus_c_save_r_p", "4");
            } else if(roundProgress <= 100) {
                ProStatistics.logEventWithValue("cus_c_save_r_p", "5");
            }
            if(distanceProgress < 20) {
                ProStatistics.logEventWithValue("cus_c_save_d_p", "1");
            } else if(distanceProgress < 40) {
                ProStatistics.logEventWithValue("cus_c_save_d_p", "2");
            } else if(distanceProgress < 60) {
                ProStatistics.logEventWithValue("cus_c_save_d_p", "3");
            } else if(distanceProgress < 80) {
                ProStatistics.logEventWithValue("cus_c_save_d_p", "4");
            } else if(distanceProgress <= 100) {
                ProStatistics.logEventWithValue("cus_c_save_d_p", "5");
            }
        } else {
            ProStatistics.logEvent("sava_magazine_collage");
            ProStatistics.logEventWithValue("custom_save_magazine_num", "" + mSourceBitmaps.size());
        }
    }

    /**
     * Commits the filtered bitmap. changeBitmap swaps it into the layout for the filter bar's
     * source and returns an index, which is written into the list that layout reads: singleBitmaps
     * for single-image classic, otherwise mSourceBitmaps. A negative index leaves both lists
     * untouched. Filter mode then ends and the main bar returns.
     */
    private void confirmFilter() {
        if (selectedId == R.id.xp) {
            Bitmap currentFilteredBitmap = filterBar.getCurrentBitmap();
            if (mode == MODE_CLASSIC) {
                int index = classicCollageLayout.changeBitmap(
                        filterBar.getSourceBitmap(), currentFilteredBitmap);
                if (index >= 0) {
                    if (imageCount == 1) {
                        singleBitmaps.set(index, currentFilteredBitmap);
                    } else {
                        mSourceBitmaps.set(index, currentFilteredBitmap);
                    }
                }
                classicCollageLayout.setFilterMode(false);
                classicCollageLayout.cancelSelectEdit();
            } else {
                int index = magazineCollageLayout.changeBitmap(
                        filterBar.getSourceBitmap(), currentFilteredBitmap);
                if (index >= 0) {
                    mSourceBitmaps.set(index, currentFilteredBitmap);
                }
                magazineCollageLayout.setFilterMode(false);
                magazineCollageLayout.cancelSelectEdit();
            }
            // Calling getFilterBarView here also re-shows the inside bar labelled Original;
            // showBottomBar(true, 0) right after swaps back to the main bar.
            getFilterBarView().setVisibility(View.GONE,null);
            showBottomBar(true, 0);
            returnToMainBar();
        }
    }

    /**
     * Undoes any preview by putting the filter bar's source bitmap back on the active layout
     * through setFilterBitmap, then leaves filter mode the same way confirmFilter does.
     */
    private void cancelFilter() {
        if (selectedId == R.id.xp) {
            setFilterBitmap(filterBar.getSourceBitmap());
            if (mode == MODE_CLASSIC) {
                classicCollageLayout.setFilterMode(false);
                classicCollageLayout.cancelSelectEdit();
            } else {
                magazineCollageLayout.setFilterMode(false);
                magazineCollageLayout.cancelSelectEdit();
            }
            getFilterBarView().setVisibility(View.GONE, null);
            showBottomBar(true, 0);
            returnToMainBar();
        }
    }

    /**
     * Restores selectedId from whichever mode button is checked and reapplies it. For classic,
     * this re-clicks the templet toggle through updateTabSelection.
     */
    private void returnToMainBar() {
        if (classicModeButton.isChecked()) {
            selectedId = R.id.x0;
        } else if (magazineModeButton.isChecked()) {
            selectedId = R.id.x3;
        }
        updateTabSelection(selectedId);
        cancelPopMenu();
    }

    /**
     * Shows a bitmap in the selected cell of the active layout. cancelFilter uses it to restore
     * the source.
     */
    public void setFilterBitmap(Bitmap bitmap) {
        if (mode == MODE_CLASSIC) {
            classicCollageLayout.setFilterBitmap(bitmap);
        } else {
            magazineCollageLayout.setFilterBitmap(bitmap);
        }
    }

    /**
     * 更新当前选择的tab
     */
    private void updateTabSelection(int id) {
        // Every child of bottomBarContainer is hidden first, so at most one of these bars is
        // visible afterwards. The three toggle branches also keep the ToggleButtons mutually
        // exclusive.
        int total = bottomBarContainer.getChildCount();
        for (int i = 0; i < total; i++) {
            bottomBarContainer.getChildAt(i).setVisibility(View.GONE);
        }
        if (id == R.id.xr) {
            getTempletBarView().setVisibility(View.VISIBLE);
            classicToggle.setChecked(true);
            backgroundToggle.setChecked(false);
            frameToggle.setChecked(false);
        } else if (id == R.id.xt) {
            getBackgroundBarView().setVisibility(View.VISIBLE);
            backgroundToggle.setChecked(true);
            classicToggle.setChecked(false);
            frameToggle.setChecked(false);
        } else if (id == R.id.xs) {
            getProgressBarView().setVisibility(View.VISIBLE);
            frameToggle.setChecked(true);
            classicToggle.setChecked(false);
            backgroundToggle.setChecked(false);
        } else if (id == R.id.xp) {
            // The filter bar receives the selected cell's current source bitmap, which
            // confirmFilter and cancelFilter later read back through getSourceBitmap.
            closePopView();
            if (mode == MODE_CLASSIC) {
                getFilterBarView().setVisibility(View.VISIBLE,
                        classicCollageLayout.getCurrentSourceBitmap());
            } else {
                getFilterBarView().setVisibility(View.VISIBLE,
                        magazineCollageLayout.getCurrentSourceBitmap());
            }
        } else if (id == R.id.x0) {
            magazineCollageLayout.setVisibility(View.GONE);
            classicCollageLayout.setVisibility(View.VISIBLE);
            magazineTab.setVisibility(View.VISIBLE);
            // This click re-enters onClick with the templet toggle's id. So after a tap on x0,
            // selectedId ends as that toggle's id rather than x0, the templet bar is shown and the
            // pop menu is closed.
            classicToggle.performClick();// 为了使经典模式默认选中内容
            updateTabColors(R.id.x0);
        } else if (id == R.id.x3) {
            classicCollageLayout.setVisibility(View.GONE);
            magazineCollageLayout.setVisibility(View.VISIBLE);
            magazineTab.setVisibility(View.GONE);
            // Inflating here is what lets the x3 click in onClick reach
            // magazineTempletBar.mListView on the first open.
            getMagazineTempletBar().setVisibility(View.VISIBLE);
            updateTabColors(R.id.x3);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated bar is cached in progressBar and later
     * calls return the same view.
     */
    private View getProgressBarView() {
        if (progressBar == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.xh);
            progressBar = (ProgressBarView) stub.inflate();
        }
        return progressBar;
    }

    private View getTempletBarView() {
        return templetBar;
    }

    /**
     * Inflates on first use. Every call also switches the bottom area to the inside bar labelled
     * Original, including the calls made while hiding the filter bar.
     */
    private CollageFilterBarView getFilterBarView() {
        if (filterBar == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.xg);
            filterBar = (CollageFilterBarView) stub.inflate();
        }
        showInsideBottomBarWithName("Original");
        return filterBar;
    }

    /**
     * Inflated once and given selectListener, so background picks reach onBackgroundSelected.
     */
    private View getBackgroundBarView() {
        if (backgroundBar == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.xi);
            backgroundBar = (BackgroundBarView) stub.inflate();
            backgroundBar.init(selectListener);
        }
        return backgroundBar;
    }

    /**
     * Inflates the inside bottom bar and routes its clicks to onClick. Callers check
     * insideBottomBar for null first because the stub cannot be inflated twice.
     */
    private void initInsideBottomBar() {
        ViewStub stub = (ViewStub) findViewById(R.id.x8);
        insideBottomBar = (BottomInsideBarView) stub.inflate();
        insideBottomBar.setOnClickListener(this);
    }

    /**
     * Name callers pass type 1 to showBottomBar and progress callers pass type 2. The type is
     * applied only when the inside bar is being shown.
     */
    public void showInsideBottomBarWithName(String name) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setNameText(name);
        showBottomBar(false, 1);
    }

    public void showInsideBottomBarWithName(int resourceId) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setNameText(resourceId);
        showBottomBar(false, 1);
    }

    /**
     * The seek bar takes the given color; the overload below resets it to the bar's default color.
     */
    public void showInsideBottomBarWithProgress(int progress, int color) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setSeekBarColor(color);
        insideBottomBar.setProgress(progress);
        showBottomBar(false, 2);
    }

    public void showInsideBottomBarWithProgress(int progress) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setSeekBarDefaultColor();
        insideBottomBar.setProgress(progress);
        showBottomBar(false, 2);
    }

    /**
     * Swaps the main bar and the inside bar with slide animations, but only when the target bar is
     * hidden, so repeated calls do not restart an animation. A repeated hide only updates the
     * inside bar's type. Showing the main bar ignores type.
     */
    public void showBottomBar(boolean bShow, int type) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        if(bShow && bottomBar.getVisibility() == View.GONE) {
            bottomBar.setVisibility(View.VISIBLE);
            insideBottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(getBottomIn());
            insideBottomBar.startAnimation(getTopOut());
        }else if(!bShow && insideBottomBar.getVisibility() == View.GONE) {
            insideBottomBar.setType(type);
            insideBottomBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(getBottomOut());
            insideBottomBar.startAnimation(getTopIn());
        } else if(!bShow){
            insideBottomBar.setType(type);
        }
    }

    /**
     * When a touch on the cover ends, both layouts drop their in-change state, whatever the
     * current mode.
     */
    private CollageTouchListener touchListener = new CollageTouchListener() {

        @Override
        public void onStateChanged(boolean touching) {
            if (!touching) {
                classicCollageLayout.setAllViewNotInChange();
                magazineCollageLayout.setAllViewNotInChange();
            }
        }
    };

    /**
     * Shared by the templet bar and the background bar; every change goes to the classic layout
     * only. A ratio change also updates templetBar so its previews match the layout. Background
     * items that are neither color nor resource are ignored.
     */
    private CollageSelectListener selectListener = new CollageSelectListener() {

        @Override
        public void onTempletSelected(CollageItem item) {
            classicCollageLayout.setTemplet(item);
            cancelPopMenu();
        }

        @Override
        public void onRatioSelected(CollageMode ratio) {
            classicCollageLayout.setType(ratio);
            templetBar.setType(ratio);
            cancelPopMenu();
        }

        @Override
        public void onBackgroundSelected(BackgroundItem item) {
            if (item instanceof ColorBackground) {
                ColorBackground colorbg = (ColorBackground) item;
                classicCollageLayout.setBgDrawable(colorbg.getColorDrawable());
            } else if (item instanceof ResourceBackground) {
                ResourceBackground resourceBg = (ResourceBackground) item;
                classicCollageLayout.setBgResource(resourceBg.getResourceId());
            }
        }
    };

    /**
     * imageIndex selects the region list from templets, the layouts for the current image count,
     * which is applied with the given background bitmap and layout scale.
     */
    private MagazineChangeListener magazineChangeListener = new MagazineChangeListener() {

        @Override
        public void onMagazineSelected(Bitmap resource, int imageIndex, float layoutScale) {
            magazineCollageLayout.setRatioAnTempletAndBg(layoutScale, imageIndex,
                    templets.get(imageIndex), resource);
        }
    };

    /**
     * True until the magazine tab is first opened. The x3 click then applies the first template
     * automatically and clears this flag.
     */
    private boolean firstMagazineOpen = true;

    /**
     * A non-null path view means a classic cell; otherwise the magazine child is used. The cover
     * starts on the cell's screen rect and grows by 10% around the touch point, shifted into
     * screen space by the layout's left and top. For example, a 100x100 rect at (0,0) with pivot
     * (50,50) ends at (-5,-5,105,105).
     */
    @Override
    public void showCollageCover(CollagePathView view,
            MagazineChildRectfView imageView, float rawX, float rawY) {
        if (coverView != null) {
            if (view != null) {
                lastTouchX = rawX;
                lastTouchY = rawY;
                RectF start = RectUtils.getRectOnScreen(view);
                Matrix m = new Matrix();
                RectF bounds = classicCollageLayout.getViewRect();
                m.postScale(1.1f, 1.1f, bounds.left + rawX, bounds.top + rawY);
                RectF end = new RectF();
                m.mapRect(end, start);
                Bitmap mBitmap = view.getCurrentBitmap(200);
                coverView.setImageBitmap(mBitmap);
                coverView.startShowAnimation(start, end, start);
            } else {
                lastTouchX = rawX;
                lastTouchY = rawY;
                RectF start = RectUtils.getRectOnScreen(imageView);
                Matrix m = new Matrix();
                RectF bounds = magazineCollageLayout.getViewRect();
                m.postScale(1.1f, 1.1f, bounds.left + rawX, bounds.top + rawY);
                RectF end = new RectF();
                m.mapRect(end, start);
                Bitmap mBitmap = imageView.getCurrentBitmap(200);
                coverView.setImageBitmap(mBitmap);
                coverView.startShowAnimation(start, end, start);
            }
        }
    }

    /**
     * For a drag, the start rect is the cell's screen rect moved by tranX and tranY, and the end
     * rect has the same size, centred on the touch point and shifted by the layout origin.
     * Example: a 200x100 cell, touch (300,400), layout at (0,50) gives end (200,400,400,500). The
     * unshifted rect is passed as the third argument.
     */
    @Override
    public void showMoveCover(CollagePathView view,
            MagazineChildRectfView imageView, float rawX, float rawY,
            float tranX, float tranY) {
        if (coverView != null) {
            if (view != null) {
                lastTouchX = rawX;
                lastTouchY = rawY;
                RectF start = RectUtils.getRectOnScreen(view);
                RectF temp = new RectF(start);
                start.offset(tranX, tranY);
                float width = start.width();
                float height = start.height();
                RectF bounds = classicCollageLayout.getViewRect();
                RectF end = new RectF(rawX - width / 2f, rawY - height / 2f, rawX
                        + width / 2f, rawY + height / 2f);
                end.offset(bounds.left, bounds.top);
                Bitmap mBitmap = view.getCurrentBitmap(200);
                coverView.setImageBitmap(mBitmap);
                coverView.startShowAnimation(start, end, temp);
            } else {
                lastTouchX = rawX;
                lastTouchY = rawY;
                RectF start = RectUtils.getRectOnScreen(imageView);
                RectF temp = new RectF(start);
                start.offset(tranX, tranY);
                float width = start.width();
                float height = start.height();
                RectF bounds = magazineCollageLayout.getViewRect();
                RectF end = new RectF(rawX - width / 2f, rawY - height / 2f, rawX
                        + width / 2f, rawY + height / 2f);
                end.offset(bounds.left, bounds.top);
                Bitmap mBitmap = imageView.getCurrentBitmap(200);
                coverView.setImageBitmap(mBitmap);
                coverView.startShowAnimation(start, end, temp);
            }
        }
    }

    /**
     * lastTouchX and lastTouchY are set only by the show calls, so the offset is measured from the
     * start of the drag. Moving from (100,100) to (130,90) gives (30,-10).
     */
    @Override
    public void moveCollageCover(float rawX, float rawY) {
        float tranx = rawX - lastTouchX;
        float trany = rawY - lastTouchY;
        coverView.setAddMargin(tranx, trany);
    }

    /**
     * Hides the cover at once with no animation. closeCollageCover instead plays the exit
     * animation.
     */
    @Override
    public void closeCollageCoverAndChangBitmap() {
        if (coverView != null) {
            coverView.setShow(false);
        }
    }

    @Override
    public void closeCollageCover() {
        if (coverView != null) {
            coverView.startGoneAnimation();
        }
    }

    /**
     * A tap on the cell that owns the visible menu closes it. Otherwise the menu goes above the
     * cell if it fits below the top of the children's bounds, then below the cell if it fits, and
     * otherwise over the cell's top. Example: bounds 100 to 900, menu height 80, cell 150 to 400:
     * above fails (150 < 180), below fits (480 <= 900), so topMargin is 400.
     */
    @Override
    public void showPopView(CollagePathView view) {
        if (mPopMenu.getVisibility() == View.VISIBLE && mPopMenu.getTag() == view) {
            cancelPopMenu();
        } else {
            RectF rect = classicCollageLayout.getAllChildRect();
            RectF bounds = classicCollageLayout.getViewRect();
            rect.offset(bounds.left, bounds.top);
            RectF startRect = RectUtils.getRectOnScreen(view);
            // The menu's size is read from its current on-screen rect. closePopView hides it as
            // INVISIBLE, so it keeps its laid-out size.
            RectF mRect = RectUtils.getRectOnScreen(mPopMenu);
            float centerX = 0;
            float centerY = 0;
            if (startRect.top >= (rect.top + mRect.height())) {
                centerX = startRect.centerX();
                centerY = startRect.top - mRect.height() / 2f;
            } else if ((startRect.bottom + mRect.height()) <= rect.bottom) {
                centerX = startRect.centerX();
                centerY = startRect.bottom + mRect.height() / 2f;
            } else {
                centerX = startRect.centerX();
                centerY = startRect.top + mRect.height() / 2f;
            }
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mPopMenu.getLayoutParams();
            param.leftMargin = (int) (centerX - mRect.width() / 2f);
            param.topMargin = (int) (centerY - mRect.height() / 2f);
            // Right and bottom are clamped first and left and top last, so when the menu is larger
            // than the bounds its top-left edge stays inside.
            if (mRect.width() + param.leftMargin > rect.right) {
                param.leftMargin = (int) (rect.right - mRect.width());
            }
            if (mRect.height() + param.topMargin > rect.bottom) {
                param.topMargin = (int) (rect.bottom - mRect.height());
            }
            param.leftMargin = Math.max((int) rect.left, param.leftMargin);
            param.topMargin = Math.max((int) rect.top, param.topMargin);
            mPopMenu.setLayoutParams(param);
            mPopMenu.setVisibility(View.VISIBLE);
            mPopMenu.setTag(view);
        }
    }

    @Override
    public void showPopView(MagazineChildRectfView imageView) {
        // Same placement as the classic overload, with the same toggle behaviour. In addition, the
        // collage_pop animation is loaded fresh and played on the tapped magazine cell.
        if (mPopMenu.getTag() == imageView && mPopMenu.getVisibility() == View.VISIBLE) {
            cancelPopMenu();
        } else {
            popAnimation = AnimationUtils.loadAnimation(this, R.anim.collage_pop);
            imageView.startAnimation(popAnimation);
            RectF rect = magazineCollageLayout.getAllChildRect();
            RectF bounds = magazineCollageLayout.getViewRect();
            rect.offset(bounds.left, bounds.top);
            RectF startRect = RectUtils.getRectOnScreen(imageView);
            RectF mRect = RectUtils.getRectOnScreen(mPopMenu);
            float centerX = 0;
            float centerY = 0;
            if (startRect.top >= (rect.top + mRect.height())) {
                centerX = startRect.centerX();
                centerY = startRect.top - mRect.height() / 2f;
            } else if ((startRect.bottom + mRect.height()) <= rect.bottom) {
                centerX = startRect.centerX();
                centerY = startRect.bottom + mRect.height() / 2f;
            } else {
                centerX = startRect.centerX();
                centerY = startRect.top + mRect.height() / 2f;
            }
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mPopMenu.getLayoutParams();
            param.leftMargin = (int) (centerX - mRect.width() / 2f);
            param.topMargin = (int) (centerY - mRect.height() / 2f);
            if (mRect.width() + param.leftMargin > rect.right) {
                param.leftMargin = (int) (rect.right - mRect.width());
            }
            if (mRect.height() + param.topMargin > rect.bottom) {
                param.topMargin = (int) (rect.bottom - mRect.height());
            }
            param.leftMargin = Math.max((int) rect.left, param.leftMargin);
            param.topMargin = Math.max((int) rect.top, param.topMargin);
            mPopMenu.setLayoutParams(param);
            mPopMenu.setVisibility(View.VISIBLE);
            mPopMenu.setTag(imageView);
        }
    }

    @Override
    public void closePopView() {
        // INVISIBLE rather than GONE keeps the menu measured for the next placement. The cleared
        // tag means the next tap on any cell opens it again.
        mPopMenu.setVisibility(View.INVISIBLE);
        mPopMenu.setTag(null);
    }

    /**
     * 从下方划入屏幕的动画
     * 
     * @return Animation 返回的动画
     */
    public Animation getBottomIn() {
        // Each of these four getters loads its animation once and resets it on later calls, so the
        // shared instance restarts from the beginning.
        if (bottomInAnim == null) {
            bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        } else {
            bottomInAnim.reset();
        }
        return bottomInAnim;
    }

    /**
     * 从下方划出屏幕的动画
     * 
     * @return Animation 返回的动画
     */
    public Animation getBottomOut() {
        if (bottomOutAnim == null) {
            bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        } else {
            bottomOutAnim.reset();
        }
        return bottomOutAnim;
    }

    /**
     * 从上方进入屏幕的动画
     * 
     * @return Animation 返回的动画
     */
    public Animation getTopIn() {
        // In showBottomBar the inside bar slides in from the top while the main bar slides out at
        // the bottom, and the reverse on return.
        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        } else {
            topInAnim.reset();
        }
        return topInAnim;
    }

    /**
     * 从上方划出屏幕的动画
     * 
     * @return Animation 返回的动画
     */
    public Animation getTopOut() {
        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        } else {
            topOutAnim.reset();
        }
        return topOutAnim;
    }

    /**
     * 展示退出警告框
     */
    private void showExitDialog() {
        // Built once and reshown later. The negative button only dismisses and the positive button
        // finishes without saving. Back can cancel the dialog, but taps outside it cannot.
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.j7,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitDialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.j9,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.setTitle(R.string.j_);
            builder.setMessage(R.string.j8);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }
    }

    /**
     * Creates a new task for each save. onPreExecute blocks input with a dialog and runs a timed
     * progress animation, doInBackground writes the file, and the result decides between a success
     * toast or an error toast followed by closing the screen.
     */
    private AsyncTask createSaveTask() {
        AsyncTask saveTask = new AsyncTask() {

            @Override
            protected void onPostExecute(Object result) {
                onPostExecute((Boolean) result);
            }

            protected Object doInBackground(Object[] objects) {
                return saveImage(objects);
            }

            @Override
            protected void onPreExecute() {
                if (saveProgressDialog == null) {
                    View view = getLayoutInflater().inflate(
                            R.layout.h3, null, false);
                    saveProgressDialog = new ProgressDialog(CollageActivity.this,
                            R.style.CollageSaveDialog);
                    saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    saveProgressDialog.setCancelable(false);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.gravity = Gravity.CENTER;
                    saveProgressDialog.show();
                    // The inflated layout is hidden, so the dialog only blocks input; progressView
                    // gives the visible feedback instead.
                    view.setVisibility(View.GONE);
                    saveProgressDialog.setContentView(view, params);// 设置弹出框加载的布局
                } else {
                    saveProgressDialog.show();
                }
                progressView.setVisibility(View.VISIBLE);
                // ObjectAnimator drives progressView's progress property through its setter, from
                // 0 to 100 over 1.5 s. This is timed and does not track the real write.
                ObjectAnimator animator = ObjectAnimator.ofInt(progressView, "progress", 0, 100);
                animator.setDuration(1500).start();
            }

            // Expects exactly [bitmap, directory, fileName]; anything else returns false without
            // writing. In share mode the bitmap first passes through ImageProcessor.process. The
            // onSaved callback triggers showResult, and saveBitmap's boolean becomes the task
            // result.
            protected Boolean saveImage(Object... objects) {
                boolean result = false;
                if (objects == null || objects.length != 3) {
                    return result;
                }
                Bitmap bitmap = (Bitmap) objects[0];
                Bitmap resultBitmap = bitmap;
                if(needShare){
                    resultBitmap = ImageProcessor.process(bitmap);
                }
                result = ImageUtils.saveBitmap(CollageActivity.this, resultBitmap, (String) objects[1],
                        (String) objects[2], new FileUtils.SaveCallback() {

                            @Override
                            public void onSaved(String path, Uri uri, int orientation) {
                                showResult(uri, path);
                            }
                        });

                return result;
            }

            protected void onPostExecute(Boolean result) {
                // On success the dialog stays up; the runnable built in showResult dismisses it
                // and moves on. On failure the dialog is closed here and the screen finishes.
                if (result) {
                    ShareRecorder.saveRecord(ShareRecorder.getCurrentRecord());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.jf),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.je),
                            Toast.LENGTH_SHORT).show();
                    try {
                        saveProgressDialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
        };

        return saveTask;
    }

    /**
     * saveBitmap runs inside doInBackground, so onSaved may arrive off the UI thread; the outer
     * runOnUiThread moves the work back. Navigation runs at once if the share ad has loaded,
     * otherwise after 2000 ms.
     */
    private void showResult(final Uri uri, final String path) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            saveProgressDialog.dismiss();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // RESULT_OK is set before finish so the caller that started this screen
                        // for a result receives it. The next screen gets the saved path and topic
                        // id when sharing, or the saved uri otherwise.
                        setResult(RESULT_OK);
                        finish();
                        if (needShare) {
                            ConfirmReleaseActivity.startConfirmReleaseActivity(
                                    CollageActivity.this,
                                    path,
                                    getIntent().getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0));
                            finish();
                        } else {
                            PictureViewActivity
                                    .startPictureViewActivityAndStartShare(
                                            CollageActivity.this, false, uri);
                        }
                    }
                };
                if (ShareAdManager.getInstance().hasAdLoaded()) {
                    runOnUiThread(runnable);
                } else {
                    handler.postDelayed(runnable, 2000);
                }
            }
        });
    }

    /**
     * Handles a replacement image for the selected cell, decoded on the thread pool with the
     * classic layout's templet number as the second param. Request 1006 is forwarded to the filter
     * bar if it exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHANGE_IMAGE && resultCode == RESULT_OK) {
            if(classicCollageLayout != null) {
                if(data != null) {
                    final BitmapBean bitmapBean = data.getParcelableExtra(IMAGE_DATA);
                    if(bitmapBean != null) {
                        // Replaces the asyncTask field so onDestroy cancels this load instead of
                        // the finished initial one.
                        asyncTask = new AsyncTask() {

                            @Override
                            protected void onPostExecute(Object result) {
                                onPostExecute((Bitmap) result);
                            }

                            @Override
                            protected Object doInBackground(Object[] params) {
                                return loadBitmap(params);
                            }

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                if (loadingDialog == null) {
                                    View view = getLayoutInflater().inflate(
                                            R.layout.h3, null, false);
                                    loadingDialog = new ProgressDialog(CollageActivity.this,
                                            ProgressDialog.THEME_TRADITIONAL);
                                    loadingDialog
                                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    loadingDialog.setCancelable(false);
                                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.gravity = Gravity.CENTER;
                                    loadingDialog.show();
                                    loadingDialog.setContentView(view, params);// 设置弹出框加载的布局
                                } else {
                                    loadingDialog.show();
                                }
                            }

                            protected Bitmap loadBitmap(Object... params) {
                                // params[1] is the templet number passed to executeOnExecutor
                                // below and is cast back to Integer here.
                                return ImageUtils
                                        .loadBitmap((BitmapBean)params[0], (Integer) params[1]);
                            }

                            protected void onPostExecute(Bitmap result) {
                                super.onPostExecute(result);
                                try {
                                    loadingDialog.dismiss();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                // changeBitmap swaps the image in the selected cell, and a
                                // non-negative index counts as success. That index then updates
                                // imageDataList and mSourceBitmaps together so the two lists stay
                                // aligned.
                                if(result != null) {
                                    int index = -1;
                                    if(mode == MODE_CLASSIC) {
                                        if(classicCollageLayout != null) {
                                            index = classicCollageLayout.changeBitmap(result);
                                        }
                                    } else {
                                        if(magazineCollageLayout != null) {
                                            index = magazineCollageLayout.changeBitmap(result);
                                            // 单图模式下更换图片的时候要刷新已经设置滤镜之后的图片
                                            if(mSourceBitmaps.size() == 1 && index >= 0) {
                                                // singleBitmaps is updated as well because the
                                                // classic layout reads that list when only one image
                                                // was picked.
                                                singleBitmaps.set(index, result);
                                                classicCollageLayout.invalidateCollage();
                                            }
                                        }
                                    }
                                    if(index >= 0) {
                                        imageDataList.set(index, bitmapBean);
                                        mSourceBitmaps.set(index, result);
                                    }
                                }
                            }
                        };
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmapBean, classicCollageLayout.getTempletNumber());
                    }
                }
            }
        } else if(requestCode == 1006 && filterBar != null) {
            filterBar.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Under the default theme, the active label uses the emphasis color and the other label is
     * white; otherwise theme colors are used. Any id other than x0 counts as magazine for both the
     * labels and the mode buttons.
     */
    private void updateTabColors(int id) {
        if(isDefaultTheme()) {
            int colorDef = getEmphasisColor();
            classicLabel.setTextColor(id==R.id.x0? colorDef: Color.WHITE);
            magazineLabel.setTextColor(id==R.id.x0? Color.WHITE : colorDef);
        } else {
            int textColor = getThemeColor(R.color.collage_bottom_text_color,R.color.default_color);
            int textCheckColor = getThemeColor(R.color.collage_bottom_text_checked_color, R.color.accent_color);

            classicLabel.setTextColor(id == R.id.x0? textCheckColor: textColor);
            magazineLabel.setTextColor(id == R.id.x0? textColor : textCheckColor);
        }
        classicModeButton.setChecked(id == R.id.x0);
        magazineModeButton.setChecked(id != R.id.x0);
    }

    /**
     * Inflated once and given magazineChangeListener. This must happen before the first magazine
     * open performs its item click on mListView.
     */
    private View getMagazineTempletBar() {
        if (magazineTempletBar == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.xj);
            magazineTempletBar = (MagazineTempletBar) stub.inflate();
            magazineTempletBar.init(magazineChangeListener);
        }
        return magazineTempletBar;
    }
}
