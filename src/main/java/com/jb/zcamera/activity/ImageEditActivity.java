/*
 * Hosts a single-image editor: it decodes the image named by the launch intent off the main
 * thread, shows it in a crop-capable image view, and lets the user open one tool at a time over
 * it. currentTool holds the open tool's resource id; switchTool opens a panel, and
 * confirmCurrentTool or cancelCurrentTool close it, either adopting the tool's output bitmap as
 * currentBitmapDrawable (recycling the previous one) or putting the confirmed image back on the
 * crop view. Tool panels are ViewStubs inflated on first use, and applyCurrentBitmapToTool pushes
 * the current bitmap into whichever view the open tool draws on. A watermark overlay tracks the
 * displayed image's bounds, and saving runs as an AsyncTask that stamps the watermark, writes a
 * plain or encrypted file and then, through onSaveResult, shares, publishes or returns the result
 * according to the launch action.
 */
package com.jb.zcamera.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.gosms.ui.graffito.GraffitoView;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.community.activity.ConfirmReleaseActivity;
import com.jb.zcamera.gallery.encrypt.EncryptListener;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.gallery.view.LockState;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageProcessor;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.PictureViewActivity;
import com.jb.zcamera.image.collage.CollageCoverCallback;
import com.jb.zcamera.image.collage.layout.CollageItem;
import com.jb.zcamera.image.collage.util.BackgroundItem;
import com.jb.zcamera.image.collage.util.CollageRatioHolder;
import com.jb.zcamera.image.collage.util.CollageSelectListener;
import com.jb.zcamera.image.collage.util.ColorBackground;
import com.jb.zcamera.image.collage.util.ResourceBackground;
import com.jb.zcamera.image.collage.view.CollagePathView;
import com.jb.zcamera.image.collage.view.CollageRelativeLayout;
import com.jb.zcamera.image.collage.view.MagazineChildRectfView;
import com.jb.zcamera.image.compose.CanvasEditTextView;
import com.jb.zcamera.image.edit.AbsMediaEditActivity;
import com.jb.zcamera.image.edit.AdjustBarView;
import com.jb.zcamera.image.edit.BeautyBarView;
import com.jb.zcamera.image.edit.BottomInsideBarView;
import com.jb.zcamera.image.edit.CheckableImageView;
import com.jb.zcamera.image.edit.CropBarView;
import com.jb.zcamera.image.edit.CustomNumSeekBar;
import com.jb.zcamera.image.edit.DoodleBarView;
import com.jb.zcamera.image.edit.EditCallback;
import com.jb.zcamera.image.edit.EmojiBarView;
import com.jb.zcamera.image.edit.FilterBarView;
import com.jb.zcamera.image.edit.FrameBarView;
import com.jb.zcamera.image.edit.MirrorBarView;
import com.jb.zcamera.image.edit.OtherBarView;
import com.jb.zcamera.image.edit.RotateBarView;
import com.jb.zcamera.image.edit.SeekBarListener;
import com.jb.zcamera.image.edit.TextBarView;
import com.jb.zcamera.image.edit.TileShiftBarView;
import com.jb.zcamera.image.emoji.CanvasEditEmojiView;
import com.jb.zcamera.image.emoji.EmojiDismissListener;
import com.jb.zcamera.image.emoji.util.EmojiDownloadNotifier;
import com.jb.zcamera.image.emoji.util.EmojiLoadListener;
import com.jb.zcamera.camera.photostick.manager.StickerManager;
import com.jb.zcamera.image.hair.Color_view;
import com.jb.zcamera.image.photoframe.FrameSelectListener;
import com.jb.zcamera.image.photoframe.PhotoFrameManager;
import com.jb.zcamera.image.photoframe.view.PhotoFrameView;
import com.jb.zcamera.image.rotate.RotationImageView;
import com.jb.zcamera.image.shareimage.FileCallback;
import com.jb.zcamera.image.shareimage.ShareAdManager;
import com.jb.zcamera.image.template.CollageTemplates;
import com.jb.zcamera.imagefilter.core.ScaleMode;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.pip.activity.pip.view.PipProcessListener;
import com.jb.zcamera.pip.activity.pip.view.PipProcessView;
import com.jb.zcamera.rate.RateDialogHelper;
import com.jb.zcamera.storage.StorageUtils;
import com.jb.zcamera.ui.AdjustGPUImageView;
import com.jb.zcamera.ui.AnimationCropImageView;
import com.jb.zcamera.ui.CircleProgressView;
import com.jb.zcamera.utils.AppInstallChecker;
import com.jb.zcamera.utils.BitmapUtils;
import com.jb.zcamera.utils.DialogUtil;
import com.jb.zcamera.utils.FileUtils;
import com.jb.zcamera.utils.RecyclableBitmapDrawable;
import com.jb.zcamera.utils.RectUtils;
import com.jb.zcamera.utils.ShareRecorder;
import com.rey.material.widget.VerticalSlider;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;

/**
 * Acts as the click listener for the tabs, top buttons, watermark overlay, inside bottom bar and
 * other-tools bar that register it, and implements CollageCoverCallback with empty bodies.
 */
public class ImageEditActivity extends AbsMediaEditActivity implements View.OnClickListener, CollageCoverCallback {
    /**
     * SharedPreferences key for the confirmed watermark index; it is read with default 1 in
     * initViews and cancelCurrentTool and written only by the watermark branch of
     * confirmCurrentTool.
     */
    private final String watermarkPrefKey = "pref_watermark_id";
    /**
     * Set to true when a tool confirms a change or the PiP view saves, and never cleared again; it
     * enables saving and makes Cancel or back ask before leaving.
     */
    private boolean isEdited = false;
    /**
     * Launch-mode flags set from the intent action in onCreate (the sticker flag also in
     * onNewIntent); share and publish change the save button icon, and all of them steer what
     * onSaveResult does after a save.
     */
    private boolean isFromOtherApp = false;
    private boolean isShareMode = false;
    private boolean isPickMode = false;
    private boolean isPublishMode = false;
    private boolean isStickerPickMode = false;
    private boolean isFunctionPickMode = false;
    /**
     * Package name from the PACKAGE_NAME extra; needGoToPkg reports it and
     * setCheckedStickerPkgNameNull clears it.
     */
    private String stickerPkgName;
    /**
     * Tool number for function-pick and publish launches, defaulting to 10 when the extra is
     * missing; applyLaunchFunction maps it to a tool.
     */
    private int functionId;
    /**
     * True when FileUtils flags the source file; the watermark then starts at index 0 and the save
     * name is passed through toNoWatermarkFileName.
     */
    private boolean noWatermark;
    /**
     * Set once the user confirms a watermark choice, so a later cancel of the watermark picker
     * reloads the stored preference instead of reapplying the noWatermark default.
     */
    private boolean watermarkChanged = false;
    /**
     * Description of the source image (path, and rotation in mDegree); it is decoded in onCreate
     * and onRestoreInstanceState and kept in the saved instance state.
     */
    private BitmapBean bitmapBean;
    private ViewGroup toolContainer;
    private LinearLayout bottomBarLayout;
    private RelativeLayout watermarkLayout;
    private ImageView watermarkView;
    private RelativeLayout guideLayout;
    private Handler uiHandler;

    /**
     * 图片处理类
     */
    private AnimationCropImageView cropImageView;
    /**
     * These views each draw the image for one or more tools; updateToolViews shows the ones the
     * open tool needs and hides the rest.
     */
    private RotationImageView rotationImageView;
    private ImageView hairCoverView;
    private View animatorView;
    private GraffitoView doodleView;
    /**
     * The filter, adjust, tilt-shift and beauty code all work on this one view (applyFilter,
     * setImage, setmAdjustGPUImageView), and its layout size is kept equal to the displayed image
     * size by fitGpuImageLayout and syncGpuImageSize.
     */
    private AdjustGPUImageView gpuImageView; //used for filter, eg
    private CanvasEditEmojiView emojiCanvasView;
    private CanvasEditTextView textCanvasView;
    private CollageRelativeLayout collageLayout;
    private PhotoFrameView photoFrameView;
    private Color_view hairColorView;


    /**
     * 底部工具栏
     */
    private BottomInsideBarView insideBottomBar;
    /**
     * Big-number overlay shown in place of the tool panel while the inside seek bar is being
     * dragged; progressText inside it shows the value.
     */
    private View progressHintView;
    private TextView progressText;

    private ImageView cancelButton;
    private ImageView saveButton;
    private CheckableImageView adjustTab;//调整
    private CheckableImageView filterTab;//滤镜
    private CheckableImageView toolTab;//工具

    /**
     * 滤镜
     */
    private FilterBarView filterBar;
    /**
     * Created with the inside bottom bar; it forwards user drags to filterBar, adjustBar or
     * tileShiftBar depending on currentTool.
     */
    private SeekBarListener seekBarListener;

    /**
     * 调整
     */
    private AdjustBarView adjustBar;

    /**
     * 工具
     */
    private OtherBarView otherBar;

    /**
     * 剪切
     */
    private CropBarView cropBar;

    /**
     * 旋转
     */
    private RotateBarView rotateBar;

    /**
     * 涂鸦
     */
    private DoodleBarView doodleBar;

    /**
     * Emoji
     */
    private EmojiBarView emojiBar;

    /**
     * 添加文字
     */
    private TextBarView textBar;
    /**
     * 模糊
     */
    private TileShiftBarView tileShiftBar;

    /**
     * 美颜
     */
    private BeautyBarView beautyBar;

    /**
     * 镜像
     */
    private MirrorBarView mirrorBar;

    /**
     * Container that initPipView empties and refills with a fresh PipProcessView each time that
     * tool opens; the PiP listener empties it again on save or exit.
     */
    private LinearLayout pipContainer;

    /**
     * 画中画
     */
    private PipProcessView pipView;

    /**
     * Resource id of the open tool or top-level tab, starting at R.id.xp, whose panel is
     * filterBar. R.id.y4, R.id.xp and R.id.y5 are the three tab ids whose CheckableImageViews are
     * toggled; any other id is a tool that cancelCurrentTool or confirmCurrentTool closes back to
     * a tab.
     */
    private int currentTool = R.id.xp;
    /**
     * Circular indicator animated from 0 to 100 over 1.5 s when a save starts; the animation is
     * timed and not driven by the save itself.
     */
    private CircleProgressView saveProgress;
    private View bottomBg;
    private View mainBg;
    /**
     * The activity owns this drawable: when a tool's output replaces it, the new one is shown on
     * the crop view first and the old one is recycled afterwards, so no code may keep using the
     * old bitmap after a confirm.
     */
    private RecyclableBitmapDrawable currentBitmapDrawable;//当前已编辑的图片
    /**
     * Read only by editCallback: onConfirm adopts it as the current image and onCancel recycles
     * it.
     */
    private RecyclableBitmapDrawable pendingBitmapDrawable;//编辑了但未确认保存的bitmapDrawable

    /**
     * Taken from the isPrivate extra or restored state; private images are decoded with
     * decodePrivateBitmap, saved through EncryptManager and guarded by the unlock screen in
     * onStart and onStop.
     */
    private boolean isPrivate;

    /**
     * Created in setupListeners, so it is null until the image has been decoded;
     * getLoadEmojiFinish returns false while it is null.
     */
    public StickerManager mStickerManager;


    /**
     * Watermark choices by index: index 0 is the no-watermark entry and any other index makes
     * hasWatermark true. This array and watermarkSizes both have eight entries and must stay
     * index-aligned.
     */
    private static final int[] watermarkResIds = {R.drawable.no_watermark, R.drawable.water_mark,

            R.drawable.watermark_1, R.drawable.watermark_2, R.drawable.watermark_3, R.drawable.watermark_4, R.drawable.watermark_5, R.drawable.watermark_6
    };
    /**
     * Width and height pair per watermark index, passed to BitmapUtils.getWatermarkRect for the
     * on-screen overlay and to BitmapUtils.addWatermark when the file is written.
     */
    private static final int[][] watermarkSizes = {{196, 96}, {200, 56}, {236, 60}, {258, 81}, {194, 144}, {114, 127}, {245, 70}, {260, 79}};
    /**
     * Current watermark choice; stored values outside 0..7 fall back to 1 wherever the index is
     * loaded.
     */
    private int watermarkIndex;
    private RelativeLayout contentLayout;
    /**
     * True exactly when watermarkIndex is non-zero; a watermark alone is enough to enable saving
     * an otherwise unedited image.
     */
    private boolean hasWatermark;

    /**
     * Generic confirm and cancel: onConfirm serves tools with no branch of their own in
     * confirmCurrentTool, and most cancel branches call onCancel to put the confirmed image back
     * on the crop view.
     */
    private EditCallback editCallback = new EditCallback() {
        @Override
        public void onConfirm() {
            // Nothing happens when no drawable is pending or the pending one is already current,
            // so the image still on screen is never recycled.
            if (pendingBitmapDrawable != null && pendingBitmapDrawable != currentBitmapDrawable) {
                if (currentBitmapDrawable != null) {
                    currentBitmapDrawable.recycle();
                }
                currentBitmapDrawable = pendingBitmapDrawable;
                isEdited = true;
                pendingBitmapDrawable = null;
            }
        }

        @Override
        public void onCancel() {
            // Shows the confirmed image again, dropping whatever preview a tool had placed on the
            // crop view.
            cropImageView.setImageDrawable(currentBitmapDrawable);
            if (pendingBitmapDrawable != null) {
                pendingBitmapDrawable.recycle();
            }
            pendingBitmapDrawable = null;
        }
    };

    /**
     * Resolves the image URI, sets the mode flags from the action, then decodes the bitmap in a
     * background task; listeners are wired only after decoding succeeds, and a missing intent,
     * URI, bean or bitmap ends the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        isPrivate = intent.getBooleanExtra("isPrivate", false);

        String action = intent.getAction();
        Uri uri = null;

        // ACTION_SEND delivers the image in EXTRA_STREAM; any other launch, and a SEND without a
        // stream, falls back to the intent's data URI.
        if (action != null && Intent.ACTION_SEND.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
            }
        }

        if (uri == null) {
            uri = intent.getData();
        }

        if (uri == null) {
            finish();
            return;
        }
        // The action picks the launch mode; no action or an unknown one leaves every mode flag
        // false, which leads to the plain edit-and-return branch of onSaveResult.
        if (action != null) {
            if (action.equals(Intent.ACTION_SEND)) {
                ProStatistics.uploadCustom("custom_others_share");
                isFromOtherApp = true;
            } else if (action.equals(Intent.ACTION_EDIT)) {
                ProStatistics.uploadCustom("custom_others_edit");
                isFromOtherApp = true;
            } else if (action.equals("com.jb.zcamera.action.IAMGE_EDIT_AND_SHARE")) {
                isShareMode = true;
            } else if (action.equals("com.jb.zcamera.action.IAMGE_EDIT_AND_PUBLISH")) {
                isPublishMode = true;
                // Publish and function-pick launches both read FUNCTION_ID with default 10;
                // applyLaunchFunction later opens the matching tool.
                functionId = intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 10);
            } else if (action.equals("com.jb.zcamera.action.PICK_TO_EDIT")) {
                isPickMode = true;
            } else if (action.equals("com.jb.zcamera.action.PICK_TO_ADD_STICKER_EDIT")) {
                isStickerPickMode = true;
                stickerPkgName = intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
            } else if (action.equals("com.jb.zcamera.action.PICK_TO_FUNCTION_EDIT")) {
                isFunctionPickMode = true;
                functionId = intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 10);
            }
        }
        try {
            // Both branches decode the bean the same way; only in-app launches overwrite mDegree
            // with the degree extra, while images from other apps keep the mDegree getBitmapBean
            // produced.
            if (isFromOtherApp) {
                bitmapBean = ImageUtils.getBitmapBean(this, uri);
            } else {
                bitmapBean = ImageUtils.getBitmapBean(this, uri);
                if (bitmapBean != null) {
                    bitmapBean.mDegree = intent.getIntExtra("degree", 0);
                }
            }
            if (bitmapBean == null) {
                finish();
                return;
            }

            String picPath = bitmapBean.mPath;
            // For private images the flag is checked on the path behind the URI rather than on the
            // bean's path.
            noWatermark = FileUtils.isNoWatermarkFile(isPrivate ? ImageUtils.getPathFromUri(this, uri) : picPath);

            // The layout and views have to exist before the task starts, because onPostExecute
            // reads cropImageView and gpuImageView.
            setContentView(R.layout.e6);
            initViews();
            new AsyncTask<Void, Void, Void>() {
                private RecyclableBitmapDrawable decodedDrawable;

                @Override
                protected Void doInBackground(Void... params) {
                    // Decoding runs off the main thread; onPostExecute treats a drawable without a
                    // bitmap as a failed load and finishes with a toast.
                    if (isPrivate) {
                        decodedDrawable = new RecyclableBitmapDrawable(getResources(), ImageUtils.decodePrivateBitmap(bitmapBean));
                    } else {
                        decodedDrawable = new RecyclableBitmapDrawable(getResources(), ImageUtils.decodeBitmap(bitmapBean));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // A restored state may already have set the current drawable; keep that one.
                    if (currentBitmapDrawable == null) {
                        currentBitmapDrawable = decodedDrawable;
                    } else if (decodedDrawable != null && decodedDrawable != currentBitmapDrawable) {
                        decodedDrawable.recycle();
                    }
                    if (currentBitmapDrawable == null || currentBitmapDrawable.getBitmap() == null || cropImageView == null) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.ja),
                                Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // The GPU view is sized to the image's fitted size first, and the rest is
                    // posted so it runs after that layout request.
                    gpuImageView.setScaleType(ScaleMode.CENTER_INSIDE);
                    fitGpuImageLayout();

                    gpuImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            cropImageView.setImageDrawable(currentBitmapDrawable);
                            gpuImageView.setImage(currentBitmapDrawable.getBitmap());
                            gpuImageView.setVisibility(View.VISIBLE);
                            // setupListeners reads currentBitmapDrawable's bitmap, so it can only
                            // run once the decoded image is in place.
                            setupListeners();
                        }
                    });
                }

            }.execute();
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Binds the views and resolves the watermark choice and theme; it runs before the image is
     * decoded, so nothing here may read currentBitmapDrawable.
     */
    private void initViews() {
        currentTool = R.id.xp;

        contentLayout = (RelativeLayout) findViewById(R.id.f7);

        bottomBg = findViewById(R.id.wx);
        mainBg = findViewById(R.id.x9);

        toolContainer = (ViewGroup) findViewById(R.id.xb);

        cropImageView = (AnimationCropImageView) findViewById(R.id.gi);
        rotationImageView = (RotationImageView) findViewById(R.id.y7);
        hairCoverView = (ImageView) findViewById(R.id.y6);
        animatorView = findViewById(R.id.gl);
        doodleView = (GraffitoView) findViewById(R.id.y9);
        textCanvasView = (CanvasEditTextView) findViewById(R.id.y8);
        emojiCanvasView = (CanvasEditEmojiView) findViewById(R.id.hi);
        gpuImageView = (AdjustGPUImageView) findViewById(R.id.gg);
        gpuImageView.setVisibility(View.GONE);
        collageLayout = (CollageRelativeLayout) findViewById(R.id.y_);
        hairColorView = (Color_view) findViewById(R.id.gh);
        photoFrameView = (PhotoFrameView) findViewById(R.id.ya);

        guideLayout = (RelativeLayout) findViewById(R.id.h5);
        // The guide overlay gets its tap-to-dismiss listener only while ShareRecorder still says
        // the guide should be shown.
        if (ShareRecorder.isShowBeautyGuide()) {
            guideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissGuideView();
                }
            });
        }

        filterBar = (FilterBarView) findViewById(R.id.yh);
        bottomBarLayout = (LinearLayout) findViewById(R.id.wy);
        cancelButton = (ImageView) findViewById(R.id.wz);
        saveButton = (ImageView) findViewById(R.id.go);
        saveProgress = (CircleProgressView) findViewById(R.id.gp);
        adjustTab = (CheckableImageView) findViewById(R.id.y4);
        filterTab = (CheckableImageView) findViewById(R.id.xp);
        toolTab = (CheckableImageView) findViewById(R.id.y5);
        progressHintView = findViewById(R.id.qs);
        progressText = (TextView) findViewById(R.id.yg);

        // Example: a stored index of 9 is outside 0..7 and becomes 1, while a no-watermark source
        // forces 0 whatever the preference holds.
        if (noWatermark) {
            watermarkIndex = 0;
        } else {
            watermarkIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt(watermarkPrefKey, 1);
        }
        if (watermarkIndex > watermarkResIds.length - 1 || watermarkIndex < 0) {
            watermarkIndex = 1;
        }
        if (watermarkIndex == 0) {
            hasWatermark = false;
        } else {
            hasWatermark = true;
        }
        // With nothing edited yet, the save button starts enabled only if a watermark is shown;
        // share and publish modes keep it enabled either way, see setSaveEnabled.
        setSaveEnabled(hasWatermark);
        pipContainer = (LinearLayout) findViewById(R.id.yv);

        // initWatermark reads watermarkIndex, so the index must be resolved first, and
        // onThemeChanged needs the tabs and buttons bound above.
        initWatermark();
        uiHandler = new Handler();
        onThemeChanged();
    }

    /**
     * Wires clicks and touches once the image is loaded, places the watermark, creates the sticker
     * and frame managers, then opens any tool the launch asked for.
     */
    private void setupListeners() {
        watermarkLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        adjustTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        toolTab.setOnClickListener(this);

        // Touches on the GPU view go to filterBar while currentTool is R.id.xp and to beautyBar
        // while it is R.id.a5c; returning false for other tools lets the event pass on.
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (currentTool == R.id.xp) {
                    if (filterBar != null) {
                        filterBar.dealOnTouch(v, event);
                    }
                } else if (currentTool == R.id.a5c) {
                    if (beautyBar != null) {
                        beautyBar.dealOnTouch(v, event);
                    }
                } else {
                    result = false;
                }
                return result;
            }
        });

        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                // The overlay is made visible before it is placed, because updateWatermarkLayout
                // skips a hidden overlay; this first placement calls layoutWatermark directly.
                watermarkLayout.setVisibility(View.VISIBLE);
                if (currentBitmapDrawable == null || watermarkLayout == null) {
                    return;
                }
                RectF parentRect = RectUtils.getViewRect((View) cropImageView.getParent());
                RectF drawableRect = getDrawableRect(cropImageView);
                layoutWatermark(parentRect, drawableRect);
            }
        });

        mStickerManager = new StickerManager(this);
        mStickerManager.setOnDismissWaitingListener(new EmojiDismissListener() {
            @Override
            public void onDismiss() {
                if (emojiBar != null) {
                    emojiBar.dismissWaitingDailog();
                }
            }
        });
        // The filter bar needs the decoded image as its base before any filter preview can be
        // drawn.
        filterBar.setBaseBitmap(currentBitmapDrawable.getBitmap());
        // Sticker launches go through the R.id.y5 tab to the R.id.a5b tool so the tab checks
        // match; the package's tab in emojiBar is selected now only if the sticker manager has
        // finished loading.
        if (isStickerPickMode && !TextUtils.isEmpty(stickerPkgName)) {
            switchTool(R.id.y5);
            switchTool(R.id.a5b);
            if (getLoadEmojiFinish()) {
                emojiBar.dealSelectEmojiTab(stickerPkgName, true);
            }
        }
        photoFrameManager = new PhotoFrameManager(this);
        // Runs last, after the sticker and frame managers it may rely on exist.
        applyLaunchFunction();
    }

    /**
     * Handles the two sticker actions delivered to an existing instance (the NewIntent launchers
     * use CLEAR_TOP and SINGLE_TOP); other actions are ignored and any exception is swallowed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.jb.zcamera.action.PICK_TO_ADD_STICKER_EDIT") || action.equals("com.jb.zcamera.action.TO_EDIT_STICKER_EDIT")) {
                isStickerPickMode = true;
                stickerPkgName = intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
                if (TextUtils.isEmpty(stickerPkgName)) {
                    return;
                }
                // An open R.id.xp panel has its preview cancelled first; the R.id.a5b tool is then
                // opened through the R.id.y5 tab unless it is already open.
                if (currentTool != R.id.a5b) {
                    if (currentTool == R.id.xp) {
                        cancelCurrentTool();
                    }
                    switchTool(R.id.y5);
                    switchTool(R.id.a5b);
                }
                if (getLoadEmojiFinish()) {
                    if (emojiBar != null) {
                        emojiBar.dealSelectEmojiTab(stickerPkgName, true);
                    }
                }
            }
        } catch (Throwable ignored) {
            return;
        }
    }

    /**
     * Only the source bean and the private flag are saved; onRestoreInstanceState decodes the
     * image again from the bean and reopens the R.id.xp panel.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("bean", bitmapBean);
        outState.putBoolean("isPrivate", isPrivate);
    }

    /**
     * Rebuilds the image and UI after recreation: decodes synchronously on the main thread,
     * finishes if no bitmap results, then checks only the filter tab and reloads the R.id.xp panel
     * with the image.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentTool = R.id.xp;
        bitmapBean = savedInstanceState.getParcelable("bean");
        isPrivate = savedInstanceState.getBoolean("isPrivate", false);
        if (bitmapBean == null) {
            finish();
            return;
        }

        try {
            if (isPrivate) {
                currentBitmapDrawable = new RecyclableBitmapDrawable(getResources(), ImageUtils.decodePrivateBitmap(bitmapBean));
            } else {
                currentBitmapDrawable = new RecyclableBitmapDrawable(getResources(), ImageUtils.decodeBitmap(bitmapBean));
            }
        } catch (OutOfMemoryError e) {
        }

        if (currentBitmapDrawable == null || currentBitmapDrawable.getBitmap() == null) {
            finish();
            return;
        }
        cropImageView.setImageDrawable(currentBitmapDrawable);
        adjustTab.setChecked(false);
        filterTab.setChecked(true);
        toolTab.setChecked(false);
        setConfirmEnable(true);
        updateToolViews(currentTool);
        showToolPanel(currentTool);
        applyCurrentBitmapToTool();
    }

    /**
     * Shows the unlock screen for private images when LockState says the app was left while this
     * editor was running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isPrivate && LockState.needUnlock) {
            LockState.showUnlock(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only leaving the app sets needUnlock; moving to another of its screens does not.
        if (isPrivate && !AppInstallChecker.isAppForeground(this)) {
            LockState.needUnlock = true;
        }
    }

    /**
     * Reports an entrance statistic on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ProStatistics.uploadEntrance("3");
    }

    /**
     * Results go first to the PiP view and then to emojiBar; if either consumes the result,
     * nothing else here runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pipView != null && pipView.onActivityResult_2(requestCode, resultCode, data)) {
            return;
        }
        if (emojiBar != null && emojiBar.onSVipDialogActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Request code 1006: a result code of 123 carrying extra_name opens R.id.xp (cancelling an
        // open R.id.a5b tool first) and hands the result to filterBar; any other outcome only
        // refreshes the filter bar. Sticker data is refreshed in every 1006 case.
        if (requestCode == 1006) {
            if (resultCode == 123) {
                String currentFilterName = data.getStringExtra("extra_name");
                if (currentFilterName != null) {
                    if (currentTool != R.id.xp) {
                        if (currentTool == R.id.a5b) {
                            cancelCurrentTool();
                        }
                        switchTool(R.id.xp);
                    }
                    if (filterBar != null) {
                        filterBar.onActivityResult(requestCode, resultCode, data);
                    }
                } else {
                    filterBar.onRefreshActivityResult(requestCode, resultCode, data);
                }
            } else {
                filterBar.onRefreshActivityResult(requestCode, resultCode, data);
            }
            if (mStickerManager != null) {
                mStickerManager.refresh();
            }
            if (emojiBar != null) {
                emojiBar.checkEmojiData();
            }
        } else if (requestCode == 1009) {
            if (emojiBar != null) {
                emojiBar.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1007 &&
                data != null) {
            // For request code 1007 with data, a fail_entrance value of 1008 shows a toast.
            int failEntranceId = data.getIntExtra("fail_entrance", 0);
            if (failEntranceId == 1008) {
                Toast.makeText(ImageEditActivity.this ,R.string.sc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Progress dialog for decryption, created by the first showProcessingDialog call and reused
     * afterwards.
     */
    private ProgressDialog decryptDialog;

    /**
     * The cancel listener is attached only when the dialog is first built; a cancel leaves the
     * editor, going to ChristmasActivity first in share mode.
     */
    private void showProcessingDialog() {
        if (decryptDialog == null) {
            decryptDialog = DialogUtil.showProgressDialog(this, true, false);
            decryptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!isFinishing()) {
                        if (isShareMode) {
                            Intent intent = new Intent(ImageEditActivity.this, ChristmasActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }
            });
        } else {
            decryptDialog.show();
        }
    }

    private void hideProcessingDialog() {
        if (decryptDialog != null && decryptDialog.isShowing()) {
            decryptDialog.dismiss();
        }
    }

    /**
     * Decrypts the saved image to a file on the thread-pool executor and hands it to callback on
     * the main thread; a null uri calls back with null at once, without any dialog.
     */
    public void decryptImage(final Uri uri, final FileCallback callback, final boolean isP) {
        if (uri == null) {
            if (callback != null) {
                callback.onFileReady(null);
            }
        } else {
            new AsyncTask<Void, Integer, File>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProcessingDialog();
                    // The dialog is made non-cancelable while decrypting, so its cancel listener
                    // cannot end the activity mid-task.
                    decryptDialog.setCancelable(false);
                }

                @Override
                protected File doInBackground(Void... params) {
                    return EncryptManager.decryptToFile(ImageEditActivity.this, uri, isP);
                }

                @Override
                protected void onPostExecute(File result) {
                    super.onPostExecute(result);
                    hideProcessingDialog();
                    if (callback != null) {
                        callback.onFileReady(result);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Dispatches clicks from the top bar, tabs, inside bottom bar, watermark overlay and
     * other-tools bar; any id not matched here is passed to switchTool as a tool id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel: an unedited image leaves at once, going to ChristmasActivity first in share
        // mode, while an edited one asks through the exit dialog.
        if (id == R.id.wz) {
            if (isEdited) {
                showExitDialog();
            } else {
                if (isShareMode) {
                    startActivity(new Intent(this, ChristmasActivity.class));
                }
                finish();
            }
        } else if (id == R.id.go) {
            // Saving needs something to save: an edit, a watermark, or publish mode, which may
            // publish the image unchanged. The button is disabled so a second tap cannot start a
            // second save.
            if ((isEdited || hasWatermark || isPublishMode) && (currentBitmapDrawable != null)) {
                saveButton.setEnabled(false);
                String publicPath = StorageUtils.getSaveDirPath();
                if (hasWatermark) {
                    ProStatistics.uploadCustomWithValue("custom_edit_save_watermark", "1");
                    ProStatistics.uploadCustomWithValue("custom_save_watermark_name", watermarkIndex + "");
                } else {
                    ProStatistics.uploadCustomWithValue("custom_edit_save_watermark", "0");
                }
                // A share ad is preloaded only for ordinary saves; onSaveResult waits up to 2 s
                // for it before continuing.
                if (!isPublishMode && !isShareMode) {
                    ShareAdManager.getInstance().loadAd(this, false);
                }
                // An unedited publish skips the gallery and writes a temp file via
                // createPublishTask; private saves use the current time in milliseconds as the
                // file name, public saves a formatted timestamp ending in .jpg.
                if (!isEdited && isPublishMode) {
                    createPublishTask().execute();
                } else if (isPrivate) {
                    createSaveTask().execute(publicPath, "" + System.currentTimeMillis());
                } else {
                    String saveFileName = "zcamera-"
                            + ImageUtils.formatTime(System.currentTimeMillis()) + ".jpg";
                    if(noWatermark) {
                        saveFileName = FileUtils.toNoWatermarkFileName(saveFileName);
                    }
                    createSaveTask().execute(publicPath, saveFileName);
                }
                ProStatistics.uploadClick("lib_cli_save");
            }
        } else if (id == R.id.gn) {
            // R.id.gn cancels and R.id.q3 confirms the open tool.
            cancelCurrentTool();
        } else if (id == R.id.q3) {
            confirmCurrentTool();
        } else if (id == R.id.yb) {
            ProStatistics.uploadClick("lib_cli_watermark");
            if (currentTool != R.id.yc) {
                currentTool = R.id.yc;
                showToolPanel(currentTool);
                setConfirmEnable(true);
                showInsideBottomBarWithName(R.string.kp);
                if (watermarkIndex == 0) {
                    watermarkView.setImageResource(R.drawable.watermark_default);
                }
                updateWatermarkLayout();
            }
        } else {
            switchTool(id);
        }
    }

    /**
     * Discards the open tool's changes, returns to a tab and recomputes the save button. Most
     * branches end with editCallback.onCancel to put the confirmed image back on the crop view;
     * the frame, mirror and watermark branches only reset their own state.
     */
    private void cancelCurrentTool() {
        if (currentTool == R.id.y4) { // Adjust
            getAdjustBar().cancelFilter();
            editCallback.onCancel();
        } else if (currentTool == R.id.xp) { // Filter
            filterBar.reset();
            editCallback.onCancel();
        } else if (currentTool == R.id.a5a) { // Crop
            editCallback.onCancel();
        } else if (currentTool == R.id.xn) { // Rotate
            if (rotateBar != null) {
                rotateBar.restore();
            }
            editCallback.onCancel();
        } else if (currentTool == R.id.a5b) { // Emoji
            if (emojiBar != null) {
                if (emojiBar.getEmojiPanelButNotInit() != null) {
                    emojiBar.setEmojiPanelVisible(false, false);
                    emojiBar.restore(true);
                }
            }
            emojiCanvasView.reset();
            editCallback.onCancel();
        } else if (currentTool == R.id.a5d) { // Doodle
            doodleView.reset();
            editCallback.onCancel();
        } else if (currentTool == R.id.a5e) { // Tiltshift
            getTileShiftBar().cancel();
            editCallback.onCancel();
            ProStatistics.uploadClick("lib_tt_cancel");
        } else if (currentTool == R.id.a5f) { // Add text
            textCanvasView.reset();
            editCallback.onCancel();
        } else if (currentTool == R.id.a5h) { // Frame
            frameBar.reset();
        } else if (currentTool == R.id.a5c) { // Beauty
            // If beautyBar.onCancelClick returns false the whole cancel is abandoned, leaving the
            // tool, panels and image as they were.
            if (beautyBar.onCancelClick() == false) {
                return;
            }
            editCallback.onCancel();
        } else if (currentTool == R.id.yc) { //Watermark
            // After a confirmed choice the preference holds it; before any confirm, a no-watermark
            // source goes back to index 0 rather than to the stored preference.
            if (watermarkChanged) {
                watermarkIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt(watermarkPrefKey, 1);
            } else {
                if (noWatermark) {
                    watermarkIndex = 0;
                } else {
                    watermarkIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt(watermarkPrefKey, 1);
                }
            }
            if (watermarkIndex > watermarkResIds.length - 1 || watermarkIndex < 0) {
                watermarkIndex = 1;
            }
            if (watermarkIndex == 0) {
                hasWatermark = false;
                watermarkView.setImageResource(R.drawable.no_watermark);
            } else {
                hasWatermark = true;
                watermarkView.setImageResource(watermarkResIds[watermarkIndex]);
            }
            updateWatermarkLayout();
        } else if (currentTool == R.id.xo) { // Mirror
            mirrorBar.reset();
        } else { // PiP
            editCallback.onCancel();
        }

        int lastTool = currentTool;
        // Detect whether return bottom bar or edit tab on the top
        if (currentTool != R.id.y4 && currentTool != R.id.xp) {
            // Leaving the watermark picker returns to whichever tab is checked; every other tool
            // returns to R.id.y5, while R.id.y4 and R.id.xp stay where they are.
            if (currentTool == R.id.yc) {
                if (adjustTab.isChecked()) {
                    currentTool = R.id.y4;
                } else if (filterTab.isChecked()) {
                    currentTool = R.id.xp;
                } else if (toolTab.isChecked()) {
                    currentTool = R.id.y5;
                }
            } else {
                currentTool = R.id.y5;
            }
        }

        // lastTool is needed because currentTool has already been moved to a tab at this point.
        if (lastTool == R.id.a5g && pipView != null) {
            pipView.onCancel();
        }
        updateToolViews(currentTool);
        showToolPanel(currentTool);
        showBottomBar(true, 1);
        // The cancelled watermark choice may have changed hasWatermark, so the save button is
        // worked out again from both flags.
        if (isEdited || hasWatermark) {
            setSaveEnabled(true);
        } else {
            setSaveEnabled(false);
        }
    }

    /**
     * Takes the open tool's output bitmap and, if it is non-null and differs from the current one,
     * shows it, recycles the old drawable and adopts the new one; a null or unchanged result just
     * shows the current image again. It then returns to a tab, reloads that tab's view with the
     * current bitmap and recomputes the save button.
     */
    private void confirmCurrentTool() {
        if (currentTool == R.id.y4) { // Adjust
            // The result is captured before cancelFilter and deleteImage clear the GPU view's
            // filter and image.
            Bitmap bitmap = gpuImageView.getCurrentBitmap();

            getAdjustBar().cancelFilter();
            gpuImageView.getGPUImage().deleteImage();

            // The new drawable is shown before the old one is recycled, so the crop view never
            // holds a recycled bitmap.
            if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentBitmapDrawable != null) {
                    currentBitmapDrawable.recycle();
                }
                currentBitmapDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentBitmapDrawable);
            }
            isEdited = true;
        } else if (currentTool == R.id.xp) { // Filter
            // The result is rendered from the current bitmap with filterBar.newCurrentFilter(),
            // not read back from the on-screen preview.
            Bitmap bitmap = gpuImageView.getCurrentBitmap(currentBitmapDrawable.getBitmap(), filterBar.newCurrentFilter());
            gpuImageView.getGPUImage().deleteImage();

            if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentBitmapDrawable != null) {
                    currentBitmapDrawable.recycle();
                }
                currentBitmapDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentBitmapDrawable);
            }
            filterBar.reset();
            // The filter bar's base must follow the new current image so later previews start from
            // it.
            Bitmap baseBitmap = filterBar.getBaseBitmap();
            if (baseBitmap == null || baseBitmap != currentBitmapDrawable.getBitmap()) {
                filterBar.setBaseBitmap(currentBitmapDrawable.getBitmap());
            }
            isEdited = true;
            ProStatistics.uploadClickWithValue("lib_cli_filter_save", getCurrentFilterName());
        } else if (currentTool == R.id.a5a) { // Crop
            // Posts a resize so the GPU view matches the crop view's displayed size after the new
            // image is laid out.
            syncGpuImageSize();
            Bitmap bitmap = cropImageView.getCroppedImage();

            if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                // A copy of the crop result is wrapped, rather than the bitmap getCroppedImage
                // returned.
                Bitmap result = ImageUtils.copyBitmap(bitmap);

                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), result);

                cropImageView.setImageDrawable(newDrawable);
                if (currentBitmapDrawable != null) {
                    currentBitmapDrawable.recycle();
                }
                currentBitmapDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentBitmapDrawable);
            }
            isEdited = true;
        } else if (currentTool == R.id.xn) { // Rotate
            syncGpuImageSize();
            Bitmap bitmap = rotationImageView.getCurrentBitmap();
            // restore runs only after getCurrentBitmap has read the rotated result.
            if (rotateBar != null) {
                rotateBar.restore();
            }

            if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);

                // The rotation view is given the new image as well as the crop view.
                rotationImageView.setImageDrawable(newDrawable);

                if (currentBitmapDrawable != null) {
                    currentBitmapDrawable.recycle();
                }
                currentBitmapDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentBitmapDrawable);
            }
            isEdited = true;
        } else if (currentTool == R.id.a5b) { // Emoji
            if (emojiBar != null) {
                //如果EmojiPanel存在,需要重置emoji
                if (emojiBar.getEmojiPanelButNotInit() != null) {
                    emojiBar.setEmojiPanelVisible(false, false);
                    emojiBar.restore(true);
                }
            }
            // Stickers are merged only when emojiBar reports something to save; otherwise the
            // canvas is just cleared and isEdited is left unchanged.
            if (emojiBar == null || !emojiBar.getEmojiIsNeedSave()) {
                emojiCanvasView.reset();
            } else {

                // The composed bitmap is read before reset clears the canvas.
                Bitmap bitmap = emojiCanvasView.getDstBitmap();
                emojiCanvasView.reset();

                if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                    RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    emojiCanvasView.setImageBitmap(bitmap);
                    if (currentBitmapDrawable != null) {
                        currentBitmapDrawable.recycle();
                    }
                    currentBitmapDrawable = newDrawable;
                } else {
                    cropImageView.setImageDrawable(currentBitmapDrawable);
                }
                isEdited = true;
            }
        } else if (currentTool == R.id.a5d) { // Doodle
            Bitmap bitmap = doodleView.getContentBitmap();

            if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentBitmapDrawable != null) {
                    currentBitmapDrawable.recycle();
                }
                currentBitmapDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentBitmapDrawable);
            }

            doodleView.reset();
            isEdited = true;
        } else if (currentTool == R.id.a5e) { // Tiltshift
            Bitmap bitmap = gpuImageView.getCurrentBitmap();
            // Only a statistic: which blur mode was active when the change was confirmed.
            if (gpuImageView.isSelectiveBlurEnable()) {
                ProStatistics.uploadClick("lib_tt_radial");
            } else if (gpuImageView.isTiltShiftEnable()) {
                ProStatistics.uploadClick("lib_tt_linear");
            }
            gpuImageView.getGPUImage().deleteImage();

            if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentBitmapDrawable != null) {
                    currentBitmapDrawable.recycle();
                }
                currentBitmapDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentBitmapDrawable);
            }
            getTileShiftBar().cancel();
            isEdited = true;
        } else if (currentTool == R.id.a5f) { // Add text
            // Same rule as stickers: text is merged only when textBar reports something to save.
            if (textBar == null || !textBar.getTextIsNeedSave()) {
                textCanvasView.reset();
            } else {
                Bitmap bitmap = textCanvasView.getDstBitmap();
                textCanvasView.reset();
                if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                    RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    textCanvasView.setImageBitmap(bitmap);
                    if (currentBitmapDrawable != null) {
                        currentBitmapDrawable.recycle();
                    }
                    currentBitmapDrawable = newDrawable;
                } else {
                    cropImageView.setImageDrawable(currentBitmapDrawable);
                }
                isEdited = true;
            }
        } else if (currentTool == R.id.yc) { //Watermark
            // Shows the confirmed choice; unlike the picker preview, index 0 shows no_watermark
            // here.
            if (watermarkIndex == 0) {
                watermarkView.setImageResource(R.drawable.no_watermark);
            } else {
                watermarkView.setImageResource(watermarkResIds[watermarkIndex]);
            }
            updateWatermarkLayout();
            // commit writes synchronously; with watermarkChanged set, a later cancel of the picker
            // reloads this stored index.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(watermarkPrefKey, watermarkIndex).commit();
            watermarkChanged = true;
        } else if (currentTool == R.id.a5c) { // Beauty
            // A false return from onConfirmClick abandons the confirm, leaving the beauty tool
            // open.
            if (beautyBar.onConfirmClick() == false) {
                return;
            }
            Bitmap bitmap = beautyBar.getCurrentBitmap();
            if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentBitmapDrawable != null) {
                    currentBitmapDrawable.recycle();
                }
                currentBitmapDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentBitmapDrawable);
            }
            beautyBar.reset();
            isEdited = true;
        } else if (currentTool == R.id.xo) { // Mirror
            syncGpuImageSize();
            // The result is the collage that collageLayout composed from the current bitmap.
            Bitmap bitmap = collageLayout.getCollageBitmap();
            if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                cropImageView.setImageDrawable(newDrawable);
                if (currentBitmapDrawable != null) {
                    currentBitmapDrawable.recycle();
                }
                currentBitmapDrawable = newDrawable;
            } else {
                cropImageView.setImageDrawable(currentBitmapDrawable);
            }
            mirrorBar.reset();
            isEdited = true;
        } else if (currentTool == R.id.a5g) {
            // The PiP result comes back through the listener built in initPipView, whose
            // onSaveFinished swaps the bitmap.
            pipView.onSave();
        } else if (currentTool == R.id.a5h) { // Frame
            if (frameBar != null) {
                // The frame is drawn around the image using frameDrawable, the scaled frame set
                // when the tool opened or when a frame was picked.
                Bitmap bitmap = photoFrameView.getDestBitmap(frameDrawable);
                photoFrameView.reset();
                if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                    RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    photoFrameView.setSrcImage(new BitmapDrawable(bitmap));
                    if (currentBitmapDrawable != null) {
                        currentBitmapDrawable.recycle();
                    }
                    currentBitmapDrawable = newDrawable;
                } else {
                    cropImageView.setImageDrawable(currentBitmapDrawable);
                }
                frameBar.reset();
                isEdited = true;
            }
        } else {
            // Tools without a branch fall back to adopting any pending drawable through
            // editCallback.
            editCallback.onConfirm();
        }
        // Same tab-return rule as in cancelCurrentTool.
        if (currentTool != R.id.y4 && currentTool != R.id.xp) {
            if (currentTool == R.id.yc) {
                if (adjustTab.isChecked()) {
                    currentTool = R.id.y4;
                } else if (filterTab.isChecked()) {
                    currentTool = R.id.xp;
                } else if (toolTab.isChecked()) {
                    currentTool = R.id.y5;
                }
            } else {
                currentTool = R.id.y5;
            }
        }
        showToolPanel(currentTool);

        // The tab's view is reloaded so the GPU view shows the newly confirmed image rather than
        // the one from before the tool opened.
        applyCurrentBitmapToTool();
        updateToolViews(currentTool);
        showBottomBar(true, 1);
        if (isEdited || hasWatermark) {
            setSaveEnabled(true);
        } else {
            setSaveEnabled(false);
        }
    }

    /**
     * Opens a tab or tool by id, ignoring the id that is already open. Tab ids only swap the panel
     * and the tab checks; other ids also open the inside bottom bar with the tool's title, switch
     * the visible image views and load the current bitmap into the tool.
     */
    private void switchTool(int checkedId) {
        if (currentTool == checkedId) {
            return;
        }
        currentTool = checkedId;

        if (currentTool == R.id.y4) { // Adjust
            ProStatistics.uploadClick("lib_cli_adjust");
            showToolPanel(currentTool);
            adjustTab.setChecked(true);
            filterTab.setChecked(false);
            toolTab.setChecked(false);
            setConfirmEnable(true);
        } else if (currentTool == R.id.xp) { // Filter
            ProStatistics.uploadClick("lib_cli_filter");
            showToolPanel(currentTool);
            adjustTab.setChecked(false);
            filterTab.setChecked(true);
            toolTab.setChecked(false);
            setConfirmEnable(true);
            // Entering the filter tab rebases the filter bar when the current image has changed
            // since it was last set.
            Bitmap baseBitmap = filterBar.getBaseBitmap();
            if (baseBitmap == null || baseBitmap != currentBitmapDrawable.getBitmap()) {
                filterBar.setBaseBitmap(currentBitmapDrawable.getBitmap());
            }
        } else if (currentTool == R.id.y5) { // Others
            ProStatistics.uploadClick("lib_cli_others");
            showToolPanel(currentTool);
            adjustTab.setChecked(false);
            filterTab.setChecked(false);
            toolTab.setChecked(true);
            setConfirmEnable(true);
        } else {
            // R.id.a5a, R.id.a5e, R.id.xo, R.id.a5g and R.id.a5h open with the confirm button
            // enabled; R.id.xn, R.id.a5b, R.id.a5d, R.id.a5f and R.id.a5c open with it disabled.
            if (currentTool == R.id.a5a) { // Crop
                ProStatistics.uploadClick("lib_cli_cut");
                showInsideBottomBarWithName(R.string.j0);
                setConfirmEnable(true);
            } else if (currentTool == R.id.xn) { // Rotate
                ProStatistics.uploadClick("lib_cli_spin");
                showInsideBottomBarWithName(R.string.jd);
                setConfirmEnable(false);
            } else if (currentTool == R.id.a5b) { // Emoji
                ProStatistics.uploadClick("lib_cli_emoji");
                showInsideBottomBarWithName(R.string.jg);
                setConfirmEnable(false);
            } else if (currentTool == R.id.a5d) { // Doodle
                ProStatistics.uploadClick("lib_cli_doodle");
                showInsideBottomBarWithName(R.string.j2);
                setConfirmEnable(false);
            } else if (currentTool == R.id.a5e) { // Tiltshift
                ProStatistics.uploadClick("lib_cli_tiltshift");
                showInsideBottomBarWithName(R.string.iv);
                setConfirmEnable(true);
            } else if (currentTool == R.id.a5f) { // Add text
                ProStatistics.uploadClick("lib_cli_addtext");
                showInsideBottomBarWithName(R.string.jl);
                setConfirmEnable(false);
            } else if (currentTool == R.id.a5c) { // Beauty
                ProStatistics.uploadClick("lib_cli_beauty");
                showInsideBottomBarWithName(R.string.bu);
                setConfirmEnable(false);
            } else if (currentTool == R.id.xo) { // Mirror
                ProStatistics.uploadClick("lib_cli_mirror");
                showInsideBottomBarWithName(R.string.jb);
                setConfirmEnable(true);
                // The mirror bar is rebased only if it already exists; on first open getMirrorBar
                // seeds it with the current bitmap.
                if (mirrorBar != null) {
                    if (mirrorBar.getBaseBitmap() != currentBitmapDrawable.getBitmap()) {
                        mirrorBar.setBaseBitmap(currentBitmapDrawable.getBitmap());
                    }
                }
            } else if (currentTool == R.id.a5g) { // PiP
                ProStatistics.uploadClick("lib_cli_pip");
                showInsideBottomBarWithName(R.string.jc);
                setConfirmEnable(true);
            } else if (currentTool == R.id.a5h) { // Frame
                ProStatistics.uploadClick("lib_cli_frame");
                showInsideBottomBarWithName(R.string.v1);
                setConfirmEnable(true);
                // The frame view is sized first so frame_m can be scaled to exactly frameWidth by
                // frameHeight.
                computeFrameSize();
                frameDrawable = ImageUtils.scaleDrawable(getResources().getDrawable(R.drawable.frame_m), frameWidth, frameHeight);
                photoFrameView.setBackgroundDrawable(frameDrawable);
            }
            // Order matters: the image views are switched, then the panel is shown (inflating its
            // bar on first use), and only then is the bitmap applied, because
            // applyCurrentBitmapToTool calls bars such as beautyBar that showToolPanel creates.
            updateToolViews(currentTool);
            showToolPanel(currentTool);
            applyCurrentBitmapToTool();
        }
    }

    //guarantee gpuImage width/height is the same as cropImageView
    private void syncGpuImageSize() {
        // Posted so the crop view's matrix reflects its current drawable; getCurrentSize then
        // gives the displayed size, e.g. a 4000x3000 bitmap at scale 0.27 gives 1080x810.
        gpuImageView.post(new Runnable() {
            @Override
            public void run() {
                float[] size = getCurrentSize(cropImageView);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
                params.width = (int) size[0];
                params.height = (int) size[1];
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                gpuImageView.setLayoutParams(params);
            }
        });
    }

    /**
     * Created in setupListeners and destroyed in onDestroy.
     */
    private PhotoFrameManager photoFrameManager;
    /**
     * Frame image scaled to the frame view; set when the frame tool opens and on each selection,
     * and drawn around the image by confirmCurrentTool.
     */
    private Drawable frameDrawable;
    private int frameWidth, frameHeight;

    /**
     * Fits the image's aspect ratio into the screen minus the margins and bars, and sizes
     * photoFrameView to it. Example: a 4000x3000 image in a 1000x1400 box is wider (1.33 >= 0.71),
     * so width is 1000 and height is (int)(750 + 0.5) + 1 = 751.
     */
    private void computeFrameSize() {
        Resources res = getResources();
        int srcBitmapWidth = currentBitmapDrawable.getBitmap().getWidth();
        int srcBitmapHeight = currentBitmapDrawable.getBitmap().getHeight();

        int maxWidth = ImageUtils.screenWidth - res.getDimensionPixelSize(R.dimen.fi) * 2;
        int maxHeight = ImageUtils.screenHeight - res.getDimensionPixelSize(R.dimen.fj) * 2 - res.getDimensionPixelSize(R.dimen.f7)
                - res.getDimensionPixelSize(R.dimen.fu);
        // Compares aspect ratios: a source at least as wide as the box fills its width, a taller
        // one fills its height.
        if (srcBitmapWidth * 1f / srcBitmapHeight >= maxWidth * 1f / maxHeight) {
            frameWidth = maxWidth;
            frameHeight = (int) (frameWidth * 1f / srcBitmapWidth * srcBitmapHeight + 0.5f) + 1;
        } else {
            frameHeight = maxHeight;
            frameWidth = (int) (frameHeight * 1f / srcBitmapHeight * srcBitmapWidth + 0.5f) + 1;
        }

        ViewGroup.LayoutParams params = photoFrameView.getLayoutParams();
        params.width = frameWidth;
        params.height = frameHeight;
        photoFrameView.setLayoutParams(params);
    }

    /**
     * Same fit as computeFrameSize without the extra pixel, applied to the GPU view and centred.
     * Example: a 3000x4000 image in a 1000x1400 box has ratio 0.75 >= 0.71, so it still fills the
     * width: 1000 by (int)(1333.3 + 0.5) = 1333.
     */
    private void fitGpuImageLayout() {
        Resources res = getResources();
        int srcBitmapWidth = currentBitmapDrawable.getBitmap().getWidth();
        int srcBitmapHeight = currentBitmapDrawable.getBitmap().getHeight();

        int maxWidth = ImageUtils.screenWidth - res.getDimensionPixelSize(R.dimen.fi) * 2;
        int maxHeight = ImageUtils.screenHeight - res.getDimensionPixelSize(R.dimen.fj) * 2 - res.getDimensionPixelSize(R.dimen.f7)
                - res.getDimensionPixelSize(R.dimen.fu);
        int decodeWidth;
        int decodeHeight;
        if (srcBitmapWidth * 1f / srcBitmapHeight >= maxWidth * 1f / maxHeight) {
            decodeWidth = maxWidth;
            decodeHeight = (int) (decodeWidth * 1f / srcBitmapWidth * srcBitmapHeight + 0.5f);
        } else {
            decodeHeight = maxHeight;
            decodeWidth = (int) (decodeHeight * 1f / srcBitmapHeight * srcBitmapWidth + 0.5f);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gpuImageView.getLayoutParams();
        params.width = decodeWidth;
        params.height = decodeHeight;
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        gpuImageView.setLayoutParams(params);
    }

    /**
     * In share and publish modes the button stays enabled with the share icon even when asked to
     * disable, so those flows can always proceed; in other modes icon and enabled state follow the
     * argument.
     */
    private void setSaveEnabled(boolean isEnabled) {
        if (isEnabled) {
            saveButton.setEnabled(true);
            if (!isShareMode && !isPublishMode) {
                saveButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_button_selector, R.drawable.save_icon));
            } else {
                saveButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
            }
        } else {
            saveButton.setEnabled(false);
            if (!isShareMode && !isPublishMode) {
                saveButton.setImageDrawable(getThemeDrawable(R.drawable.save_icon_unenable));
            } else {

                saveButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
                saveButton.setEnabled(true);
            }
        }
    }

    /**
     * Does nothing until the inside bottom bar has been inflated.
     */
    public void setConfirmEnable(boolean isEnable) {
        if (insideBottomBar != null) {
            insideBottomBar.setConfirmEnable(isEnable);
        }
    }

    /**
     * Swaps between the main bottom bar (isShow true) and the inside tool bar, animating only when
     * the visible bar actually changes; callers here pass type 1 for a titled bar and 2 for a seek
     * bar.
     */
    @Override
    public void showBottomBar(boolean isShow, int type) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        if (isShow && bottomBarLayout.getVisibility() == View.GONE) {
            bottomBarLayout.setVisibility(View.VISIBLE);
            insideBottomBar.setVisibility(View.GONE);
            bottomBarLayout.startAnimation(getBottomIn());
            insideBottomBar.startAnimation(getTopOut());
        } else if (!isShow && insideBottomBar.getVisibility() == View.GONE) {
            insideBottomBar.setType(type);
            insideBottomBar.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.GONE);
            bottomBarLayout.startAnimation(getBottomOut());
            insideBottomBar.startAnimation(getTopIn());
        } else if (!isShow) {
            // The inside bar is already showing, so only its type changes, without animation.
            insideBottomBar.setType(type);
        }
        if (isShow) {//always show watermark
            setWatermarkVisible(true);
        } else {//hide watermark unless the watermark tool is active
            if (currentTool != R.id.yc) {
                setWatermarkVisible(false);
            }
        }
    }

    /**
     * Sets the tool title, then shows the inside bar in title mode; the int overload below does
     * the same with a string resource.
     */
    @Override
    public void showInsideBottomBarWithName(String nameText) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setNameText(nameText);
        showBottomBar(false, 1);
    }

    public void showInsideBottomBarWithName(int resId) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setNameText(resId);
        showBottomBar(false, 1);
    }

    /**
     * Progress variant: the seek bar and the big progress label are both tinted using type as the
     * colour, then the inside bar is shown in seek-bar mode.
     */
    @Override
    public void showInsideBottomBarWithProgress(int progress, int type) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setSeekBarColor(type);
        setTitleProgressColor(type);
        insideBottomBar.setProgress(progress);
        showBottomBar(false, 2);
    }

    /**
     * Default-colour variant: the label tint is reset to the emphasis colour.
     */
    public void showInsideBottomBarWithProgress(int progress) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setSeekBarDefaultColor();
        resetTitleProgressColor(getEmphasisColor());
        insideBottomBar.setProgress(progress);
        showBottomBar(false, 2);
    }

    /**
     * Reads the inside bar's progress; insideBottomBar must already be inflated.
     */
    @Override
    public int getSeekBarProgress() {
        return insideBottomBar.getProgress();
    }

    /**
     * Base-class hooks that do nothing before the GPU view is bound.
     */
    @Override
    protected void applyFilter(GPUImageFilter filter) {
        if (gpuImageView != null) {
            gpuImageView.setFilter(filter);
        }
    }

    @Override
    protected void refreshGpuImage() {
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
    }

    /**
     * Inflates the inside bar's ViewStub; callers check for null first, since a ViewStub can be
     * inflated only once.
     */
    private void initInsideBottomBar() {
        insideBottomBar = (BottomInsideBarView) ((ViewStub) findViewById(R.id.x8)).inflate();

        seekBarListener = new SeekBarListener() {

            // While dragging, the tool panel fades out and the big progress label shows the value;
            // releasing brings the panel back.
            @Override
            public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
                toolContainer.startAnimation(getAlphaIn());
                toolContainer.setVisibility(View.VISIBLE);
                progressHintView.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
                toolContainer.startAnimation(getAlphaOut());
                toolContainer.setVisibility(View.GONE);
                progressHintView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
                progressText.setText("" + progress);
                // Changes made in code only update the label; user drags also reach the bar of the
                // open tool.
                if (fromUser) {
                    if (currentTool == R.id.xp) { // Filter
                        filterBar.onProgressChange(progress);
                    } else if (currentTool == R.id.y4) { // Adjust
                        adjustBar.onProgressChange(progress);
                    } else if (currentTool == R.id.a5e) { // Tiltshift
                        tileShiftBar.onProgressChange(progress);
                    }
                }
            }
        };

        insideBottomBar.setOnProgressChangeListener(seekBarListener);
        insideBottomBar.setOnClickListener(this);
    }

    /**
     * Cached animations: each getter creates its animation once and resets it on later calls so
     * the same object can be started again.
     */
    private Animation topInAnim;

    public Animation getBottomIn() {
        if (bottomInAnim == null) {
            bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.bar_fade_in);
        } else {
            bottomInAnim.reset();
        }
        return bottomInAnim;
    }

    private Animation bottomOutAnim;

    public Animation getBottomOut() {
        if (bottomOutAnim == null) {
            bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.bar_fade_out);
        } else {
            bottomOutAnim.reset();
        }
        return bottomOutAnim;
    }

    private Animation bottomInAnim;

    public Animation getTopIn() {
        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        } else {
            topInAnim.reset();
        }
        return topInAnim;
    }

    private Animation topOutAnim;

    public Animation getTopOut() {
        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        } else {
            topOutAnim.reset();
        }
        return topOutAnim;
    }

    private AlphaAnimation alphaInAnim;

    /**
     * The two fades are built in code with a 180 ms duration and are used by the seek-bar drag
     * listener.
     */
    public Animation getAlphaIn() {
        if (alphaInAnim == null) {
            alphaInAnim = new AlphaAnimation(0f, 1f);
            alphaInAnim.setDuration(180);
        } else {
            alphaInAnim.reset();
        }
        return alphaInAnim;
    }

    private AlphaAnimation alphaOutAnim;

    public Animation getAlphaOut() {
        if (alphaOutAnim == null) {
            alphaOutAnim = new AlphaAnimation(1f, 0f);
            alphaOutAnim.setDuration(180);
        } else {
            alphaOutAnim.reset();
        }
        return alphaOutAnim;
    }

    /**
     * Binds the overlay and sets its image from watermarkIndex; the layout listener re-places it
     * every time cropImageView is laid out.
     */
    private void initWatermark() {
        watermarkLayout = (RelativeLayout) findViewById(R.id.yb);
        watermarkView = (ImageView) findViewById(R.id.yc);
        if (watermarkIndex == 0) {
            watermarkView.setImageResource(R.drawable.no_watermark);
        } else {
            watermarkView.setImageResource(watermarkResIds[watermarkIndex]);
        }

        cropImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateWatermarkLayout();
            }
        });
    }

    /**
     * Re-layouts the watermark over the displayed image, if it is visible.
     */
    private void updateWatermarkLayout() {
        // Posted so positions are read after any pending layout; skipped while the overlay is
        // hidden or there is no image.
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                if (currentBitmapDrawable == null || watermarkLayout == null || watermarkLayout.getVisibility() != View.VISIBLE) {
                    return;
                }
                RectF parentRect = RectUtils.getViewRect((View) cropImageView.getParent());
                RectF drawableRect = getDrawableRect(cropImageView);
                layoutWatermark(parentRect, drawableRect);
            }
        });
    }

    /**
     * Places the overlay frame 5 dp around the watermark rectangle, clamped to the displayed
     * image, then positions the watermark inside that frame. Example with 5 dp = 15 px and an
     * image spanning x 0..1080: a watermark from 900 to 1075 gets a frame from 885 to 1080, and
     * its left margin inside the frame is 15.
     */
    private void layoutWatermark(RectF parentRect, RectF drawableRect) {
        RectF watermarkRect = BitmapUtils.getWatermarkRect(this, drawableRect, watermarkSizes[watermarkIndex][0], watermarkSizes[watermarkIndex][1]);
        int dp5 = ImageUtils.dpToPx(getResources(), 5);
        // 边框比水印图片大(margin: 5dp)
        float rectFleft = watermarkRect.left - dp5 < drawableRect.left ? drawableRect.left : watermarkRect.left - dp5;
        float rectFtop = watermarkRect.top - dp5 < drawableRect.top ? drawableRect.top : watermarkRect.top - dp5;
        float rectFright = watermarkRect.right + dp5 > drawableRect.right ? drawableRect.right : watermarkRect.right + dp5;
        float rectFbottom = watermarkRect.bottom + dp5 > drawableRect.bottom ? drawableRect.bottom : watermarkRect.bottom + dp5;
        RectF leftToParentRect = new RectF(rectFleft, rectFtop, rectFright, rectFbottom);
        // 设置边框
        RelativeLayout.LayoutParams parentLayoutParams = (RelativeLayout.LayoutParams) watermarkLayout.getLayoutParams();
        parentLayoutParams.width = (int) (leftToParentRect.width() + 0.5f);
        parentLayoutParams.height = (int) (leftToParentRect.height() + 0.5f);
        // Margins are the frame's offset from parentRect's top-left corner.
        parentLayoutParams.topMargin = (int) (leftToParentRect.top - parentRect.top);
        parentLayoutParams.leftMargin = (int) (leftToParentRect.left - parentRect.left);
        watermarkLayout.setLayoutParams(parentLayoutParams);
        // 设置水印
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
        // Watermark size and offset inside the frame; on a side the clamp cut, the gap to the
        // frame is smaller than 5 dp.
        layoutParams.width = (int) watermarkRect.width();
        layoutParams.height = (int) watermarkRect.height();
        layoutParams.topMargin = (int) (watermarkRect.top - leftToParentRect.top);
        layoutParams.leftMargin = (int) (watermarkRect.left - leftToParentRect.left);
        watermarkView.setLayoutParams(layoutParams);
    }

    /**
     * Posted to the crop view's queue, so the change takes effect after runnables already posted
     * there, such as a pending watermark layout.
     */
    private void setWatermarkVisible(final boolean visible) {
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    watermarkLayout.setVisibility(View.VISIBLE);
                } else {
                    watermarkLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Watermark picker row, inflated from a ViewStub on first use.
     */
    private View secondBarView;

    private View getSecondBar() {
        if (secondBarView == null) {
            inflateSecondBar();
        }
        return secondBarView;
    }

    private void inflateSecondBar() {
        ViewStub stub = (ViewStub) findViewById(R.id.yq);
        secondBarView = stub.inflate();
        LinearLayout itemLayout = (LinearLayout) secondBarView.findViewById(R.id.a0o);
        layoutSecondBarItems(itemLayout);
    }

    /**
     * Adds one tappable cell per watermark, tagged with its index; a tap previews that watermark
     * on the overlay without storing it, which confirmCurrentTool does and cancelCurrentTool
     * undoes.
     */
    private void layoutSecondBarItems(LinearLayout itemLayout) {
        secondBarView.setBackgroundDrawable(getThemeDrawable(
                R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        final int len = watermarkResIds.length;
        LinearLayout.LayoutParams params;
        RelativeLayout itemView;
        ImageView iconView;
        int bgWidth = getResources().getDimensionPixelSize(
                R.dimen.ka);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag;
                if (v.getTag() != null) {
                    tag = Integer.valueOf(v.getTag().toString());
                } else {
                    // A cell without a tag selects index 1.
                    tag = 1;
                }
                watermarkIndex = tag;
                if (watermarkIndex == 0) {
                    hasWatermark = false;
                    // Index 0 previews watermark_default rather than no_watermark while the picker
                    // is open.
                    watermarkView.setImageResource(R.drawable.watermark_default);
                } else {
                    hasWatermark = true;
                    watermarkView.setImageResource(watermarkResIds[watermarkIndex]);
                }
                updateWatermarkLayout();
            }
        };
        RelativeLayout.LayoutParams lps;
        for (int i = 0; i < len; i++) {
            itemView = new RelativeLayout(this);
            itemView.setTag(i);
            itemView.setBackgroundResource(R.drawable.image_edit_sencond_bg_selector);
            itemView.setOnClickListener(listener);
            params = new LinearLayout.LayoutParams(bgWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            lps = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lps.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            iconView = new ImageView(this);
            iconView.setScaleType(ImageView.ScaleType.CENTER);
            iconView.setImageResource(watermarkResIds[i]);
            itemView.addView(iconView, lps);
            itemLayout.addView(itemView, params);
        }
    }

    /**
     * Get current displayed image size
     *
     * @return New size with float[width, height]
     */
    public float[] getCurrentSize(AnimationCropImageView imageView) {
        // Multiplies the drawable bounds by the image matrix's scale: values[0] and values[4] are
        // the x and y scale of Android's 3x3 matrix. Example: bounds 4000x3000 at scale 0.27 give
        // 1080x810; with no drawable the result is 0x0.
        float[] currentsize = {0f, 0f};
        Drawable d = imageView.getDrawable();
        if (d != null) {
            Rect r = d.getBounds();
            int srcBitmapWidth = r.width();
            int srcBitmapHeight = r.height();
            Matrix matrix = imageView.getImageMatrix();
            float values[] = new float[10];
            matrix.getValues(values);
            currentsize[0] = srcBitmapWidth * values[0];
            currentsize[1] = srcBitmapHeight * values[4];
        }
        return currentsize;
    }

    /**
     * Returns the displayed image's rectangle in window coordinates, assuming it is centred in the
     * view. Example: a 1080x1500 view at window position (0, 200) showing a 1080x810 image gives
     * dTop 345 and the rect (0, 545, 1080, 1355).
     */
    public RectF getDrawableRect(AnimationCropImageView imageView) {
        float[] drawableSize = getCurrentSize(imageView);
        float containerWidth = imageView.getWidth();
        float containerHeight = imageView.getHeight();
        int[] location = new int[2];
        imageView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        float dLeft = (containerWidth - drawableSize[0]) / 2;
        float dTop = (containerHeight - drawableSize[1]) / 2;
        int rectLeft = (int) (dLeft + left + 0.5);
        int rectTop = (int) (dTop + top + 0.5);
        return new RectF(rectLeft,
                rectTop,
                (int) (rectLeft + drawableSize[0] + 0.5f),
                (int) (drawableSize[1] + rectTop + 0.5f));
    }

    /**
     * Shows the image views used by the given tool and hides the others.
     */
    private void updateToolViews(int viewId) {
        // Each branch sets all eight image views; the final else, used by the tabs and the
        // watermark picker, shows both the crop view and the GPU view.
        if (viewId == R.id.a5d) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            doodleView.setVisibility(View.VISIBLE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
        } else if (viewId == R.id.a5e) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            doodleView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
        } else if (viewId == R.id.a5f) {
            textCanvasView.setVisibility(View.VISIBLE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            doodleView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
        } else if (viewId == R.id.a5b) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.GONE);
            doodleView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
        } else if (viewId == R.id.a5a) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
            doodleView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
        } else if (viewId == R.id.xn) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            doodleView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.VISIBLE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            // Opening rotation restores the rotate bar's state before the user starts.
            if (rotateBar != null) {
                rotateBar.restore();
            }
        } else if (viewId == R.id.a5c) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            doodleView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
        } else if (viewId == R.id.xo) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            doodleView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.VISIBLE);
            // The mirror view is reset to the first collage template whenever these views are
            // switched to it.
            collageLayout.setTemplet(CollageTemplates.sTemplets.get(0));
            photoFrameView.setVisibility(View.GONE);
        } else if (viewId == R.id.a5g) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            doodleView.setVisibility(View.GONE);
            // The GPU surface is removed while PiP is open; the PiP listener puts it back with
            // resetSurfaceView.
            gpuImageView.removeSurfaceView();
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            initPipView();
        } else if (viewId == R.id.a5h) {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            // The frame tool keeps the crop view visible alongside the frame view.
            cropImageView.setVisibility(View.VISIBLE);
            doodleView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.VISIBLE);
        } else {
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            cropImageView.setVisibility(View.VISIBLE);
            doodleView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
        }
        // The crop overlay is visible only for R.id.a5a.
        if (viewId == R.id.a5a) {
            cropImageView.setCropOverlayViewVisibility(View.VISIBLE);
        } else {
            cropImageView.setCropOverlayViewVisibility(View.GONE);
        }
    }

    /**
     * Loads currentBitmapDrawable into the view the open tool edits; ids without a branch, such as
     * the watermark picker and PiP, get nothing here.
     */
    private void applyCurrentBitmapToTool() {
        if (currentTool == R.id.a5d) {
            doodleView.setExtraBitmap(currentBitmapDrawable.getBitmap(), true);
            if (doodleBar != null) {
                doodleView.reset(doodleBar.getMosaicType());
            }
        } else if (currentTool == R.id.y4 || currentTool == R.id.a5e || currentTool == R.id.xp) {
            // deleteImage clears the GPU view's previous image before setImage loads the current
            // bitmap.
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(currentBitmapDrawable.getBitmap());
        } else if (currentTool == R.id.a5c) {
            beautyBar.setSrcBitmap(currentBitmapDrawable.getBitmap());
        } else if (currentTool == R.id.a5f) {
            textCanvasView.setImageDrawable(currentBitmapDrawable);
        } else if (currentTool == R.id.a5b) {
            emojiCanvasView.setImageDrawable(currentBitmapDrawable);
        } else if (currentTool == R.id.xn) {
            rotationImageView.setImageDrawable(currentBitmapDrawable);
        } else if (currentTool == R.id.y5) {
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(currentBitmapDrawable.getBitmap());
        } else if (currentTool == R.id.xo) {
            collageLayout.setSourceBitmaps(currentBitmapDrawable.getBitmap());
        } else if (currentTool == R.id.a5h) {
            photoFrameView.setSrcImage(currentBitmapDrawable);
        }
    }

    /**
     * Hides every child of toolContainer, then shows the bar for checkedId, inflating it on first
     * use; an id with no bar leaves the area empty.
     */
    private void showToolPanel(int checkedId) {
        int childCount = toolContainer.getChildCount();
        View childAt;
        for (int i = 0; i < childCount; i++) {
            childAt = toolContainer.getChildAt(i);
            childAt.setVisibility(View.GONE);
        }
        if (checkedId == R.id.a5a) {
            getCropBar().setVisibility(View.VISIBLE);
            cropImageView.setCropOverlayViewVisibility(View.VISIBLE);
        } else if (checkedId == R.id.xn) {
            getRotateBar().setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.xp) {
            // Showing the filter tab resets its selection each time.
            if (filterBar != null) {
                filterBar.reset();
            }
            filterBar.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.y4) {
            getAdjustBar().setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.a5d) {
            getDoodleBar().setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.a5f) {
            getTextBar().setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.a5b) {
            getAddEmojiBarView().setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.yc) {
            getSecondBar().setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.a5e) {
            getTileShiftBar().setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.y5) {
            getOtherBar().setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.a5c) {
            getBeautyBar().setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.xo) {
            getMirrorBar().setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.a5h) { // Frame
            getFrameBar().setVisibility(View.VISIBLE);
        }
    }

    private FrameBarView frameBar;

    /**
     * Scales each chosen frame to the frame view's current size and uses that scaled drawable as
     * the view's background.
     */
    private FrameSelectListener photoFrameListener = new FrameSelectListener() {

        @Override
        public void onFrameSelected(Drawable drawable) {
            frameDrawable = ImageUtils.scaleDrawable(drawable, photoFrameView.getWidth(), photoFrameView.getHeight());
            drawable.setCallback(null);
            photoFrameView.setBackgroundDrawable(frameDrawable);
        }

    };

    /**
     * The bar getters inflate their ViewStub on first call and cache the view; the field is the
     * only way back to it, since an inflated ViewStub is removed from the layout and its id no
     * longer finds it.
     */
    private FrameBarView getFrameBar() {
        if (frameBar == null) {
            ViewStub frameStub = (ViewStub) findViewById(R.id.yu);
            frameBar = (FrameBarView) frameStub.inflate();
            frameBar.init(photoFrameListener);
        }
        return frameBar;
    }

    private OtherBarView getOtherBar() {
        if (otherBar == null) {
            ViewStub otherStub = (ViewStub) findViewById(R.id.yj);
            otherBar = (OtherBarView) otherStub.inflate();
            otherBar.setOnClickListener(this);
        }
        return otherBar;
    }

    /**
     * Adjust and tilt-shift bars drive the shared GPU view, so they receive gpuImageView before
     * init.
     */
    private AdjustBarView getAdjustBar() {
        if (adjustBar == null) {
            ViewStub adjustStub = (ViewStub) findViewById(R.id.ym);
            adjustBar = (AdjustBarView) adjustStub.inflate();
            adjustBar.setmAdjustGPUImageView(gpuImageView);
            adjustBar.init();
        }
        return adjustBar;
    }

    private DoodleBarView getDoodleBar() {
        if (doodleBar == null) {
            ViewStub doodleStub = (ViewStub) findViewById(R.id.yn);
            doodleBar = (DoodleBarView) doodleStub.inflate();
            doodleBar.setGraffitoView(doodleView);
            doodleBar.init();
        }
        return doodleBar;
    }

    private void inflateRotateBar() {
        ViewStub rotateStub = (ViewStub) findViewById(R.id.yl);
        rotateBar = (RotateBarView) rotateStub.inflate();
        rotateBar.setRotationImageView(rotationImageView);
        rotateBar.init();
    }

    private View getRotateBar() {
        if (rotateBar == null) {
            inflateRotateBar();
        }
        return rotateBar;
    }

    private void inflateCropBar() {
        ViewStub cropStub = (ViewStub) findViewById(R.id.yk);
        cropBar = (CropBarView) cropStub.inflate();
        cropBar.setAnimationCropImageView(cropImageView);
        cropBar.init();
    }

    private View getCropBar() {
        if (cropBar == null) {
            inflateCropBar();
        }
        return cropBar;
    }


    public View getAddEmojiBarView() {
        if (emojiBar == null) {
            inflateEmojiBar();
        }
        return emojiBar;
    }

    private void inflateEmojiBar() {
        ViewStub addEmojiStub = (ViewStub) findViewById(R.id.yp);
        emojiBar = (EmojiBarView) addEmojiStub.inflate();
        emojiBar.setCanvasEditEmojiView(emojiCanvasView);
        emojiBar.setContentView(contentLayout);
        emojiBar.init();
    }

    public int getCurId() {
        return currentTool;
    }

    private View getTextBar() {
        if (textBar == null) {
            inflateTextBar();
        }
        return textBar;
    }

    private void inflateTextBar() {
        ViewStub addTextStub = (ViewStub) findViewById(R.id.yo);
        textBar = (TextBarView) addTextStub.inflate();
        textBar.setContentView(contentLayout);
        textBar.setCanvasEditEmojiView(textCanvasView);
        textBar.init();
    }

    private TileShiftBarView getTileShiftBar() {
        if (tileShiftBar == null) {
            inflateTileShiftBar();
        }
        return tileShiftBar;
    }

    private void inflateTileShiftBar() {
        ViewStub tileShiftStub = (ViewStub) findViewById(R.id.yr);
        tileShiftBar = (TileShiftBarView) tileShiftStub.inflate();
        tileShiftBar.setmAdjustGPUImageView(gpuImageView);
        tileShiftBar.init();
    }

    public Bitmap getSrcBitmap() {
        if (currentBitmapDrawable != null) {
            return (currentBitmapDrawable.getBitmap());
        } else {
            return null;
        }
    }

    /**
     * The beauty bar is handed several views from the main layout (GPU view, hair colour view,
     * cover, vertical slider and its two labels) before init.
     */
    private BeautyBarView getBeautyBar() {
        if (beautyBar == null) {
            ViewStub beautyStub = (ViewStub) findViewById(R.id.ys);
            beautyBar = (BeautyBarView) beautyStub.inflate();
            beautyBar.setmAdjustGPUImageView(gpuImageView);
            beautyBar.setHairColorView(hairColorView);
            beautyBar.setAnimatorView(animatorView);
            beautyBar.setImageViewCover(hairCoverView);
            beautyBar.setSeekBar2((VerticalSlider) findViewById(R.id.ye));
            beautyBar.setVerticalSliderText((TextView) findViewById(R.id.yd),
                    (TextView) findViewById(R.id.yf));
            beautyBar.init();
        }
        return beautyBar;
    }

    /**
     * Sets collageLayout to a 1:1 ratio before initialising the mirror bar with all collage
     * templates, then seeds the bar with the current bitmap.
     */
    private MirrorBarView getMirrorBar() {
        if (mirrorBar == null) {
            ViewStub mirrorStub = (ViewStub) findViewById(R.id.yt);
            mirrorBar = (MirrorBarView) mirrorStub.inflate();
            CollageRatioHolder.CollageMode mode = CollageRatioHolder.CollageMode.RATIO_1_1;
            collageLayout.setType(mode);
            collageLayout.setMode(1);
            collageLayout.setShareOperation(true);
            mirrorBar.init(CollageTemplates.sTemplets, mode, collageListener);
            mirrorBar.setBaseBitmap(getSrcBitmap());
        }
        return mirrorBar;
    }

    /**
     * Inflates a fresh PiP view into the emptied container each time the PiP tool opens; its
     * listener ends the session by removing the view, restoring the GPU surface and reloading the
     * current image.
     */
    private void initPipView() {
        pipContainer.removeAllViews();
        getLayoutInflater().inflate(R.layout.pip_process_view_layout, pipContainer);
        pipView = (PipProcessView) pipContainer.findViewById(R.id.a68);
        PipProcessListener pipListener = new PipProcessListener() {
            @Override
            public void onSaveFinished(Bitmap bitmap) {
                // Same swap-and-recycle rule as in confirmCurrentTool.
                if (bitmap != null && bitmap != currentBitmapDrawable.getBitmap()) {
                    RecyclableBitmapDrawable newDrawable = new RecyclableBitmapDrawable(getResources(), bitmap);
                    cropImageView.setImageDrawable(newDrawable);
                    if (currentBitmapDrawable != null) {
                        currentBitmapDrawable.recycle();
                    }
                    currentBitmapDrawable = newDrawable;
                } else {
                    cropImageView.setImageDrawable(currentBitmapDrawable);
                }
                pipContainer.removeAllViews();
                gpuImageView.resetSurfaceView();
                pipView = null;
                // Reloads the open tool's view with the current image, then matches the GPU view's
                // size to it.
                applyCurrentBitmapToTool();
                syncGpuImageSize();

                isEdited = true;
                if (isEdited || hasWatermark) {
                    setSaveEnabled(true);
                } else {
                    setSaveEnabled(false);
                }
            }

            // A failed PiP save leaves the view and image as they are.
            @Override
            public void onSaveFailed() {
            }

            @Override
            public void onExit() {
                cropImageView.setImageDrawable(currentBitmapDrawable);
                pipContainer.removeAllViews();
                gpuImageView.resetSurfaceView();
                pipView = null;
                applyCurrentBitmapToTool();
            }
        };
        // setAndCropBitmap gets the bitmap current at entry; a confirm swaps in the result through
        // onSaveFinished.
        pipView.init(null, pipListener, 2);
        pipView.setAndCropBitmap(getSrcBitmap());
    }

    /**
     * Returns "Original" when the filter bar does not exist.
     */
    public String getCurrentFilterName() {
        return (filterBar != null) ? filterBar.getCurrentFilterName() : "Original";
    }

    /**
     * Both helpers tint the progress label's background with SRC_IN; the reset variant clears the
     * old filter first.
     */
    private void setTitleProgressColor(int color) {
        Drawable btn_progress_bg = progressText.getBackground();
        btn_progress_bg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressText.setBackgroundDrawable(btn_progress_bg);
    }

    private void resetTitleProgressColor(int color) {
        Drawable btn_progress_bg = progressText.getBackground();
        btn_progress_bg.clearColorFilter();
        btn_progress_bg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        progressText.setBackgroundDrawable(btn_progress_bg);
    }

    /**
     * Pushes the new primary and emphasis colours to the views and bars that exist; bars not yet
     * inflated are skipped.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();
        if (adjustTab != null) {
            adjustTab.doColorUIChange(primaryColor, emphasisColor);
        }
        if (toolTab != null) {
            toolTab.doColorUIChange(primaryColor, emphasisColor);
        }
        if (rotateBar != null) {
            rotateBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (adjustBar != null) {
            adjustBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (cropBar != null) {
            cropBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (doodleBar != null) {
            doodleBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (tileShiftBar != null) {
            tileShiftBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (textBar != null) {
            textBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (beautyBar != null) {
            beautyBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (emojiBar != null) {
            emojiBar.doColorUIChange(primaryColor, emphasisColor);
        }
        if (bottomBg != null) {
            bottomBg.setBackgroundColor(primaryColor);
        }
        if (collageLayout != null) {
            collageLayout.doColorUIChange(primaryColor, emphasisColor);
        }
        if (mirrorBar != null) {
            mirrorBar.doColorUIChange(primaryColor, emphasisColor);
        }
        // The inside bar is recoloured only while R.id.y4 is open.
        if (currentTool == R.id.y4) {
            if (insideBottomBar != null) {
                insideBottomBar.doColorUIChange(primaryColor, emphasisColor);
            }
        }
        if (progressText != null) {
            resetTitleProgressColor(emphasisColor);
        }
    }

    /**
     * Reapplies themed drawables and colours. initViews calls it before any bar is inflated, so at
     * that point only filterBar and the fixed views are affected.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();
        if (adjustBar != null) {
            adjustBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (filterBar != null) {
            filterBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (otherBar != null) {
            otherBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (cropBar != null) {
            cropBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (rotateBar != null) {
            rotateBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (emojiBar != null) {
            emojiBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (beautyBar != null) {
            beautyBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (doodleBar != null) {
            doodleBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (tileShiftBar != null) {
            tileShiftBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (textBar != null) {
            textBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (collageLayout != null) {
            collageLayout.doThemeChanged(primaryColor, emphasisColor);
        }
        if (mirrorBar != null) {
            mirrorBar.doThemeChanged(primaryColor, emphasisColor);
        }
        if (secondBarView != null) {
            secondBarView.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        }
        if (progressHintView != null) {
            progressHintView.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
        }
        if (progressText != null) {
            progressText.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_big_progress_bg));
            progressText.setTextColor(getThemeColor(
                    R.color.image_edit_big_progress_text_color,
                    R.color.default_color));
        }
        if (mainBg != null) {
            mainBg.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_main_bg, R.drawable.main_bg_color));
        }
        if (bottomBg != null) {
            bottomBg.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_bottom_bg, R.drawable.primary_color));
        }
        filterTab.setThemeImageDrawable(getThemeDrawable(
                R.drawable.filter_icon),
                getThemeDrawable(R.drawable.filter_checked_icon));
        filterTab.setBackgroundDrawable(getThemeDrawable(
                R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));

        adjustTab.setThemeImageDrawable(getThemeDrawable(
                R.drawable.adjust_icon),
                getThemeDrawable(R.drawable.adjust_checked_icon));
        adjustTab.setBackgroundDrawable(getThemeDrawable(
                R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));

        toolTab.setThemeImageDrawable(getThemeDrawable(
                R.drawable.tool_icon),
                getThemeDrawable(R.drawable.tool_checked_icon));
        toolTab.setBackgroundDrawable(getThemeDrawable(
                R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));
        cancelButton.setImageDrawable(getThemeDrawable(
                R.drawable.cancel_icon));
        cancelButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.image_edit_bottom_bg_selector, R.drawable.top_panel_button_bg_selector));
        // Calling setSaveEnabled with the current state reloads the save icon for the new theme.
        setSaveEnabled(saveButton.isEnabled());

        if (insideBottomBar != null) {
            insideBottomBar.doThemeChanged(primaryColor, emphasisColor);
        }
    }

    /**
     * Sticker package changes refresh the sticker manager and make emojiBar re-check its data.
     */
    @Override
    public void onStickerUninstalled(String pkgName, boolean permanent) {
        super.onStickerUninstalled(pkgName, permanent);
        if (mStickerManager != null) {
            mStickerManager.refresh();
        }
        if (emojiBar != null) {
            emojiBar.checkEmojiData();
        }
    }

    @Override
    public void onStickerInstalled(String pkgName, boolean outOfDate) {
        super.onStickerInstalled(pkgName, outOfDate);
        if (mStickerManager != null) {
            mStickerManager.refresh();
        }
        if (emojiBar != null) {
            emojiBar.checkEmojiData();
        }
    }

    /**
     * Launchers: each builds an intent carrying the image URI, its rotation in degree and the
     * isPrivate flag, plus a mode action and extras; those using startActivityForResult let the
     * caller receive the URI that onSaveResult sets as the result.
     */
    public static void startImageEditActivity(final Activity context, Uri uri, int degree,
                                              String action, int requestCode, boolean isPrivate) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setAction(action);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds TOPIC_ID, which the publish path passes to ConfirmReleaseActivity.
     */
    public static void startImageEditActivity(Activity context,
                                              Uri uri, int degree, String action, int requestCode, boolean isPrivate, int topicId) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setAction(action);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * No action, so onCreate leaves every mode flag false and the saved URI is returned to the
     * caller.
     */
    public static void startImageEditActivity(Activity context,
                                              Uri uri, int degree, int requestCode, boolean isPrivate) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Share mode starts without a result request; after a save, onSaveResult shows a tip dialog
     * and then opens the main page.
     */
    public static void startImageEditActivityAndShare(Activity context, Uri uri, int degree, boolean isPrivate) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setAction("com.jb.zcamera.action.IAMGE_EDIT_AND_SHARE");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        context.startActivity(intent);
    }

    /**
     * Sets no FUNCTION_ID, so onCreate uses 10 and applyLaunchFunction opens R.id.xp.
     */
    public static void startImageEditActivityAndPublish(Activity context, Uri uri, int degree,
                                                        boolean isPrivate, int topicId) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setAction("com.jb.zcamera.action.IAMGE_EDIT_AND_PUBLISH");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        context.startActivity(intent);
    }

    /**
     * Carries the sticker package whose tab setupListeners opens once stickers have loaded.
     */
    public static void startImageEditActivityGoToAddEmoji(Activity context,
                                                          Uri uri, int degree, boolean isPrivate, String pkgName) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setAction("com.jb.zcamera.action.PICK_TO_ADD_STICKER_EDIT");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", pkgName);
        context.startActivity(intent);
    }

    /**
     * Function-pick mode: applyLaunchFunction opens the tool that functionId maps to.
     */
    public static void startImageEditActivityFunctionEdit(Activity context, Uri uri, int degree, boolean isPrivate, int functionId) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setAction("com.jb.zcamera.action.PICK_TO_FUNCTION_EDIT");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", functionId);
        context.startActivity(intent);
    }

    /**
     * Publish launch that also chooses the starting tool through functionId.
     */
    public static void startImageEditActivityAndPublish(Activity context, Uri uri, int degree,
                                                        boolean isPrivate, int topicId, int functionId) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setAction("com.jb.zcamera.action.IAMGE_EDIT_AND_PUBLISH");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", topicId);
        intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", functionId);
        context.startActivity(intent);
    }

    /**
     * Carries no data URI, so it only works when an editor instance already exists and receives it
     * through onNewIntent; a new instance would finish in onCreate for lack of a URI.
     */
    public static void startImageEditActivityGoToAddEmojiNewIntent(Activity context, String pkgName) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setAction("com.jb.zcamera.action.PICK_TO_ADD_STICKER_EDIT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", pkgName);
        context.startActivity(intent);
    }

    /**
     * Same as above with the TO_EDIT_STICKER_EDIT action, which onNewIntent treats the same way.
     */
    public static void startImageEditActivityGoToAddEmojiNewIntentFromRecomond(Activity context, String pkgName) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.setAction("com.jb.zcamera.action.TO_EDIT_STICKER_EDIT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME", pkgName);
        context.startActivity(intent);
    }

    /**
     * Registers emojiLoadListener on a download task so finished downloads refresh sticker data.
     */
    public void setDownloadSuccessListener(
            EmojiDownloadNotifier.DownloadTask emojiDownloadListener) {
        emojiDownloadListener.addLoadListener(emojiLoadListener);
    }

    /**
     * Only successful loads trigger a refresh, which is run on the UI thread because it touches
     * views.
     */
    private EmojiLoadListener emojiLoadListener = new EmojiLoadListener() {
        @Override
        public void onEmojiLoaded(boolean isSuccess) {
            if (isSuccess) {
                ImageEditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mStickerManager != null) {
                            mStickerManager.refresh();
                        }
                        if (emojiBar != null) {
                            emojiBar.checkEmojiData();
                        }
                    }
                });
            }
        }
    };
    private AlertDialog exitDialog;

    /**
     * Built once and reused; the positive button leaves without saving (via ChristmasActivity in
     * share mode) and the negative one only closes the dialog.
     */
    private void showExitDialog() {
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
                            if (isShareMode) {
                                Intent intent = new Intent(ImageEditActivity.this, ChristmasActivity.class);
                                startActivity(intent);
                            }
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
     * Builds a one-shot save task taking exactly two parameters, directory and file name; any
     * other count fails the save. On success the progress dialog stays up for onSaveResult to
     * dismiss.
     */
    private AsyncTask<String, Integer, Boolean> createSaveTask() {
        return new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (processingDialog == null) {
                    processingDialog = DialogUtil.showProgressDialog(ImageEditActivity.this, false, false);
                } else {
                    processingDialog.show();
                }
                saveProgress.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofInt(saveProgress, "progress", 0, 100);
                animator.setDuration(1500);
                animator.start();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                if (params == null || !(params.length == 2)) {
                    return false;
                }

                // Publish mode runs ImageProcessor.process and lowers JPEG quality to 90; other
                // saves use 100.
                Bitmap resultBitmap = currentBitmapDrawable.getBitmap();
                int quality = 100;
                if (isPublishMode) {
                    resultBitmap = ImageProcessor.process(resultBitmap);
                    quality = 90;
                }
                // The watermark is drawn into the saved pixels with the same index and size pair
                // as the overlay.
                if (hasWatermark) {
                    resultBitmap = BitmapUtils.addWatermark(ImageEditActivity.this, resultBitmap, watermarkResIds[watermarkIndex], watermarkSizes[watermarkIndex][0], watermarkSizes[watermarkIndex][1]);
                }
                boolean saveResult;
                // Private saves are written encrypted and report the old file's URI with no path;
                // public saves report the new URI and temp path. Both continue in onSaveResult.
                if (isPrivate) {
                    saveResult = EncryptManager.saveEncryptedBitmap(ImageEditActivity.this, resultBitmap, quality, params[0], params[1], noWatermark, new EncryptListener() {
                        @Override
                        public void onFinish(Uri thumbnailUri, Uri oldFileUri) {
                            onSaveResult(oldFileUri, null);
                        }
                    });
                } else {
                    saveResult = ImageUtils.saveBitmap(
                            ImageEditActivity.this, resultBitmap, quality,
                            params[0], params[1], new StorageUtils.SaveCallback() {
                                @Override
                                public void onSaved(String tempPath, Uri uri,
                                              int degree) {
                                    onSaveResult(uri, tempPath);
                                }

                            });
                }

                return saveResult;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Success updates the save record and shows a toast; failure shows a toast, closes
                // the dialog and leaves the editor.
                if (result) {
                    ShareRecorder.updateSaveRecord(ShareRecorder.getSaveRecord());
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.jf),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.je), Toast.LENGTH_SHORT).show();
                    try {
                        processingDialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
        };
    }


    /**
     * Writes the processed and possibly watermarked image to temp_publish.jpg in the publish temp
     * directory, then opens ConfirmReleaseActivity with that path and the TOPIC_ID extra; the
     * editor finishes whether or not the write succeeded.
     */
    private AsyncTask<String, Integer, Boolean> createPublishTask() {
        return new AsyncTask<String, Integer, Boolean>() {

            private String fileName;
            private String dirPath;

            @Override
            protected void onPreExecute() {
                if (processingDialog == null) {
                    processingDialog = DialogUtil.showProgressDialog(ImageEditActivity.this, false, false);
                } else {
                    processingDialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(String... params) {
                fileName = "temp_publish.jpg";
                dirPath = StorageUtils.getPublishTempDir(ImageEditActivity.this).getAbsolutePath();
                Bitmap src = currentBitmapDrawable.getBitmap();
                if (isPublishMode) {
                    src = ImageProcessor.process(src);
                }
                if (hasWatermark) {
                    src = BitmapUtils.addWatermark(ImageEditActivity.this, src, watermarkResIds[watermarkIndex], watermarkSizes[watermarkIndex][0], watermarkSizes[watermarkIndex][1]);
                }
                return ImageUtils.saveBitmapToFile(ImageEditActivity.this, src, dirPath, fileName);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    processingDialog.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (result) {
                    ConfirmReleaseActivity.startConfirmReleaseActivity(ImageEditActivity.this, dirPath + "/" + fileName, getIntent().getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0));
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.je), Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        };
    }

    private AlertDialog shareTipDialog;

    /**
     * Continues after a save on the main thread: dismisses the dialog, marks the rate helper, then
     * shares, publishes or returns the URI depending on the mode. The task runs at once if the
     * share ad has loaded, otherwise after 2 s.
     */
    private void onSaveResult(final Uri uri, final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            processingDialog.dismiss();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if (!RateDialogHelper.hasMarked()) {
                            RateDialogHelper.mark();
                        }
                        // Share mode: a tip dialog built once; dismissing it opens the main page
                        // and finishes the editor.
                        if (isShareMode) {
                            if (shareTipDialog == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditActivity.this);
                                builder.setTitle(R.string.hx);
                                builder.setMessage(R.string.hw);
                                builder.setNegativeButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        AppInstallChecker.openMainPage(ImageEditActivity.this);
                                        finish();
                                    }
                                });
                                shareTipDialog = builder.create();
                                shareTipDialog.setCancelable(true);
                                shareTipDialog.setCanceledOnTouchOutside(false);
                                shareTipDialog.show();
                            } else {
                                shareTipDialog.show();
                            }

                        } else if (isPublishMode) {
                            // path comes from the save callback; private saves give none, so the
                            // saved image is decrypted to a file first.
                            if (isPrivate) {
                                decryptImage(uri, new FileCallback() {
                                    @Override
                                    public void onFileReady(File file) {
                                        ConfirmReleaseActivity.startConfirmReleaseActivity(ImageEditActivity.this, file != null ? file.getAbsolutePath() : null, getIntent().getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0));
                                        finish();
                                    }
                                }, isPrivate);
                            } else {
                                ConfirmReleaseActivity.startConfirmReleaseActivity(ImageEditActivity.this, path, getIntent().getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0));
                                finish();
                            }
                        } else {
                            // Plain and pick modes return the URI as RESULT_OK before finishing.
                            Intent i = new Intent();
                            i.setData(uri);
                            setResult(RESULT_OK, i);
                            // Launches from other apps and the pick actions also open the picture
                            // viewer with sharing started.
                            if (isFromOtherApp || isPickMode ||
                                    isStickerPickMode || isFunctionPickMode) {
                                PictureViewActivity.startPictureViewActivityAndStartShare(ImageEditActivity.this, isPrivate, uri);
                            }
                            finish();
                        }
                    }

                };
                // runOnUiThread runs the task immediately here, since this code is already on the
                // UI thread.
                if (ShareAdManager.getInstance().hasAdLoaded()) {
                    runOnUiThread(task);
                } else {
                    // uiHandler was created on the main thread in initViews, so the delayed task
                    // also runs there.
                    uiHandler.postDelayed(task, 2000);
                }
            }
        });
    }

    /**
     * The collage cover and pop-up callbacks below have empty bodies here.
     */
    @Override
    public void closePopView() {
    }

    @Override
    public void closeCollageCover() {
    }

    @Override
    public void showMoveCover(CollagePathView view, MagazineChildRectfView child,
                              float x, float y, float w, float h) {
    }

    @Override
    public void showCollageCover(CollagePathView view,
                                 MagazineChildRectfView child, float x, float y) {
    }

    @Override
    public void moveCollageCover(float x, float y) {
    }

    @Override
    public void showPopView(CollagePathView currentPathView) {
    }

    @Override
    public void showPopView(MagazineChildRectfView child) {
    }

    @Override
    public void closeCollageCoverAndChangBitmap() {
    }

    /**
     * Forwards mirror-bar choices to collageLayout; background items that are neither
     * ColorBackground nor ResourceBackground are ignored.
     */
    private CollageSelectListener collageListener = new CollageSelectListener() {
        @Override
        public void onTempletSelected(CollageItem templet) {
            collageLayout.setTemplet(templet);
        }

        @Override
        public void onRatioSelected(CollageRatioHolder.CollageMode mode) {
            collageLayout.setType(mode);
        }

        @Override
        public void onBackgroundSelected(BackgroundItem item) {
            if (item instanceof ColorBackground) {
                ColorBackground bg = (ColorBackground) item;
                collageLayout.setBgDrawable(bg.getColorDrawable());
            } else if (item instanceof ResourceBackground) {
                ResourceBackground bg = (ResourceBackground) item;
                collageLayout.setBgResource(bg.getResourceId());
            }
        }

    };

    /**
     * Maps functionId to a tool for function-pick and publish launches; tools are reached by
     * opening the R.id.y5 tab first so the tab checks match. Ids 16 and 17 can call beautyBar
     * right after switchTool because showToolPanel has just inflated it; ids outside 10..23 open
     * nothing.
     */
    private void applyLaunchFunction() {
        if (isFunctionPickMode || isPublishMode) {
            if (functionId == 10) {
                switchTool(R.id.xp);
            } else if (functionId == 11) {
                switchTool(R.id.y4);
            } else if (functionId == 12) {
                switchTool(R.id.y5);
                switchTool(R.id.a5a);
            } else if (functionId == 13) {
                switchTool(R.id.y5);
                switchTool(R.id.xn);
            }else if (functionId == 14) {
                switchTool(R.id.y5);
                switchTool(R.id.a5b);
                // The sticker tab is selected only if the sticker manager has finished loading,
                // with the app's own package name passed as the tab to select.
                if (getLoadEmojiFinish()) {
                    emojiBar.dealSelectEmojiTab(getPackageName(), true);
                }
            } else if (functionId == 15) {
                switchTool(R.id.y5);
                switchTool(R.id.a5c);
            } else if (functionId == 16) {
                switchTool(R.id.y5);
                switchTool(R.id.a5c);
                beautyBar.switchToRetouch();
            } else if (functionId == 17) {
                switchTool(R.id.y5);
                switchTool(R.id.a5c);
                beautyBar.switchToHairColor();
            } else if (functionId == 18) {
                switchTool(R.id.y5);
                switchTool(R.id.a5d);
            } else if (functionId == 19) {
                switchTool(R.id.y5);
                switchTool(R.id.a5e);
            } else if (functionId == 20) {
                switchTool(R.id.y5);
                switchTool(R.id.a5f);
            } else if (functionId == 21) {
                switchTool(R.id.y5);
                switchTool(R.id.xo);
            } else if (functionId == 22) {
                switchTool(R.id.y5);
                switchTool(R.id.a5g);
            } else if (functionId == 23) {
                switchTool(R.id.y5);
                switchTool(R.id.a5h);
            }
        }
    }

    /**
     * False until setupListeners has created the sticker manager and that manager reports it has
     * finished loading.
     */
    public boolean getLoadEmojiFinish() {
        if (mStickerManager == null) {
            return false;
        } else {
            return mStickerManager.isLoadFinished();
        }
    }

    /**
     * True while a sticker launch holds a package name, until setCheckedStickerPkgNameNull clears
     * it.
     */
    public boolean needGoToPkg() {
        return (isStickerPickMode && !TextUtils.isEmpty(stickerPkgName));
    }

    public void setCheckedStickerPkgNameNull() {
        stickerPkgName = null;
    }

    public String getStickerPkgName() {
        return stickerPkgName;
    }

    /**
     * Shows and returns the guide overlay; dismissGuideView also records through ShareRecorder
     * that it should not be shown again.
     */
    public RelativeLayout showGuideView() {
        guideLayout.setVisibility(View.VISIBLE);
        return guideLayout;
    }

    public RelativeLayout dismissGuideView() {
        ShareRecorder.setShowBeautyGuide(false);
        guideLayout.setVisibility(View.GONE);
        return guideLayout;
    }
    
    /**
     * True while the guide overlay is visible; onKeyUp uses it to let back close the guide first.
     */
    public boolean isTipsOn() {
    	return (guideLayout.getVisibility() == View.VISIBLE) ? true : false;
    }

    /**
     * Back first closes whatever the open tool has on top (the sticker panel, a doodle brush or
     * eraser popup, or the guide overlay) and stops there; otherwise it acts like the Cancel
     * button. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTool == R.id.a5b) {
                if (emojiBar != null) {
                    if (emojiBar.getEmojiPanelButNotInit() != null && emojiBar.getEmojiPanelButNotInit().getVisibility() == View.VISIBLE) {
                        emojiBar.setEmojiPanelVisible(false, true);
                        emojiBar.restore(true);
                        return result;
                    }
                }
            } else if (currentTool == R.id.a5d) {
                if (doodleBar != null) {
                    View brushesPopupView = doodleBar.getBrushesPopupView();
                    View eraserPopupView = doodleBar.getEraserPopupView();
                    if (brushesPopupView != null && brushesPopupView.getVisibility() == View.VISIBLE) {
                        doodleBar.setBrushesPopupView(View.GONE);
                        return result;
                    } else if (eraserPopupView != null && eraserPopupView.getVisibility() == View.VISIBLE) {
                        doodleBar.setEraserPopupView(View.GONE);
                        return result;
                    }
                }
            } else if (currentTool == R.id.a5c) {
                if (isTipsOn()) {
                    dismissGuideView();
                    return result;
                }
            }
            if (isEdited) {
                showExitDialog();
            } else {
                if (isShareMode) {
                    startActivity(new Intent(this, ChristmasActivity.class));
                }
                finish();
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Releases the bars and managers that exist and saves sticker data;
     * EmojiDownloadNotifier.clear runs in every case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (filterBar != null) {
            filterBar.onDestory();
        }
        if (mStickerManager != null) {
            mStickerManager.saveData();
        }
        EmojiDownloadNotifier.clear();
        if (emojiBar != null) {
            emojiBar.destory();
        }
        if (collageLayout != null) {
            collageLayout.destory();
        }
        if (photoFrameManager != null) {
            photoFrameManager.destroy();
        }
    }

    /**
     * Progress dialog shared by the save and publish tasks: created on the first save, shown again
     * on later ones, and dismissed by onSaveResult or the tasks' failure paths.
     */
    private ProgressDialog processingDialog;
}
