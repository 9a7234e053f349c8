/*
 * Runs a gallery with three pages (all media, other folders, a password-locked private box) behind
 * one top panel whose title, buttons and tab colours follow the page being shown. parseIntent
 * turns the launch action into intentType and dataType before initViews builds the pages, because
 * the view setup and many page checks read that mode. Tab clicks go through showFragment and
 * swipes through switchTabInternal; both cancel check mode, set currentTab and restyle the panel.
 * The pages report check changes through selectionListener and load results through tabListener.
 * Backup and restore of the private folders run on background tasks with a shared progress dialog.
 * An exit ad is loaded in onStart when the activity is the task root and is shown by finish()
 * before the activity really closes.
 */
package com.jb.zcamera.gallery.common;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.activity.AppLockActivity;
import com.jb.zcamera.ad.AdConfig;
import com.jb.zcamera.ad.AdConstants;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.GalleryAdView;
import com.jb.zcamera.ad.PrestrainAdUtil;
import com.jb.zcamera.ad.wrapper.AdmobInterstitialWrapper;
import com.jb.zcamera.ad.wrapper.FbInterstitialWrapper;
import com.jb.zcamera.ad.wrapper.NativeAdWrapper;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.gallery.encrypt.EncryptHelper;
import com.jb.zcamera.gallery.encrypt.EncryptManager;
import com.jb.zcamera.gallery.encrypt.EncryptManager2;
import com.jb.zcamera.gallery.other.OtherGalleryFragment;
import com.jb.zcamera.gallery.other.OtherPageController;
import com.jb.zcamera.gallery.preview.GalleryImagePreview;
import com.jb.zcamera.gallery.privatebox.PasswordMenuDialog;
import com.jb.zcamera.gallery.privatebox.PasswordRecord;
import com.jb.zcamera.gallery.privatebox.PrivateGalleryFragment;
import com.jb.zcamera.gallery.privatebox.PrivateLockView;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.gallery.util.FileNameUtil;
import com.jb.zcamera.gallery.util.ImageLoader;
import com.jb.zcamera.gallery.util.MimeTypeUtil;
import com.jb.zcamera.gallery.util.SelectionListener;
import com.jb.zcamera.gallery.view.GalleryPaths;
import com.jb.zcamera.gallery.view.LockState;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.collage.CollageActivity;
import com.jb.zcamera.image.folder.FolderSelectActivity;
import com.jb.zcamera.image.folder.FolderUtils;
import com.jb.zcamera.image.shareimage.FileCallback;
import com.jb.zcamera.report.ReportManager;
import com.jb.zcamera.screenlock.setting.ScreenLockBgManager;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.utils.AppInstallChecker;
import com.jb.zcamera.utils.FileCopyUtil;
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
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the three gallery pages (all media, other folders, private box) in a pager under one top
 * panel. The launching intent's action picks a plain browse mode or one of several pick modes. The
 * activity also runs collage picking, backup and restore of the private data, and an ad shown on
 * exit (a native one also as a card under the pages).
 */
public class GalleryActivity extends CustomThemeActivity implements View.OnClickListener {
    /**
     * Boolean extra; when true, initViews wraps the BitmapBean stored under DATA in a one-item
     * list, which onLoadFinish opens in the private page once that page has loaded. If DATA holds
     * no bean, the flag is dropped and startup runs as if it were absent.
     */
    public static final String WITH_DATA = "with_data";

    public static final String DATA = "data";

    /**
     * Int extra giving the first tab. initViews reads it into currentTab, defaulting to
     * TYPE_FRAGMENT_GALLERY, and the tab is shown when onLoadFinish reports a load for that index.
     */
    public static final String TYPE = "type";

    /**
     * Broadcast action handled by screenReceiver, which reloads the all-media and other-folder
     * pages; the private page is left as it is.
     */
    public static final String ACTION_REFRESH_GALLERY = "action_refresh_gallery";

    /**
     * Extra read only in onCreate to choose which launch event is logged. Any value other than
     * ENTRANCE_WIDGET or ENTRANCE_SHORTCUT, including no value, is logged as the normal entrance,
     * and only the shortcut entrance also notifies AppInstallChecker.
     */
    public static final String EXTRA_ENTRANCE = "entrance";
    public static final String ENTRANCE_WIDGET = "widget";
    public static final String ENTRANCE_SHORTCUT = "shortcut";
    public static final String ENTRANCE_NORMAL = "normal";


    /**
     * Boolean extra looked for in onNewIntent; when true, the private page's onPasswordConfirmed
     * is called.
     */
    public static final String EXTRA_IS_FROM_CONFIRM_PWD_ACTIVITY = "extra_from_confirm_pwd_activity";
    /**
     * Result extras from FolderSelectActivity. The backup path gets ".zcamerabackup" appended
     * before packing, while the recovery path is used as given.
     */
    public static final String EXTRA_BACKUP_PATH = "extra_backup_path";
    public static final String EXTRA_RECOVERY_PATH = "extra_recovery_path";
    /**
     * Tab indexes, which are also indexes into pages and pager positions. initViews must add the
     * pages in this order, because many methods cast pages.get(index) to a fixed fragment class.
     */
    public static final int TYPE_FRAGMENT_GALLERY = 0;

    public static final int TYPE_FRAGMENT_OTHER_GALLERY = 1;

    public static final int TYPE_FRAGMENT_PRIVATE_GALLERY = 2;

    /**
     * Request codes passed to startActivityForResult; onActivityResult sends each to its handler
     * once vipDialog has declined the result.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;

    public static final int REQUEST_CODE_MODIFY_PASSWORD = 102;

    public static final int REQUEST_CODE_RESET_PASSWORD = 103;

    public static final int REQUEST_CODE_BACKUP = 104;

    public static final int REQUEST_CODE_RECOVERY = 105;

    public static final int REQUEST_CODE_COLLAGE = 106;

    public static final int REQUEST_CODE_PICK_TO_EDIT = 107;

    private RelativeLayout rootLayout;

    private TextView titleView;

    private ImageView backButton;

    private ImageView moreButton;

    private ImageView cameraButton;

    private ImageView shareButton;

    private ImageView deleteButton;

    private ImageView cancelButton;

    private ImageView moveButton;

    private View selectButton;

    /**
     * Panel shown in place of topPanel while a page is in check mode. selectionListener swaps the
     * two and makes topPanel INVISIBLE rather than GONE, which keeps its space in the layout.
     */
    private View topPanelAlt;

    private View selectBanner;

    private TextView tabAllText;

    private TextView tabPrivateText;

    private TextView tabOtherText;

    /**
     * Holds the tab indicator. PageChangeListener scrolls it to negative x offsets, which moves
     * its content, and so the indicator, to the right.
     */
    private View scrollContainer;


    private View indicatorView;

    private TextView countText;

    private ImageView checkedMark;

    private View topPanel;

    private GalleryViewPager viewPager;



    private PageChangeListener pageChangeListener;

    /**
     * The three pages in tab order: index 0 is a CommonGalleryFragment, 1 an OtherGalleryFragment
     * and 2 a PrivateGalleryFragment. The casts throughout the class depend on that order.
     */
    private ArrayList<GalleryPage> pages;

    private GalleryPagerAdapter pagerAdapter;

    /**
     * Page the activity treats as shown. showFragment, switchTabInternal and showFragmentWithData
     * change it, and the top panel buttons and the selection callbacks act on
     * pages.get(currentTab).
     */
    private int currentTab;

    /**
     * State of the select-all toggle. It is cleared by doCancel and when a page leaves check mode,
     * and set by the pages through onAllCheckedChanged.
     */
    private boolean selectMode = false;

    /**
     * Header texts used by uniformData. onStart reloads them from resources and copies them into
     * the static keys, so the header texts and the itemCountMap keys stay the same strings.
     */
    private String todayLabel = TODAY_KEY;

    private String yesterdayLabel = YESTERDAY_KEY;

    private String monthLabel = Month_KEY;
    private int editFunctionId;

    /**
     * Static keys for the today, yesterday and this-month sections in the itemCountMap that
     * uniformData fills. They are the localized texts themselves, read from the application when
     * the class loads and replaced in onStart.
     */
    public static String TODAY_KEY =
            CameraApp.getApplication().getString(R.string.qf);

    public static String YESTERDAY_KEY =
            CameraApp.getApplication().getString(R.string.sw);

    public static String Month_KEY =
            CameraApp.getApplication().getString(R.string.q8);

    /**
     * Launch modes that parseIntent stores in intentType; every value except INTENT_ACTION_NONE
     * makes isPickMode return true.
     */
    public static final int INTENT_ACTION_NONE = 0;

    public static final int INTENT_ACTION_PICK = 1;

    public static final int INTENT_ACTION_GET_CONTENT = 2;

    public static final int INTENT_ACTION_PICK_TO_EDIT_AND_SHARE = 3;

    public static final int INTENT_ACTION_PICK_TO_COLLAGE = 4;

    public static final int INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE = 12;

    public static final int INTENT_ACTION_CHANGE_TO_COLLAGE = 5;

    public static final int INTENT_ACTION_PICK_TO_EDIT = 6;

    public static final int INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH = 7;

    public static final int INTENT_ACTION_PICK_SCREEN_LOCK_BG = 8;

    public static final int INTENT_ACTION_PICK_TO_ADD_STICKER = 9;

    public static final int INTENT_ACTION_PICK_TO_PIP_EDIT = 10;

    public static final int INTENT_ACTION_PICK_TO_FUNCTION_EDIT = 11;

    /**
     * Package name extra, set only in sticker pick mode and null otherwise; it is exposed through
     * getStickerPkgName.
     */
    private String stickerPkgName;

    private int intentType = INTENT_ACTION_NONE;

    /**
     * MIME type of the launching intent, read by getParams_2. It stays null in browse mode and in
     * the PICK_TO_EDIT, PICK_TO_EDIT_AND_PUBLISH and PICK_TO_PIP_EDIT modes, where parseIntent
     * does not copy it.
     */
    private String dataType = null;

    /**
     * Bottom banner shown only in the collage and lock-background modes: a scrolling strip of the
     * picked thumbnails, a count and a start button.
     */
    private LinearLayout collageBottomBanner;
    private View collageBannerDivider;
    private HorizontalScrollView collageScroll;
    private LinearLayout collageContainer;
    private TextView collageCountText;
    private Button collageStartButton;

    private int normalTextColor;

    private int selectedTextColor;

    /**
     * Created on the first click on the ad card's no-ads area and reused afterwards. It gets the
     * first chance at every activity result and is dismissed in onDestroy.
     */
    private SVipDialog vipDialog;

    /**
     * Horizontal progress dialog shared by backup and recovery; each run re-titles it and sets a
     * new maximum before showing it again.
     */
    private ProgressDialog progressDialog;
    /**
     * Spinner shown while decryptImage works; it is built once and reshown for later calls.
     */
    private ProgressDialog loadingDialog;
    /**
     * Built lazily by getMoreDialog or setMoreBtType; setMoreBtType keeps its menu mode in line
     * with the current page.
     */
    private PasswordMenuDialog moreDialog;

    /**
     * Confirmation dialogs built on first use and reshown afterwards; onStart dismisses them if
     * they are still open.
     */
    private AlertDialog backupDialog;

    private AlertDialog recoveryDialog;

    /**
     * Images picked for a collage or a lock-screen background. parseIntent creates the list only
     * in the two collage modes and the lock-background mode, and addCollageBitmap and the start
     * button use it, so both need one of those modes.
     */
    private ArrayList<BitmapBean> collageBitmaps;

    /**
     * Exit ad state: adReady means an ad has loaded, adShown that finish() has already shown it
     * once, and adLoading that a request is in flight. finish() shows the ad only while adReady is
     * true and adShown is false.
     */
    private boolean adReady = false;
    private boolean adShown = false;
    private boolean adLoading = false;
    /**
     * Counts reported by the current page through selectionListener. getCheckedImageNum returns
     * their difference, so 5 checked items with 2 videos give 3 images.
     */
    private int checkedVideoNum = 0;
    private int checkedTotal = 0;
    /**
     * Holders for the exit ad; loadAd fills the one that matches the class of the ad object it
     * receives. adWrapper and adItemBean are kept for the show and click statistics sent to the ad
     * SDK.
     */
    private NativeAdWrapper nativeAdHolder;
    private FbInterstitialWrapper interstitialAdHolder;
    private AdmobInterstitialWrapper admobAdHolder = null;
    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean adItemBean;

    /**
     * Registered in onCreate and unregistered in onDestroy. Screen-off sets the shared
     * LockState.screenOff flag, and ACTION_REFRESH_GALLERY reloads the all-media and other-folder
     * pages through tabListener.reload.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                LockState.screenOff = true;
            } else if (action.equals(ACTION_REFRESH_GALLERY)) {
                tabListener.reload(TYPE_FRAGMENT_GALLERY);
                tabListener.reload(TYPE_FRAGMENT_OTHER_GALLERY);
            }
        }
    };

    /**
     * Runs super first, then releases what the activity holds: listeners kept by PrestrainAdUtil,
     * the VIP dialog, the ad objects and the GalleryController singleton. The controller release
     * and the receiver unregistration share one try block, so a throwable from either is printed
     * instead of propagating.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrestrainAdUtil.getInstance().clearListener(this);
        if (vipDialog != null) {
            vipDialog.dismiss();
        }
        if (nativeAdHolder != null) {
            nativeAdHolder.destroy();
        }
        if (interstitialAdHolder != null) {
            interstitialAdHolder.destroy();
        }

        admobAdHolder = null;

        try {
            GalleryController.getInstance().release();
            unregisterReceiver(screenReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super receives null instead of savedInstanceState, so the framework does not restore old
        // fragments, and initViews builds the three pages fresh each time.
        super.onCreate(null);
        setContentView(R.layout.dn);

        // The order is fixed: parseIntent sets the mode that initViews reads when it shows or
        // hides the camera button and the collage banner, and loadSharedImages needs the collage
        // list and the views those two steps create.
        parseIntent();

        initViews();

        loadSharedImages();


        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        intentFilter.addAction(ACTION_REFRESH_GALLERY);

        this.registerReceiver(screenReceiver, intentFilter);

        Intent intent = getIntent();

        // Logs one of three launch events, chosen by the entrance extra.
        if (ENTRANCE_WIDGET.equals(intent.getStringExtra(EXTRA_ENTRANCE))) {
            ProStatistics.logEvent("custom_gallery_c_wg");
        } else if (ENTRANCE_SHORTCUT.equals(intent.getStringExtra(EXTRA_ENTRANCE))) {
            ProStatistics.logEvent("custom_gallery_c_sc");
            AppInstallChecker.onShortcutLaunch();
        } else {
            ProStatistics.logEvent("custom_gallery_c_no");
        }

        // PrestrainAdUtil is resumed here with false and in every onStart with true; onDestroy
        // clears its listeners for this activity.
        PrestrainAdUtil.getInstance().resumeAd(this, false);

        ReportManager.getInstance().onGalleryOpen();
    }

    /**
     * Only in lock-background mode, adds the URIs passed under the URI_ARRAY extra as
     * already-picked images. A plain thread resolves each URI to a BitmapBean and hands each bean
     * to the UI thread, because addCollageBitmap builds views. Beans that come back null are
     * skipped, and duplicates are not checked.
     */
    private void loadSharedImages() {
        if (isPickScreenLockBg()) {
            final ArrayList<Uri> uris = this.getIntent().getParcelableArrayListExtra(
                    "com.jb.zcamera.extra.URI_ARRAY");

            if (uris != null && uris.size() > 0) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        for (Uri uri : uris) {
                            if (uri != null) {
                                EncryptHelper.prepareUri(uri.toString());
                            }

                            // Runs even for a null entry in the list; for such an entry only the
                            // prepareUri step is skipped.
                            final BitmapBean bean = ImageUtils.getBitmapBean(
                                    CameraApp.getApplication(), uri);
                            if (bean != null) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The bean is wrapped in a ThumbnailBean, the type
                                        // addCollageBitmap takes; addCollageBitmap then copies its
                                        // path, URI, rotation and type into a new BitmapBean.
                                        addCollageBitmap(new ThumbnailBean(bean.mPath,
                                                bean.mDate, true, bean.mUri, bean.mDegree, bean.mType),
                                                false);
                                    }

                                });
                            }
                        }
                    }
                }.start();
            }
        }
    }


    /**
     * Maps the launch mode and MIME type to a string code from "0" to "4", which parseIntent uses
     * to pick a statistics event. Outside pick modes the code is "0", and PIP edit gives "1". Edit
     * and edit-and-publish give "3", or "1" below API 18: PICK_TO_EDIT gives "1" on API 17 and "3"
     * on API 21.
     */
    public String getParams_2() {
        String params_2 = "0";
        if (isPickMode()) {
            if (isPickToPipEditMode()) {
                params_2 = "1";
            } else if (isPickToEditMode() || isPickToEditAndPublishMode()) {
                params_2 = Build.VERSION.SDK_INT < 18 ? "1" : "3";
            } else {
                String dataType = getDataType();
                if (!TextUtils.isEmpty(dataType)) {
                    if (dataType.equalsIgnoreCase("image/*")
                            || MimeTypeUtil.isImage(MimeTypeUtil.getMediaType(dataType))) {
                        params_2 = "1";
                    } else if (dataType.equalsIgnoreCase("video/*")
                            || MimeTypeUtil.isVideo(MimeTypeUtil.getMediaType(dataType))) {
                        params_2 = "2";
                    } else if (dataType.equalsIgnoreCase("zcameraDynamic/*")) {
                        params_2 = Build.VERSION.SDK_INT < 18 ? "1" : "4";
                    } else if (dataType.equalsIgnoreCase("editMedia/*")) {
                        params_2 = Build.VERSION.SDK_INT < 18 ? "1" : "3";
                    } else {
                        params_2 = "0";
                    }
                }
            }

        } else {
            params_2 = "0";
        }
        return params_2;
    }


    public String getDataType() {
        return dataType;
    }

    public int getIntentType() {
        return intentType;
    }

    /**
     * True for every launch mode except INTENT_ACTION_NONE, so browse mode is the only mode that
     * is not a pick mode.
     */
    public boolean isPickMode() {
        if (intentType == INTENT_ACTION_GET_CONTENT
                || intentType == INTENT_ACTION_PICK
                || intentType == INTENT_ACTION_PICK_TO_EDIT_AND_SHARE
                || intentType == INTENT_ACTION_PICK_TO_COLLAGE
                || intentType == INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE
                || intentType == INTENT_ACTION_CHANGE_TO_COLLAGE
                || intentType == INTENT_ACTION_PICK_TO_EDIT
                || intentType == INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH
                || intentType == INTENT_ACTION_PICK_SCREEN_LOCK_BG
                || intentType == INTENT_ACTION_PICK_TO_ADD_STICKER
                || intentType == INTENT_ACTION_PICK_TO_PIP_EDIT
                || intentType == INTENT_ACTION_PICK_TO_FUNCTION_EDIT) {
            return true;
        }
        return false;
    }

    public boolean isPickToEditModeAndShare() {
        if (INTENT_ACTION_PICK_TO_EDIT_AND_SHARE == intentType) {
            return true;
        }
        return false;
    }

    public boolean isPickToEditMode() {
        if (INTENT_ACTION_PICK_TO_EDIT == intentType) {
            return true;
        }
        return false;
    }

    public boolean isPickToPipEditMode() {
        if (INTENT_ACTION_PICK_TO_PIP_EDIT == intentType) {
            return true;
        }
        return false;
    }

    public boolean isPickToEditAndPublishMode() {
        if (INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH == intentType) {
            return true;
        }
        return false;
    }

    /**
     * Covers both collage modes, so collage-and-share also gets the collage banner and keeps the
     * tab titles instead of the pick title.
     */
    public boolean isPickToCollageMode() {
        return (INTENT_ACTION_PICK_TO_COLLAGE == intentType || INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE == intentType);
    }
    
    public boolean isPickToCollageShareMode() {
        return INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE == intentType;
    }

    public boolean isChangeToCollageMode() {
        return INTENT_ACTION_CHANGE_TO_COLLAGE == intentType;
    }

    public boolean isPickScreenLockBg() {
        return INTENT_ACTION_PICK_SCREEN_LOCK_BG == intentType;
    }

    public boolean isPickToAddSticker() {
        return INTENT_ACTION_PICK_TO_ADD_STICKER == intentType;
    }

    public boolean isPickToFunctionEdit() {
        return INTENT_ACTION_PICK_TO_FUNCTION_EDIT == intentType;
    }

    /**
     * Reads the IS_NEED_SHARE extra on each call rather than caching it; returns false when the
     * extra is absent.
     */
    public boolean isNeedShare() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getBooleanExtra("com.jb.zcamera.extra.IS_NEED_SHARE", false);
        }
        return false;
    }

    /**
     * Returns the current tab index, not a MIME type; showImageView uses it to tell whether a
     * preview comes from the private page.
     */
    public int getType() {
        return currentTab;
    }

    /**
     * Translates the launch action into intentType and, for most modes, dataType and mode-specific
     * extras. A null or unknown action gives browse mode with no type. Each branch sets intentType
     * before calling getParams_2, which reads it.
     */
    private void parseIntent() {
        Intent intent = getIntent();

        String action = intent.getAction();
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            intentType = INTENT_ACTION_GET_CONTENT;
            dataType = intent.getType();
            // Only the image and video codes are logged for GET_CONTENT and PICK; other codes log
            // nothing.
            String params_2 = getParams_2();
            if (params_2.equals("1")) {
                ProStatistics.logEvent("custom_intent_getcontent_i");
            } else if (params_2.equals("2")) {
                ProStatistics.logEvent("custom_intent_getcontent_v");
            }

        } else if (Intent.ACTION_PICK.equals(action)) {
            intentType = INTENT_ACTION_PICK;
            dataType = intent.getType();
            String params_2 = getParams_2();
            if (params_2.equals("1")) {
                ProStatistics.logEvent("custom_intent_pick_i");
            } else if (params_2.equals("2")) {
                ProStatistics.logEvent("custom_intent_pick_v");
            }
        } else if ("com.jb.zcamera.action.IMAGE_PICK_TO_EDIT_AND_SHARE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT_AND_SHARE;
            dataType = intent.getType();
            if (getParams_2().equals("1")) {
                ProStatistics.logEvent("custom_pick_image_edit");
            }
        } else if ("com.jb.zcamera.action.SELECT_IMAGE_TO_COLLAGE".equals(action)) {
            // The two collage modes and the lock-background mode are the only ones that create
            // collageBitmaps.
            intentType = INTENT_ACTION_PICK_TO_COLLAGE;
            dataType = intent.getType();
            collageBitmaps = new ArrayList<BitmapBean>();
        } else if ("com.jb.zcamera.action.SELECT_IMAGE_TO_COLLAGE_AND_SHARE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE;
            dataType = intent.getType();
            collageBitmaps = new ArrayList<BitmapBean>();
        } else if ("com.jb.zcamera.action.SELECT_SCREEN_LOCK_BG".equals(action)) {
            intentType = INTENT_ACTION_PICK_SCREEN_LOCK_BG;
            dataType = intent.getType();
            collageBitmaps = new ArrayList<BitmapBean>();
        } else if ("com.jb.zcamera.action.CHANGE_IMAGE_TO_COLLAGE".equals(action)) {
            intentType = INTENT_ACTION_CHANGE_TO_COLLAGE;
            dataType = intent.getType();
        } else if ("com.jb.zcamera.action.PICK_TO_EDIT".equals(action)) {
            // No MIME type is read here, so getParams_2 goes by intentType alone in this mode.
            intentType = INTENT_ACTION_PICK_TO_EDIT;
            ProStatistics.logEvent("custom_pick_to_edit");
        } else if ("com.jb.zcamera.action.PICK_TO_EDIT_AND_PUBLISH".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH;
        } else if ("com.jb.zcamera.action.PICK_TO_ADD_STICKER_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_ADD_STICKER;
            dataType = intent.getType();
            stickerPkgName =
                    intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
        } else if ("com.jb.zcamera.action.PICK_TO_PIP_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_PIP_EDIT;
        } else if ("com.jb.zcamera.action.PICK_TO_FUNCTION_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_FUNCTION_EDIT;
            dataType = intent.getType();
            // Defaults to 10 when the extra is missing; the other modes leave editFunctionId at 0.
            editFunctionId =
                    intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 10);

        } else {
            intentType = INTENT_ACTION_NONE;
            dataType = null;
        }
    }

    /**
     * Finds the views and wires click listeners, builds the three pages and the pager, then reads
     * the start tab and any initial item from the intent. It depends on intentType, so parseIntent
     * must run first.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.f7);
        viewPager = (GalleryViewPager) findViewById(R.id.tz);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.j6);
        topPanel = findViewById(R.id.j5);
        moreButton = (ImageView) findViewById(R.id.u2);
        cameraButton = (ImageView) findViewById(R.id.u1);
        moreButton.setOnClickListener(this);
        // The camera shortcut exists only in browse mode; in pick modes it is hidden and gets no
        // listener.
        if (intentType == INTENT_ACTION_NONE) {
            cameraButton.setOnClickListener(this);
        } else {
            cameraButton.setVisibility(View.GONE);
        }

        selectBanner = findViewById(R.id.t0);
        topPanelAlt = findViewById(R.id.u3);
        cancelButton = (ImageView) findViewById(R.id.gn);
        selectButton = findViewById(R.id.u4);
        countText = (TextView) findViewById(R.id.tj);
        checkedMark = (ImageView) findViewById(R.id.u5);
        shareButton = (ImageView) findViewById(R.id.u6);
        moveButton = (ImageView) findViewById(R.id.u7);
        deleteButton = (ImageView) findViewById(R.id.u8);

        collageBottomBanner = (LinearLayout) findViewById(R.id.ug);
        collageBannerDivider = findViewById(R.id.sz);

        collageScroll = (HorizontalScrollView) findViewById(R.id.scrollView);
        collageContainer = (LinearLayout) findViewById(R.id.uj);
        collageCountText = (TextView) findViewById(R.id.uh);
        collageStartButton = (Button) findViewById(R.id.ui);

        // Lock-background mode reuses the collage banner and only relabels the start button. The
        // count starts at 0, and addCollageBitmap updates it.
        if (isPickToCollageMode() || isPickScreenLockBg()) {
            collageBottomBanner.setVisibility(View.VISIBLE);
            collageBannerDivider.setVisibility(View.VISIBLE);
            collageCountText.setText(getString(R.string.ne, 0));
            collageStartButton.setOnClickListener(this);
            if (isPickScreenLockBg()) {
                collageStartButton.setText(R.string.ng);
            }
        }


        cancelButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        tabAllText = (TextView) findViewById(R.id.u_);
        tabPrivateText = (TextView) findViewById(R.id.ub);
        tabOtherText = (TextView) findViewById(R.id.ua);
        tabAllText.setOnClickListener(this);
        tabPrivateText.setOnClickListener(this);
        tabOtherText.setOnClickListener(this);
        scrollContainer = findViewById(R.id.uc);
        indicatorView = findViewById(R.id.ud);
        // Created before currentTab is read from the intent, so the listener's own fields start
        // from tab 0 whatever tab the intent asks for.
        pageChangeListener = new PageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Tab text colours. onThemeChanged and onColorChanged set them again, and
        // updateTitleForTab applies them.
        selectedTextColor = getThemeColor(R.color.gallery_select_banner_selected_text_color,
                R.color.accent_color);
        normalTextColor = getThemeColor(R.color.gallery_select_banner_text_color);


        backButton.setOnClickListener(this);

        // Added in the order of the TYPE_FRAGMENT constants. Each page gets the same two
        // listeners, through which it reports check changes and load results back here.
        pages = new ArrayList<GalleryPage>();

        pages.add(new CommonGalleryFragment(selectionListener, tabListener));

        pages.add(new OtherGalleryFragment(selectionListener, tabListener));

        PrivateGalleryFragment privateFragment = new PrivateGalleryFragment(selectionListener, tabListener);

        // The private page starts with the password record currently held by EncryptManager2;
        // recoverData passes it a new one after a restore.
        privateFragment.setPasswordRecord(EncryptManager2.getInstance().getPasswordRecord());

        pages.add(privateFragment);

        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), pages);

        // With three pages the limit is 2, so every page stays attached while another is shown,
        // and swiping does not recreate any of them.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);

        viewPager.setAdapter(pagerAdapter);

        // Swiping is on by default; showImageView turns it off while a preview is open, and
        // hideImageView turns it back on.
        viewPager.setCanScroll(true);

        Intent intent = getIntent();

        // The tab is only recorded here; the page is shown when onLoadFinish reports a load for
        // that same index.
        currentTab = intent.getIntExtra(TYPE, TYPE_FRAGMENT_GALLERY);

        // The initial item is a BitmapBean turned into a one-item ThumbnailBean list. When the
        // DATA extra holds nothing, both fields are reset so that onLoadFinish takes its normal
        // path.
        hasInitialData = intent.getBooleanExtra(WITH_DATA, false);

        if (hasInitialData) {
            initialData = new ArrayList<ThumbnailBean>(1);
            BitmapBean bitmapBean = intent.getParcelableExtra(DATA);
            if (bitmapBean != null) {
                ThumbnailBean thumbnailBean = new ThumbnailBean();
                thumbnailBean.setUri(bitmapBean.mUri);
                thumbnailBean.setType(bitmapBean.mType);
                thumbnailBean.setDate(bitmapBean.mDate);
                thumbnailBean.setDegree(bitmapBean.mDegree);
                thumbnailBean.setPath(bitmapBean.mPath);
                initialData.add(thumbnailBean);
            } else {
                hasInitialData = false;
                initialData = null;
            }
        }

        // Applies the themed drawables and colours to the views found above, and ends by styling
        // the panel for currentTab.
        onThemeChanged();

    }

    /**
     * The new intent is not stored with setIntent, so getIntent and the launch mode still reflect
     * the first intent; only the confirm-password flag is read from the new one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean fromConfirmPwdActivity = intent != null
                && intent.getBooleanExtra(EXTRA_IS_FROM_CONFIRM_PWD_ACTIVITY, false);
        if (fromConfirmPwdActivity) {
            ((PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).onPasswordConfirmed();
        }
    }

    /**
     * Routes each top panel, tab and banner click. Buttons that act on content delegate to
     * pages.get(currentTab), so they follow whichever tab was last shown.
     */
    @Override
    public void onClick(View v) {
        if (v == selectButton) {
            // Selections on every page are cleared before the mode flips, so toggling never keeps
            // checks from an earlier mode; the flip is read first, as clearing ends check mode.
            boolean all = !selectMode;
            clearAllSelections();
            selectMode = all;
            setSelectMode(selectMode);
        } else if (v == backButton) {
            // The page's onBackClick returns true when it has dealt with the click itself. Only
            // otherwise does the activity finish, and finish may show the exit ad first.
            boolean isCloseAdRemove = pages.get(currentTab).onBackClick(v);
            if (!isCloseAdRemove) {
                finish();
            }
        } else if (v == moreButton) {
            // The menu opens at the more button's right edge and top; its content was set earlier
            // by setMoreBtType for the current tab.
            getMoreDialog(currentTab).showAt(moreButton.getRight(), moreButton.getTop());
            ProStatistics.logEventWithValue("gallery_cli_more", currentTab + "");
        } else if (v == cancelButton) {
            pages.get(currentTab).onCancelClick(v);
        } else if (v == shareButton) {
            pages.get(currentTab).onShareClick(v);
        } else if (v == moveButton) {
            clearAllSelections();
            pages.get(currentTab).onMoveClick(v);
        } else if (v == deleteButton) {
            clearAllSelections();
            pages.get(currentTab).onDeleteClick(v);
        } else if (v == tabAllText) {
            // A click on a tab goes through showFragment, which also moves the pager and the
            // indicator; clicking the tab already shown does nothing.
            if (currentTab != TYPE_FRAGMENT_GALLERY) {
                showFragment(TYPE_FRAGMENT_GALLERY);
            }
        } else if (v == tabPrivateText) {
            if (currentTab != TYPE_FRAGMENT_PRIVATE_GALLERY) {
                clearAllSelections();
                showFragment(TYPE_FRAGMENT_PRIVATE_GALLERY);
            }
        } else if (v == cameraButton) {
            // Opens the camera on page 1, with flags that reuse an existing MainActivity and clear
            // the activities above it. The two non-private pages are reloaded at once, before the
            // camera returns.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.jb.zcamera.extra.PAGE", 1);
            startActivity(intent);
            tabListener.reload(TYPE_FRAGMENT_GALLERY);
            tabListener.reload(TYPE_FRAGMENT_OTHER_GALLERY);
            overridePendingTransition(R.anim.gallery_camera_in, R.anim.gallery_camera_out);
            ProStatistics.logEvent("custom_click_g_gmain");
        } else if (v == tabOtherText) {
            if (currentTab != TYPE_FRAGMENT_OTHER_GALLERY) {
                clearAllSelections();
                showFragment(TYPE_FRAGMENT_OTHER_GALLERY);
            }
        } else if (v == collageStartButton) {
            // Needs at least one picked image; otherwise a toast is shown. Lock-background mode
            // saves the list and finishes. The collage modes open CollageActivity with
            // REQUEST_CODE_COLLAGE, and an OK result from it finishes this activity in
            // onActivityResult.
            if (collageBitmaps.size() > 0) {
                if (isPickScreenLockBg()) {
                    ScreenLockBgManager.getInstance().setBackgrounds(collageBitmaps);
                    finish();
                } else {
                    if (isPickToCollageShareMode()) {
                        CollageActivity.startCollageActivityShare(this, collageBitmaps,
                                REQUEST_CODE_COLLAGE, getTopicIdFromIntent());
                    } else {
                        CollageActivity.startCollageActivity(this, collageBitmaps,
                                REQUEST_CODE_COLLAGE);
                    }
                    ProStatistics
                            .logEventWithValue("cus_enter_c_number", "" + collageBitmaps.size());
                }
            } else {
                Toast.makeText(CameraApp.getApplication(),
                        R.string.bh, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.tr) {
            // The no-ads area of the ad card from showAdCard, which registers this activity as its
            // click listener; it opens the subscription offer.
            ProStatistics.logEvent("custom_cli_g_no_ad");
            if (vipDialog == null) {
                vipDialog = new SVipDialog(this);
            }
            vipDialog.showSubscription(4);
        }
    }

    /**
     * Clears the checks on all three pages by casting each index to its fragment class.
     */
    private void clearAllSelections() {
        ((CommonGalleryFragment) pages.get(TYPE_FRAGMENT_GALLERY)).clearSelection();
        ((OtherGalleryFragment) pages.get(TYPE_FRAGMENT_OTHER_GALLERY)).clearSelection();
        ((PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).clearSelection();
    }

    /**
     * Puts the other-folder page back in mode 0 with folder id -1. In mode 0 the panel shows the
     * fixed other-folder title with share and move hidden.
     */
    private void resetOtherGallery() {
        OtherGalleryFragment fragment = (OtherGalleryFragment) pages.get(TYPE_FRAGMENT_OTHER_GALLERY);
        fragment.modeSwitcher.switchMode(0, -1);
    }

    /**
     * Leaves check mode on the given controller and clears the select-all toggle; the second
     * overload does the same for the other-folder page's controller.
     */
    public void doCancel(SelectionController controller) {
        selectMode = false;
        controller.setCheckMode(false);
    }

    public void doCancel(OtherPageController controller) {
        selectMode = false;
        controller.setCheckMode(false);
    }

    /**
     * Checks or unchecks everything on the current tab. The other-folder page handles this itself,
     * the other pages go through their selection controller, and a page without a controller is
     * left unchanged.
     */
    private void setSelectMode(boolean selectMode) {
        if (currentTab == TYPE_FRAGMENT_OTHER_GALLERY) {
            OtherGalleryFragment fragment = (OtherGalleryFragment) pages.get(TYPE_FRAGMENT_OTHER_GALLERY);
            fragment.setAllChecked(selectMode);
        } else {
            SelectionController controller = pages.get(currentTab).getSelectionController();
            if (controller != null) {
                controller.setAllChecked(selectMode);
            }
        }
    }


    /**
     * Re-reads the section labels from resources and copies them to the static keys used by
     * uniformData, so header texts and map keys stay equal.
     */
    @Override
    protected void onStart() {
        super.onStart();

        PrestrainAdUtil.getInstance().resumeAd(this, true);
        todayLabel = getString(R.string.qf);
        yesterdayLabel = getString(R.string.sw);
        monthLabel = getString(R.string.q8);
        TODAY_KEY = todayLabel;
        YESTERDAY_KEY = yesterdayLabel;
        Month_KEY = monthLabel;
        // The current page and the private page both get onActivityStart; the second call is
        // skipped only when the private page is already the current one, so it is never called
        // twice.
        pages.get(currentTab).onActivityStart();

        if (currentTab != TYPE_FRAGMENT_PRIVATE_GALLERY) {
            pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY).onActivityStart();
        }

        // Menus and confirmation dialogs left open when the activity stopped are closed on return.
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }

        if (backupDialog != null && backupDialog.isShowing()) {
            backupDialog.dismiss();
        }

        if (recoveryDialog != null && recoveryDialog.isShowing()) {
            recoveryDialog.dismiss();
        }

        // Runs after the pages have been started; the exit ad is loaded only when this activity is
        // the root of its task.
        loadExitAdIfNeeded();
    }

    /**
     * When previewing from a non-private tab, the private page is first told that an activity is
     * starting, as the backup and restore pickers also do.
     */
    public void startImagePreviewActivity(ThumbnailBean info) {
        if (currentTab != TYPE_FRAGMENT_PRIVATE_GALLERY) {
            ((PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).setIsStartActivity();
        }
        pages.get(currentTab).startPreview(info, REQUEST_CODE_PREVIEW);
    }

    /**
     * Switches tab from code. It cancels any check mode, resets the other-folder page to its first
     * mode when coming from another tab, moves the tab indicator and the pager, then updates the
     * title and the menu type.
     */
    public void showFragment(int index) {
        // Check mode on the page being left is cancelled first.
        SelectionController controller = pages.get(currentTab).getSelectionController();
        if (controller != null) {
            doCancel(controller);
        }

        ((OtherGalleryFragment) pages.get(TYPE_FRAGMENT_OTHER_GALLERY)).exitSelectMode();

        // Only a switch from another tab closes an open folder; a finished load keeps it open.
        if (index != currentTab) {
            resetOtherGallery();
        }

        // The indicator jumps to the new tab at once; PageChangeListener only animates it during
        // swipes.
        pageChangeListener.scrollToPage(index);

        if (index == TYPE_FRAGMENT_GALLERY) {
            // currentTab is updated before setCurrentItem. If the pager then calls onPageSelected,
            // the position already equals currentTab, so switchTabInternal does not run a second
            // time.
            currentTab = TYPE_FRAGMENT_GALLERY;
            // false turns off the page-change animation.
            viewPager.setCurrentItem(currentTab, false);

            pages.get(currentTab).onShow();

            // The menu type is 0 for the all-media page and the locked private page, 1 for the
            // other-folder page and 2 for the unlocked private page.
            setMoreBtType(0);

            updateTitleForTab(index);
            ProStatistics.logEvent("custom_click_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                ProStatistics.logEvent("custom_gc_my_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                ProStatistics.logEvent("custom_pick_my_album");
            }
        } else if (index == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            currentTab = TYPE_FRAGMENT_PRIVATE_GALLERY;

            PrivateGalleryFragment fragment = (PrivateGalleryFragment) pages.get(
                    currentTab);

            fragment.beforeShow();


            // A locked page is shown in mode 1 when a password exists and in mode 2 when none is
            // set, with the mode set before onShow. Both locked cases get menu type 0.
            if (fragment.isLocked()) {
                if (fragment.getPasswordHelper().hasPassword()) {
                    viewPager.setCurrentItem(currentTab, false);

                    fragment.setMode(1);

                    fragment.onShow();

                    updateTitleForTab(index);
                } else {
                    viewPager.setCurrentItem(currentTab, false);

                    fragment.setMode(2);

                    fragment.onShow();

                    updateTitleForTab(index);
                }
                setMoreBtType(0);
            } else {
                // Unlocked, the page is shown as it is, with menu type 2.
                viewPager.setCurrentItem(currentTab, false);
                fragment.onShow();

                setMoreBtType(2);

                updateTitleForTab(index);
            }


            // The statistics are logged on every switch, including the switch to the same tab that
            // onLoadFinish makes.
            ProStatistics.logEvent("custom_click_private_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                ProStatistics.logEvent("custom_gc_private_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                ProStatistics.logEvent("custom_pick_private_album");
            }
        } else if (index == TYPE_FRAGMENT_OTHER_GALLERY) {
            currentTab = TYPE_FRAGMENT_OTHER_GALLERY;

            viewPager.setCurrentItem(currentTab, false);

            pages.get(currentTab).onShow();

            setMoreBtType(1);

            updateTitleForTab(index);
            ProStatistics.logEvent("custom_click_other_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                ProStatistics.logEvent("custom_gc_other_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                ProStatistics.logEvent("custom_pick_ohter_album");
            }
        }
    }

    /**
     * Same as {@link #showFragment(int)} but leaves the pager and the tab indicator where they are,
     * for page changes made by swiping.
     */
    private void switchTabInternal(int index) {
        // Runs the same steps as showFragment minus setCurrentItem and scrollToPage, because the
        // pager has already moved and PageChangeListener handles the indicator.
        SelectionController controller = pages.get(currentTab).getSelectionController();
        if (controller != null) {
            doCancel(controller);
        }

        ((OtherGalleryFragment) pages.get(TYPE_FRAGMENT_OTHER_GALLERY)).exitSelectMode();

        // Reset on every call, since onPageSelected only calls this method for a tab other than
        // the current one.
        resetOtherGallery();

        if (index == TYPE_FRAGMENT_GALLERY) {
            currentTab = TYPE_FRAGMENT_GALLERY;

            pages.get(currentTab).onShow();

            setMoreBtType(0);

            updateTitleForTab(index);
            ProStatistics.logEvent("custom_click_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                ProStatistics.logEvent("custom_gc_my_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                ProStatistics.logEvent("custom_pick_my_album");
            }
        } else if (index == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            currentTab = TYPE_FRAGMENT_PRIVATE_GALLERY;

            PrivateGalleryFragment fragment = (PrivateGalleryFragment) pages.get(
                    currentTab);

            fragment.beforeShow();


            if (fragment.isLocked()) {
                if (fragment.getPasswordHelper().hasPassword()) {
                    fragment.setMode(1);

                    fragment.onShow();

                    updateTitleForTab(index);
                } else {
                    fragment.setMode(2);

                    fragment.onShow();

                    updateTitleForTab(index);
                }
                setMoreBtType(0);
            } else {
                fragment.onShow();

                setMoreBtType(2);

                updateTitleForTab(index);
            }


            ProStatistics.logEvent("custom_click_private_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                ProStatistics.logEvent("custom_gc_private_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                ProStatistics.logEvent("custom_pick_private_album");
            }
        } else if (index == TYPE_FRAGMENT_OTHER_GALLERY) {
            currentTab = TYPE_FRAGMENT_OTHER_GALLERY;

            pages.get(currentTab).onShow();

            setMoreBtType(1);

            updateTitleForTab(index);

            ProStatistics.logEvent("custom_click_other_gallery");
            if (intentType == INTENT_ACTION_GET_CONTENT) {
                ProStatistics.logEvent("custom_gc_other_album");
            } else if (intentType == INTENT_ACTION_PICK) {
                ProStatistics.logEvent("custom_pick_ohter_album");
            }
        }
    }

    /**
     * Handles only the private index; any other index does nothing. It opens the private page in
     * mode 2 with the given items and start position, skipping the lock and password checks
     * showFragment makes, and it does not call onShow.
     */
    public void showFragmentWithData(int index, ArrayList<ThumbnailBean> data,
                                     int position) {

        if (index == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            currentTab = TYPE_FRAGMENT_PRIVATE_GALLERY;

            PrivateGalleryFragment fragment = (PrivateGalleryFragment) pages.get(
                    TYPE_FRAGMENT_PRIVATE_GALLERY);

            fragment.beforeShow();

            viewPager.setCurrentItem(TYPE_FRAGMENT_PRIVATE_GALLERY, false);

            fragment.setMode(2, data, position);

            updateTitleForTab(index);

            // Moves the indicator after the page has switched.
            pageChangeListener.scrollToPage(currentTab);

        }
    }

    /**
     * Styles the top panel for the given tab: title, share and move visibility, move icon and tab
     * colours. On the private page the move icon points out of private storage; on the others it
     * points into it.
     */
    private void updateTitleForTab(int index) {
        if (index == TYPE_FRAGMENT_GALLERY) {
            titleView.setText(R.string.gz);
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
            tabAllText.setTextColor(selectedTextColor);
            tabPrivateText.setTextColor(normalTextColor);
            tabOtherText.setTextColor(normalTextColor);
        } else if (index == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            titleView.setText(R.string.mh);
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_out_private_icon));
            tabAllText.setTextColor(normalTextColor);
            tabPrivateText.setTextColor(selectedTextColor);
            tabOtherText.setTextColor(normalTextColor);
        } else if (index == TYPE_FRAGMENT_OTHER_GALLERY) {
            // Only modes 0 and 1 of the other-folder page change the panel; any other mode leaves
            // it as it was.
            OtherGalleryFragment fragment = (OtherGalleryFragment) pages.get(TYPE_FRAGMENT_OTHER_GALLERY);
            if (fragment.getMode() == 0) {
                titleView.setText(R.string.lg);
                shareButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
                tabAllText.setTextColor(normalTextColor);
                tabPrivateText.setTextColor(normalTextColor);
                tabOtherText.setTextColor(selectedTextColor);
            } else if (fragment.getMode() == 1) {
                titleView.setText(fragment.getFolderName(fragment.getFolderId()));
                shareButton.setVisibility(View.VISIBLE);
                moveButton.setVisibility(View.VISIBLE);
                moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
                tabAllText.setTextColor(normalTextColor);
                tabPrivateText.setTextColor(normalTextColor);
                tabOtherText.setTextColor(selectedTextColor);
            }
        }
        // In any pick mode other than the collage modes, the pick title replaces the title at the
        // end, whatever tab is shown.
        if (isPickMode() && !isPickToCollageMode()) {
            titleView.setText(R.string.v3);
        }
    }

    /**
     * Set from the WITH_DATA extra and cleared once onLoadFinish has taken the initial item, so
     * the item is opened at most once.
     */
    private boolean hasInitialData;

    private ArrayList<ThumbnailBean> initialData;

    /**
     * Callbacks shared by all three pages. Each one updates the panel and acts on the page at
     * currentTab, not on the page that reported.
     */
    private SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onCheckModeChanged(boolean show) {
            // Entering check mode swaps the normal panel for the selection panel; leaving it swaps
            // them back and clears the select-all toggle.
            if (show) {
                topPanel.setVisibility(View.INVISIBLE);
                topPanelAlt.setVisibility(View.VISIBLE);
            } else {
                topPanel.setVisibility(View.VISIBLE);
                topPanelAlt.setVisibility(View.GONE);
                selectMode = false;
            }
        }

        @Override
        public void onAllCheckedChanged(boolean show) {

            selectMode = show;
        }

        @Override
        public void onVideoCheckedChanged(boolean differIsVideo, int num) {
            // Kept for getCheckedImageNum and getCheckedVideoNum; only the count is stored.
            checkedVideoNum = num;
        }

        @Override
        public void onCheckedCountChanged(boolean allDeselect, final int num) {
            // The counter reads checked over total for the current page, for example "3/40". With
            // nothing checked, buttons are dimmed to 0.6 alpha and disabled, and reaching 0 leaves
            // check mode.
            checkedTotal = num;
            countText.setText(num + "/" + pages.get(currentTab).getItemCount());
            if (currentTab == TYPE_FRAGMENT_GALLERY) {
                if (num == 0) {
                    shareButton.setAlpha(0.6f);
                    moveButton.setAlpha(0.6f);
                    shareButton.setEnabled(false);
                    moveButton.setEnabled(false);
                    deleteButton.setAlpha(0.6f);
                    deleteButton.setEnabled(false);
                    SelectionController controller = pages.get(currentTab).getSelectionController();
                    if (controller != null) {
                        doCancel(controller);
                    }
                } else {
                    moveButton.setAlpha(1.0f);
                    moveButton.setEnabled(true);
                    shareButton.setAlpha(1.0f);
                    deleteButton.setAlpha(1.0f);
                    shareButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
            } else if (currentTab == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                // On the private page, share works only with exactly one checked item, so 2
                // checked items dim it. With 0 checked, the share button is left as it was.
                if (num == 0) {
                    moveButton.setAlpha(0.6f);
                    moveButton.setEnabled(false);
                    deleteButton.setAlpha(0.6f);
                    deleteButton.setEnabled(false);
                    SelectionController controller = pages.get(currentTab).getSelectionController();
                    if (controller != null) {
                        doCancel(controller);
                    }
                } else {
                    if (num == 1) {
                        shareButton.setAlpha(1.0f);
                        shareButton.setEnabled(true);
                    } else {
                        shareButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                    }
                    moveButton.setAlpha(1.0f);
                    moveButton.setEnabled(true);
                    deleteButton.setAlpha(1.0f);
                    deleteButton.setEnabled(true);
                }
            } else if (currentTab == TYPE_FRAGMENT_OTHER_GALLERY) {
                OtherGalleryFragment fragment = (OtherGalleryFragment) pages.get(currentTab);
                // In mode 1 the other-folder page gets share, move and delete like the all-media
                // page; in its other modes only delete is updated.
                if (fragment.getMode() == 1) {
                    if (num == 0) {
                        shareButton.setAlpha(0.6f);
                        moveButton.setAlpha(0.6f);
                        shareButton.setEnabled(false);
                        moveButton.setEnabled(false);
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        fragment.exitSelectMode();
                    } else {
                        moveButton.setAlpha(1.0f);
                        moveButton.setEnabled(true);
                        shareButton.setAlpha(1.0f);
                        deleteButton.setAlpha(1.0f);
                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                } else {
                    if (num == 0) {
                        deleteButton.setAlpha(0.6f);
                        deleteButton.setEnabled(false);
                        fragment.exitSelectMode();
                    } else {
                        deleteButton.setAlpha(1.0f);
                        deleteButton.setEnabled(true);
                    }
                }
            }

        }
    };
    /**
     * Receives load results and reload requests from the pages and from this class.
     */
    private TabSwitchListener tabListener = new TabSwitchListener() {


        @Override
        public void onLoadFinish(int position) {

            // The private page's load decides what it opens: the initial item from the intent if
            // there is one; otherwise, when locked, mode 1 or 2 depending on whether a password
            // exists.
            if (position == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                if (hasInitialData) {
                    if (initialData != null && initialData.size() != 0) {
                        // Cleared before showing, so a later load of the private page does not
                        // reopen the item. showFragmentWithData is given currentTab, so it opens
                        // the item only when the private tab is current.
                        hasInitialData = false;
                        showFragmentWithData(currentTab, initialData, 0);
                        return;
                    }

                }

                PrivateGalleryFragment fragment = (PrivateGalleryFragment) pages.get(
                        TYPE_FRAGMENT_PRIVATE_GALLERY);
                if (fragment.isLocked()) {
                    if (fragment.getPasswordHelper() != null && fragment.getPasswordHelper().hasPassword()) {
                        fragment.setMode(1);
                    } else {
                        fragment.setMode(2);
                    }
                }

            }
            // A load for the shown tab restyles the panel through showFragment; the index equals
            // currentTab, so the other-folder page is not reset.
            if (position == currentTab) {
                showFragment(currentTab);
            }
        }

        @Override
        public void reload(int position) {
            // For the other-folder page, mode 1 reloads the open folder and any other mode calls
            // reload; the other pages reload as a whole.
            if (position == TYPE_FRAGMENT_OTHER_GALLERY) {
                OtherGalleryFragment fragment = (OtherGalleryFragment) pages.get(TYPE_FRAGMENT_OTHER_GALLERY);
                if (fragment.getMode() == 1) {
                    fragment.reloadFolder(true);
                } else {
                    fragment.reload(true);
                }
            } else {
                pages.get(position).reload(true);
            }
        }

    };


    /**
     * Updates the panel for a mode change of the other-folder page. Mode 0 uses the fixed title
     * and hides share and move; mode 1 shows them and uses the name of the folder with folderId as
     * the title. Tab colours are not touched, and pick modes other than collage still get the pick
     * title.
     */
    public void changUIForMode(int mode, int folderId) {
        if (mode == 0) {
            titleView.setText(R.string.lg);
            shareButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
        } else if (mode == 1) {
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));

            OtherGalleryFragment fragment = (OtherGalleryFragment) pages.get(TYPE_FRAGMENT_OTHER_GALLERY);
            titleView.setText(fragment.getFolderName(folderId));
        }
        if (isPickMode() && !isPickToCollageMode()) {
            titleView.setText(R.string.v3);
        }
    }


    /**
     * vipDialog sees each result first, and further handling stops if it consumes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (vipDialog != null && vipDialog.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Preview results go to the current page, which started the preview in
        // startImagePreviewActivity.
        if (requestCode == REQUEST_CODE_PREVIEW) {
            pages.get(currentTab).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_MODIFY_PASSWORD && resultCode == RESULT_OK) {
            // A new password is stored only for an OK result that carries the password bytes.
            if (data != null) {
                byte[] password = data.getByteArrayExtra("password");
                if (password != null) {
                    ((PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY)
                    )
                            .getPasswordHelper().setPassword(password);
                }
            }
        } else if (requestCode == REQUEST_CODE_RESET_PASSWORD) {
            // An OK result with data ends resetting, stores any new password and puts the page in
            // mode 0; an OK result without data changes nothing. Any other result marks the page
            // as still resetting and puts its lock view in the resetting state.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    PrivateGalleryFragment fragment = (PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    fragment.setResetting(false);
                    byte[] password = data.getByteArrayExtra("password");
                    if (password != null) {
                        fragment.getPasswordHelper().setPassword(password);
                    }
                    fragment.setMode(0);
                }
            } else {
                PrivateGalleryFragment fragment = (PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                fragment.setResetting(true);
                fragment.getPasswordView().setState(1, PrivateLockView.STATE_RESETTING);
            }
        }
        else if (requestCode == REQUEST_CODE_BACKUP && resultCode == RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra(EXTRA_BACKUP_PATH);
                if (!TextUtils.isEmpty(path)) {
                    // The chosen path gets the archive suffix, so "dir/photos" is packed to
                    // "dir/photos.zcamerabackup".
                    backupData(path + ".zcamerabackup");
                }
            }
        } else if (requestCode == REQUEST_CODE_RECOVERY && resultCode == RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra(EXTRA_RECOVERY_PATH);
                if (!TextUtils.isEmpty(path)) {
                    recoverData(path);
                }
            }
        } else if (requestCode == REQUEST_CODE_COLLAGE && resultCode == RESULT_OK) {
            // A finished collage or edit also ends the gallery; finish may show the exit ad first.
            finish();
        } else if (requestCode == REQUEST_CODE_PICK_TO_EDIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * True when the private page has a password set.
     */
    public boolean isEncryption() {
        return ((PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).getPasswordHelper().hasPassword();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The page gets the key first; a true result from it means the key was consumed, and the
        // default handling is skipped.
        boolean isCloseAdRemove = pages.get(currentTab).handleKeyUp(keyCode, event);
        if (isCloseAdRemove) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Keeps the menu's mode in line with the current tab. When no menu exists yet, one is created
     * with this type but not shown.
     */
    public void setMoreBtType(int menuType) {
        if (moreDialog != null) {
            moreDialog.setMenuMode(menuType);
        } else {
            getMoreDialog(menuType);
        }
    }

    public void resetPassword() {
        ((PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).startResetPassword(REQUEST_CODE_RESET_PASSWORD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProStatistics.logPageResume("2");
    }

    /**
     * Creates the menu on first use and reuses it. Later calls ignore menuType, since
     * setMoreBtType updates the mode. Each menu action dismisses the menu after starting its work.
     */
    public PasswordMenuDialog getMoreDialog(int menuType) {
        if (moreDialog == null) {
            moreDialog = new PasswordMenuDialog(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The first button starts a password change through the private page with
                    // REQUEST_CODE_MODIFY_PASSWORD.
                    if (v == moreDialog.getButtonOne()) {
                        ((PrivateGalleryFragment) pages.get(
                                TYPE_FRAGMENT_PRIVATE_GALLERY)).startModifyPassword(REQUEST_CODE_MODIFY_PASSWORD);
                        moreDialog.dismiss();
                        ProStatistics.logEvent("custom_click_modify_pwd");
                    } else if (v == moreDialog.getButtonTwo()) {
                        ((PrivateGalleryFragment) pages.get(
                                TYPE_FRAGMENT_PRIVATE_GALLERY)).handleMenuButtonTwo();
                        moreDialog.dismiss();
                    } else if (v == moreDialog.getButtonThree()) {
                        showCreateWidgetDialog(true);
                        moreDialog.dismiss();
                    } else if (v.getId() == R.id.a4d) {
                        Intent intent = new Intent(GalleryActivity.this, AppLockActivity.class);
                        startActivity(intent);
                        moreDialog.dismiss();
                    } else if (v.getId() == R.id.a4e) {
                        // Backup and restore first ask for confirmation, then pick a location in
                        // FolderSelectActivity, and continue in onActivityResult.
                        showBackupConfirm();
                        moreDialog.dismiss();
                        ProStatistics.logEvent("custom_cli_g_bkup");
                    } else if (v.getId() == R.id.a4f) {
                        showRecoveryDialog();
                        moreDialog.dismiss();
                        ProStatistics.logEvent("custom_cli_g_rst");
                    }

                }

            }, menuType);

        }
        return moreDialog;
    }

    /**
     * A message dialog whose positive button only closes it; isClick adds a statistics event.
     */
    public void showCreateWidgetDialog(boolean isClick) {
        if (isClick) {
            ProStatistics.logEvent("custom_click_show_widget");
        }
        new AlertDialog.Builder(this).setTitle(R.string.qa)
                .setMessage(R.string.ep)
                .setPositiveButton(R.string.eo,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();

    }

    /**
     * Decrypts a private item to a file in the background and hands the file to callback on the UI
     * thread. A null uri calls callback with null at once, with no task and no dialog.
     */
    public void decryptImage(final Uri uri, final FileCallback callback, final boolean shouldCopy) {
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
                // The spinner is built once, with a custom content view set after show; later
                // calls dismiss it if it is still showing and show it again.
                if (loadingDialog == null) {
                    View view = getLayoutInflater().inflate(R.layout.h3, null, false);
                    loadingDialog = new ProgressDialog(GalleryActivity.this, ProgressDialog.THEME_TRADITIONAL);
                    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.show();
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.gravity = Gravity.CENTER;
                    loadingDialog.setContentView(view, params);
                } else {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog.show();
                }
            }

            @Override
            protected File doInBackground(Void... params) {
                // shouldCopy is passed through to EncryptManager.decryptToFile unchanged.
                return EncryptManager.decryptToFile(GalleryActivity.this, uri, shouldCopy);
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (callback != null) {
                    callback.onFileReady(file);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Derived from the two counts the current page reported: 5 checked with 2 videos gives 3.
     */
    public int getCheckedImageNum() {
        return checkedTotal - checkedVideoNum;
    }

    public int getCheckedVideoNum() {
        return checkedVideoNum;
    }

    /**
     * Applies the primary colour to the panels and the banner, and the emphasis colour to the
     * indicator and the selected tab text, then restyles the tab texts through updateTitleForTab.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();
        selectedTextColor = emphasisColor;
        selectBanner.setBackgroundColor(primaryColor);
        topPanel.setBackgroundColor(primaryColor);
        topPanelAlt.setBackgroundColor(primaryColor);
        indicatorView.setBackgroundColor(emphasisColor);
        updateTitleForTab(currentTab);
    }

    /**
     * Reapplies every themed drawable and colour to the panel, buttons, tabs and collage banner,
     * then restyles the tabs; initViews calls it once the views exist.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_panel_bg,
                R.drawable.primary_color));
        topPanelAlt.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_panel_bg,
                R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));
        int titleColor = getThemeColor(R.color.top_panel_title_color,
                R.color.default_color);
        titleView.setTextColor(titleColor);

        cameraButton.setImageDrawable(getThemeDrawable(R.drawable.photo_icon));
        cameraButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        moreButton.setImageDrawable(getThemeDrawable(R.drawable.gallery_more));
        moreButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        shareButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
        shareButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        deleteButton.setImageDrawable(getThemeDrawable(R.drawable.delete_icon));
        deleteButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        cancelButton.setImageDrawable(getThemeDrawable(R.drawable.cancel_icon));
        cancelButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        moveButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        selectButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        countText.setTextColor(titleColor);
        checkedMark.setImageDrawable(getThemeDrawable(R.drawable.gallery_checked_top_panel_superscript));

        selectBanner.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_select_banner_bg,
                R.drawable.primary_color));

        selectedTextColor = getThemeColor(
                R.color.gallery_select_banner_selected_text_color,
                R.color.accent_color);
        normalTextColor = getThemeColor(R.color.gallery_select_banner_text_color);

        indicatorView.setBackgroundColor(getThemeColor(
                R.color.gallery_select_banner_indicator_color,
                R.color.accent_color));

        collageBottomBanner
                .setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_collage_bottom_banner_bg));
        collageCountText.setTextColor(getThemeColor(R.color.gallery_collage_bottom_banner_text_color));
        collageStartButton.setTextColor(getThemeColor(R.color.gallery_collage_start_text_color));
        collageStartButton
                .setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_collage_start_selector));

        // Each child that addCollageBitmap adds holds an ImageView tagged "close", which this loop
        // finds to update its icon.
        int childCount = collageContainer.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = collageContainer.getChildAt(i);
            ImageView closeView = (ImageView) child.findViewWithTag("close");
            closeView.setImageDrawable(getThemeDrawable(R.drawable.gallery_collage_close_icon));
        }

        updateTitleForTab(currentTab);
    }


    /**
     * Packs the private data folders into one archive on a background task. A progress dialog
     * counts the packed items against the private page's item count.
     */
    private void backupData(final String destPath) {
        // At least 1, so an empty private page still gives a valid maximum: 0 items gives 1.
        final int maxProgress = Math.max(
                ((PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).getItemCount(),
                1
        );

        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(GalleryActivity.this,
                            ProgressDialog.THEME_HOLO_LIGHT);
                    // Not cancelable, so the dialog stays up until the task ends.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(R.string.jm);
                    progressDialog.setMax(maxProgress);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.setTitle(R.string.jm);
                    progressDialog.setMax(maxProgress);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Runs on the UI thread with each value the counter publishes.
                progressDialog.setProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Each increment reported by FileCopyUtil raises count and publishes it as task
                // progress.
                ProgressCounter counter = new ProgressCounter() {

                    @Override
                    public void increment() {
                        super.increment();
                        publishProgress(count);
                    }
                };

                // The archive carries the item count after '#', read back on recovery for the progress bar.
                boolean result = FileCopyUtil.pack(new String[]{EncryptManager.DATA_PATH,
                                GalleryPaths.DIR_PATH}, destPath, counter,
                        "ZCamera#" + maxProgress
                );

                // A failed pack deletes the partly written archive.
                if (!result) {
                    FolderUtils.deleteFile(destPath);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Runs on the UI thread; success and failure each log an event and show a toast.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (result) {
                    ProStatistics.logEvent("custom_cli_g_bkup_s");
                    Toast.makeText(GalleryActivity.this, R.string.bo, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    ProStatistics.logEvent("custom_cli_g_bkup_f");
                    Toast.makeText(GalleryActivity.this, R.string.bl, Toast.LENGTH_SHORT)
                            .show();
                }

                super.onPostExecute(result);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * Restores the private data from an archive. The item count stored in the archive comment
     * sizes the progress bar. The archive is unpacked into a temporary folder, and only a full
     * unpack replaces the live folders.
     */
    private void recoverData(final String sourceFile) {
        final int maxProgress;
        // The comment is expected in the "ZCamera#N" form that backupData writes, and the text
        // after the first '#' gives the maximum: "ZCamera#57" gives 57. No comment, no '#', or
        // text that is not a number, such as "ZCamera#", gives 1.
        String fileName = FileNameUtil.readComment(sourceFile);
        if (!TextUtils.isEmpty(fileName)) {
            int index = fileName.indexOf('#');
            if (index != -1) {
                ++index;
                int maxNum = 1;
                try {
                    maxNum = Integer.valueOf(fileName.substring(index, fileName.length()));
                } catch (Throwable e) {
                    maxNum = 1;
                }
                maxProgress = maxNum;
            } else {
                maxProgress = 1;
            }
        } else {
            maxProgress = 1;
        }

        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(GalleryActivity.this,
                            ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(R.string.jn);
                    progressDialog.setMax(maxProgress);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.setTitle(R.string.jn);
                    progressDialog.setMax(maxProgress);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                }
                // The database reference is released before the files are replaced, and
                // onPostExecute acquires it again whatever the outcome.
                EncryptManager2.getInstance().getDatabase().releaseReference();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                progressDialog.setProgress(values[0]);
                super.onProgressUpdate(values);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                ProgressCounter counter = new ProgressCounter() {

                    @Override
                    public void increment() {
                        super.increment();
                        publishProgress(count);
                    }
                };

                // Unpacks into TEMP_PATH first, so a failed unpack leaves the live data untouched
                // and only removes the temporary folder.
                boolean result = FileCopyUtil.unpack(sourceFile, EncryptManager.TEMP_PATH,
                        counter);

                if (result) {
                    // After a full unpack, the live private and gallery folders are deleted, the
                    // unpacked tree is copied under ROOT_PATH, and the temporary folder is
                    // removed.
                    FolderUtils.deleteDirectory(new File(EncryptManager.DATA_PATH));
                    FolderUtils.deleteDirectory(new File(GalleryPaths.DIR_PATH));
                    FolderUtils.copyDirectory(EncryptManager.TEMP_PATH,
                            EncryptManager.ROOT_PATH);
                    FolderUtils.deletePath(EncryptManager.TEMP_PATH);
                } else {
                    FolderUtils.deletePath(EncryptManager.TEMP_PATH);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Reacquired before the page reloads below.
                EncryptManager2.getInstance().getDatabase().acquireReference();
                if (result) {
                    PrivateGalleryFragment fragment = (PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    fragment.reload(true);
                    fragment.onShow();
                    // The password record is read again after the restore. When one exists it
                    // replaces the page's record, and a password-update broadcast is sent.
                    PasswordRecord record = EncryptManager2.getInstance().getPasswordRecord();
                    if (record != null) {
                        fragment.setPasswordRecord(record);
                    }
                    CameraApp.getApplication().sendBroadcast(new Intent("com.jb.zcamera.update.password_action"));
                    ProStatistics.logEvent("custom_cli_g_rst_s");
                    Toast.makeText(GalleryActivity.this, R.string.n7, Toast.LENGTH_SHORT).show();
                } else {
                    ProStatistics.logEvent("custom_cli_g_rst_f");
                    Toast.makeText(GalleryActivity.this, R.string.n5, Toast.LENGTH_SHORT).show();
                }

                super.onPostExecute(result);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Counter passed to FileCopyUtil; the subclasses here override increment to publish the new
     * count as task progress.
     */
    public static abstract class ProgressCounter {

        public int count = 0;

        public void increment() {
            count++;
        }
    }


    /**
     * Asks for confirmation, then opens FolderSelectActivity in mode 2 to choose a backup
     * location; the result arrives as REQUEST_CODE_BACKUP.
     */
    private void showBackupConfirm() {
        if (backupDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.qa);
            builder.setMessage(R.string.bn);
            builder.setPositiveButton(R.string.ed,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PrivateGalleryFragment fragment = (PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                            // Tells the private page that an activity is starting before the
                            // picker opens.
                            fragment.setIsStartActivity();
                            Intent intent = new Intent(GalleryActivity.this, FolderSelectActivity.class);
                            intent.putExtra("extra_mode", 2);
                            startActivityForResult(intent, REQUEST_CODE_BACKUP);
                        }
                    }
            );

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            backupDialog = builder.create();
            backupDialog.setCanceledOnTouchOutside(false);
            backupDialog.show();
        } else {
            backupDialog.show();
        }
    }

    /**
     * Same flow as showBackupConfirm, but with picker mode 3 and REQUEST_CODE_RECOVERY.
     */
    public void showRecoveryDialog() {
        if (recoveryDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.qa);
            builder.setMessage(R.string.n6);
            builder.setPositiveButton(R.string.ed,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PrivateGalleryFragment fragment = (PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                            fragment.setIsStartActivity();
                            Intent intent = new Intent(GalleryActivity.this, FolderSelectActivity.class);
                            intent.putExtra("extra_mode", 3);
                            startActivityForResult(intent, REQUEST_CODE_RECOVERY);
                        }
                    }
            );

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            recoveryDialog = builder.create();
            recoveryDialog.setCanceledOnTouchOutside(false);
            recoveryDialog.show();
        } else {
            recoveryDialog.show();
        }
    }


    /**
     * Splits the thumbnails into sections headed by today, yesterday, the days of the past week and
     * then months. Each section is cut into rows of at most {@code line} items, and the item count of
     * every section is stored in {@code itemCountMap} under the section's key.
     */
    public ArrayList<Object> uniformData(ArrayList<ThumbnailBean> data, HashMap<String, Integer> itemCountMap,
                                         CalendarDate cachedTime, int line) {
        ArrayList<Object> mergedData = new ArrayList<Object>();
        final int count = data.size();
        // Empty data returns an empty list and leaves itemCountMap unchanged.
        if (count != 0) {
            ThumbnailBean itemValue = data.get(0);
            CalendarDate firstItemTime = new CalendarDate(itemValue.getDate());

            // The caller's CalendarDate is reset to now and serves as the reference for every
            // comparison.
            cachedTime.setTime(System.currentTimeMillis());

            // Yesterday is taken as now minus 86,400,000 ms, one day.
            CalendarDate yesterday = new CalendarDate(
                    cachedTime.getTime() - 86400000L);

            boolean initIsSameDay = false;
            boolean yesterdayInit = false;
            boolean hasWeekHead = false;
            boolean todayComplete = false;

            // The first item's header is chosen in this order: today, within the past 7 days
            // (weekday text), this month (Month_KEY), otherwise its month text. Only the today and
            // weekday cases set the flags that select the loops below.
            if (firstItemTime.isSameDay(cachedTime)) {
                mergedData.add(new DateHeaderItem(todayLabel, TODAY_KEY));
                initIsSameDay = true;
            } else if (firstItemTime.isWithinDays(cachedTime, 7)) {
                mergedData.add(new DateHeaderItem(firstItemTime.getWeekText()));
                hasWeekHead = true;
            } else if (firstItemTime.isSameMonth(cachedTime)) {
                mergedData.add(new DateHeaderItem(monthLabel, Month_KEY));
            } else {
                mergedData.add(new DateHeaderItem(firstItemTime.getMonthText()));
            }

            ArrayList<ThumbnailBean> dateItemList = new ArrayList<ThumbnailBean>();
            mergedData.add(dateItemList);
            dateItemList.add(itemValue);

            // i is the next unread item, itemCount the size of the current section and
            // dateItemListCount the size of the current row.
            int i = 1;
            int itemCount = 1;
            int dateItemListCount = 1;
            CalendarDate itemTimeSet = firstItemTime;

            // Today loop: takes items while they are dated today, starting a new row whenever the
            // current one holds line items. The while(true) serves only continue and break.
            if (initIsSameDay) {
                while (true) {
                    if (i < count) {
                        itemTimeSet = new CalendarDate(data.get(i).getDate());
                        if (itemTimeSet.isSameDay(cachedTime)) {
                            if (dateItemListCount < line) {
                                dateItemList.add(data.get(i));
                            } else {
                                dateItemList = new ArrayList<ThumbnailBean>();
                                dateItemListCount = 0;
                                mergedData.add(dateItemList);
                                dateItemList.add(data.get(i));
                            }
                            ++itemCount;
                            ++i;
                            ++dateItemListCount;
                            continue;
                        }
                        // At the first item not from today, today's count is stored and that item
                        // opens the next section: yesterday, weekday, this month or its month
                        // text, chosen in that order.
                        itemCountMap.put(TODAY_KEY, itemCount);
                        if (itemTimeSet.isSameDay(yesterday)) {
                            yesterdayInit = true;
                            mergedData.add(new DateHeaderItem(yesterdayLabel, YESTERDAY_KEY));
                        } else if (itemTimeSet.isWithinDays(cachedTime, 7)) {
                            hasWeekHead = true;
                            mergedData.add(new DateHeaderItem(itemTimeSet.getWeekText()));
                        } else if (itemTimeSet.isSameMonth(cachedTime)) {
                            mergedData.add(new DateHeaderItem(monthLabel, Month_KEY));
                        } else {
                            mergedData.add(new DateHeaderItem(itemTimeSet.getMonthText()));
                        }
                        dateItemList = new ArrayList<ThumbnailBean>();
                        mergedData.add(dateItemList);
                        dateItemList.add(data.get(i));
                        itemCount = 1;
                        ++i;
                        dateItemListCount = 1;
                    } else {
                        // All items were from today.
                        itemTimeSet = firstItemTime;
                    }
                    // TODAY_KEY is still missing only when the data ran out inside today;
                    // todayComplete then skips every later loop.
                    if (itemCountMap.get(TODAY_KEY) == null) {
                        itemCountMap.put(TODAY_KEY, itemCount);
                        todayComplete = true;
                        itemCount = 0;
                    }
                    break;
                }
            }

            // Yesterday loop, entered only when the section after today is yesterday's. groupTime
            // holds the date of the current group for the weekday and month loops that follow.
            boolean yesterdayComplete = false;
            CalendarDate groupTime = itemTimeSet;
            if (yesterdayInit) {
                while (true) {
                    if (i >= count) {
                        groupTime = itemTimeSet;
                        break;
                    }
                    groupTime = new CalendarDate(data.get(i).getDate());
                    if (groupTime.isSameDay(yesterday)) {
                        if (dateItemListCount < line) {
                            dateItemList.add(data.get(i));
                        } else {
                            dateItemList = new ArrayList<ThumbnailBean>();
                            dateItemListCount = 0;
                            mergedData.add(dateItemList);
                            dateItemList.add(data.get(i));
                        }
                        ++dateItemListCount;
                        ++itemCount;
                        ++i;
                        continue;
                    }
                    // The first item not from yesterday stores yesterday's count and opens a
                    // weekday, this-month or month section.
                    itemCountMap.put(YESTERDAY_KEY, itemCount);
                    if (groupTime.isWithinDays(cachedTime, 7)) {
                        hasWeekHead = true;
                        mergedData.add(new DateHeaderItem(groupTime.getWeekText()));
                    } else if (groupTime.isSameMonth(cachedTime)) {
                        mergedData.add(new DateHeaderItem(monthLabel, Month_KEY));
                    } else {
                        mergedData.add(new DateHeaderItem(groupTime.getMonthText()));
                    }
                    dateItemList = new ArrayList<ThumbnailBean>();
                    mergedData.add(dateItemList);
                    dateItemList.add(data.get(i));
                    itemCount = 1;
                    ++i;
                    dateItemListCount = 1;
                    break;
                }
                // YESTERDAY_KEY is still missing only when the data ran out inside yesterday.
                if (itemCountMap.get(YESTERDAY_KEY) == null) {
                    itemCountMap.put(YESTERDAY_KEY, itemCount);
                    itemCount = 0;
                    yesterdayComplete = true;
                }
            }

            // Weekday loop: within the past 7 days each day gets its own header and its own count,
            // keyed by its weekday text. An older item stores the last weekday count and opens a
            // month section for the month loop.
            boolean sameWeekComplete = false;
            if (!yesterdayComplete && hasWeekHead) {
                while (true) {
                    CalendarDate sameWeek;
                    if (i < count) {
                        sameWeek = new CalendarDate(data.get(i).getDate());
                        if (sameWeek.isSameDay(groupTime)) {
                            if (dateItemListCount < line) {
                                dateItemList.add(data.get(i));
                            } else {
                                dateItemList = new ArrayList<ThumbnailBean>();
                                dateItemListCount = 0;
                                mergedData.add(dateItemList);
                                dateItemList.add(data.get(i));
                            }
                            ++dateItemListCount;
                            ++itemCount;
                            ++i;
                            continue;
                        }
                        itemCountMap.put(groupTime.getWeekText(), itemCount);
                        // A new day still within 7 days opens a new weekday section, and the loop
                        // carries on.
                        if (sameWeek.isWithinDays(cachedTime, 7)) {
                            mergedData.add(new DateHeaderItem(sameWeek.getWeekText()));
                            dateItemList = new ArrayList<ThumbnailBean>();
                            mergedData.add(dateItemList);
                            dateItemList.add(data.get(i));
                            dateItemListCount = 1;
                            itemCount = 1;
                            groupTime = sameWeek;
                            ++i;
                            continue;
                        }
                        if (sameWeek.isSameMonth(cachedTime)) {
                            mergedData.add(new DateHeaderItem(monthLabel, Month_KEY));
                        } else {
                            mergedData.add(new DateHeaderItem(sameWeek.getMonthText()));
                        }
                        dateItemList = new ArrayList<ThumbnailBean>();
                        mergedData.add(dateItemList);
                        dateItemList.add(data.get(i));
                        dateItemListCount = 1;
                        ++i;
                        itemCount = 1;
                    } else {
                        // The data ran out inside a weekday section; its count is stored below,
                        // and the month loop is skipped.
                        sameWeek = groupTime;
                        sameWeekComplete = true;
                    }
                    if (sameWeekComplete) {
                        itemCountMap.put(sameWeek.getWeekText(), itemCount);
                        dateItemListCount = 0;
                        itemCount = 0;
                    }
                    groupTime = sameWeek;
                    break;
                }
            }

            // Month loop, run unless an earlier loop used up the data. It groups items by month
            // and stores each finished month's count under Month_KEY for the current month, or
            // under its month text otherwise.
            if (!todayComplete && !yesterdayComplete && !sameWeekComplete) {
                while (i < count) {
                    CalendarDate itemTime = new CalendarDate(data.get(i).getDate());
                    if (itemTime.isSameMonth(groupTime)) {
                        if (dateItemListCount < line) {
                            dateItemList.add(data.get(i));
                        } else {
                            dateItemList = new ArrayList<ThumbnailBean>();
                            mergedData.add(dateItemList);
                            dateItemList.add(data.get(i));
                            dateItemListCount = 0;
                        }
                        ++dateItemListCount;
                        ++itemCount;
                    } else {
                        if (groupTime.isSameMonth(cachedTime)) {
                            itemCountMap.put(Month_KEY, itemCount);
                        } else {
                            itemCountMap.put(groupTime.getMonthText(), itemCount);
                        }
                        // A new month's header is always its month text; with the data newest
                        // first, only the first month section can be the current month.
                        mergedData.add(new DateHeaderItem(itemTime.getMonthText()));
                        dateItemList = new ArrayList<ThumbnailBean>();
                        mergedData.add(dateItemList);
                        dateItemList.add(data.get(i));
                        dateItemListCount = 1;
                        itemCount = 1;
                    }
                    ++i;
                    groupTime = itemTime;
                }

                if (groupTime.isSameMonth(cachedTime)) {
                    itemCountMap.put(Month_KEY, itemCount);
                } else {
                    itemCountMap.put(groupTime.getMonthText(), itemCount);
                }
            }
        }

        return mergedData;

    }


    public void setIsStartActivity() {
        ((PrivateGalleryFragment) pages.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).setIsStartActivity();

    }

    /**
     * Returns 0 when the extra or the intent is missing; the value is passed to CollageActivity in
     * collage-and-share mode.
     */
    public int getTopicIdFromIntent() {
        Intent i = getIntent();
        if (i != null) {
            return i.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0);
        }
        return 0;
    }

    /**
     * Most images the collage or background list can hold; a 10th add shows a toast instead.
     */
    private static final int MAX_COLLAGE_IMG_NUM = 9;

    /**
     * Adds a picked image to the list and a thumbnail with a remove icon to the banner strip. With
     * checkDuplicate, an image already in the list by BitmapBean.equals shows a toast instead.
     */
    public void addCollageBitmap(ThumbnailBean info, boolean checkDuplicate) {
        if (collageBitmaps.size() < MAX_COLLAGE_IMG_NUM) {
            BitmapBean bitmapBean = new BitmapBean();
            bitmapBean.mUri = info.getUri();
            bitmapBean.mType = info.getType();
            bitmapBean.mPath = info.getPath();
            bitmapBean.mDegree = info.getDegree();

            if (checkDuplicate && collageBitmaps.contains(bitmapBean)) {
                Toast.makeText(CameraApp.getApplication(),
                        R.string.or, Toast.LENGTH_SHORT).show();
            } else {
                collageBitmaps.add(bitmapBean);

                collageCountText.setText(getString(R.string.ne,
                        collageBitmaps.size()));

                RelativeLayout layout = new RelativeLayout(this);
                // The thumbnail's layout carries its bean as a tag, so the remove handler can take
                // the same bean out of the list.
                layout.setTag(bitmapBean);

                int imgSize = getResources().getDimensionPixelSize(R.dimen.ee);
                int delSize = getResources().getDimensionPixelSize(R.dimen.ef);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgSize, imgSize);
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The image is offset by half the remove icon's size, so the icon overlaps its
                // top-left corner; a 20-pixel icon gives 10-pixel margins.
                params.topMargin = delSize / 2;
                params.leftMargin = delSize / 2;
                layout.addView(imageView, params);

                ImageLoader.getInstance().loadImage(bitmapBean.mPath, bitmapBean.mDegree, imageView, true);

                ImageView closeView = new ImageView(this);
                closeView.setTag("close");
                closeView
                        .setImageDrawable(getThemeDrawable(R.drawable.gallery_collage_close_icon));
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(delSize, delSize);
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layout.addView(closeView, params2);

                // Both the thumbnail and the remove icon remove the entry; the handler finds the
                // layout as the clicked view's parent.
                View.OnClickListener closeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RelativeLayout layout = (RelativeLayout) v.getParent();
                        collageBitmaps.remove(layout.getTag());
                        collageContainer.removeView(layout);
                        collageCountText.setText(getString(R.string.ne,
                                collageBitmaps.size()));
                    }
                };
                imageView.setOnClickListener(closeListener);
                closeView.setOnClickListener(closeListener);

                int parentWidth = getResources().getDimensionPixelSize(
                        R.dimen.eh);
                int parentHeight = getResources().getDimensionPixelSize(
                        R.dimen.eg);
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(parentWidth, parentHeight);
                collageContainer.addView(layout, params3);
                // Posted so that the scroll runs after the new thumbnail is laid out, bringing it
                // into view at the right end.
                collageContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        collageScroll.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
        } else {
            Toast.makeText(CameraApp.getApplication(),
                    R.string.b8, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The first finish with a loaded, unshown exit ad shows the ad instead of closing. Closing the
     * ad, by dialog dismissal or onAdClosed, calls finish again, and with adShown now true the
     * activity really finishes.
     */
    @Override
    public void finish() {
        if (adReady && !adShown) {
            showExitAd();
        } else {
            super.finish();
        }
    }


    /**
     * Loads the exit ad only when this activity is the root of its task and no load is in flight.
     * With no ready ad, a load starts. With a ready ad, the first loaded holder found is asked
     * isExpired; when it returns true, all holders are dropped and a new load starts.
     */
    private void loadExitAdIfNeeded() {

        if (!isTaskRoot()) {
            return;
        }

        if (adLoading) {
            return;
        }

        if (adReady) {
            boolean adIsValid = false;
            if (nativeAdHolder != null && nativeAdHolder.getAd().isAdLoaded()) {
                adIsValid = nativeAdHolder.isExpired();

            } else if (interstitialAdHolder != null && interstitialAdHolder.getAd().isAdLoaded()) {
                adIsValid = interstitialAdHolder.isExpired();

            } else if (admobAdHolder != null && admobAdHolder.getAd().isLoaded()) {
                adIsValid = admobAdHolder.isExpired();

            }

            if (adIsValid) {
                if (nativeAdHolder != null) {
                    nativeAdHolder.destroy();
                }
                if (interstitialAdHolder != null) {
                    interstitialAdHolder.destroy();
                }

                nativeAdHolder = null;
                interstitialAdHolder = null;
                admobAdHolder = null;
                loadAd();
            }

        } else {
            loadAd();
        }
    }


    /**
     * Requests an ad through AdManager. adLoading is set here directly and cleared through
     * setIsLoading on the UI thread when the ad info arrives or the load fails.
     */
    public void loadAd() {
        adReady = false;
        adLoading = true;
        AdManager.getInstance().loadAd(new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean isNeedParseData,
                                       AdModuleInfoBean moduleInfoBean) {
                setIsLoading(false);
                // Only ad type 2 with a non-empty view list is used, and only its first wrapper.
                // The ad object's class picks the holder, and adReady is set only if that ad
                // reports it has loaded.
                if (moduleInfoBean != null && moduleInfoBean.getAdType() == 2) {
                    SdkAdSourceAdInfoBean adInfoBean = moduleInfoBean
                            .getSdkAdSourceAdInfoBean();
                    adItemBean = moduleInfoBean.getModuleDataItemBean();
                    if (adInfoBean != null && adInfoBean.getAdViewList() != null && !adInfoBean.getAdViewList().isEmpty()) {
                        List<SdkAdSourceAdWrapper> adWrapperList = adInfoBean
                                .getAdViewList();
                        adWrapper = adWrapperList.get(0);
                        Object ad = adWrapper.getAdObject();
                        if (ad instanceof NativeAd) {
                            nativeAdHolder = new NativeAdWrapper((NativeAd) ad);
                            if (nativeAdHolder.getAd() != null
                                    && nativeAdHolder.getAd().isAdLoaded()) {
                                adReady = true;
                                // A loaded native ad is also shown at once as a card under the
                                // pages.
                                showAdCard(nativeAdHolder.getAd());
                                if (DebugLog.isDebug()) {
                                    DebugLog.d(GalleryActivity.class.getSimpleName(),
                                            "Gallery exit广告位FB Native广告加载成功" + nativeAdHolder.getAd().getId());
                                }
                            }

                        } else if (ad instanceof InterstitialAd) {

                            interstitialAdHolder = new FbInterstitialWrapper((InterstitialAd) ad);

                            if (interstitialAdHolder.getAd() != null && interstitialAdHolder.getAd().isAdLoaded()) {
                                adReady = true;
                                if (DebugLog.isDebug()) {
                                    DebugLog.d(GalleryActivity.class.getSimpleName(), "Gallery exit广告位FB全屏广告加载成功");
                                }
                            }
                        } else if (ad instanceof com.google.android.gms.ads.InterstitialAd) {

                            admobAdHolder = new AdmobInterstitialWrapper((com.google.android.gms.ads.InterstitialAd) ad);

                            if (admobAdHolder.getAd() != null && admobAdHolder.getAd().isLoaded()) {
                                adReady = true;
                                if (DebugLog.isDebug()) {
                                    DebugLog.d(GalleryActivity.class.getSimpleName(), "Gallery exit广告位Admob全屏广告加载成功" + admobAdHolder.getAd().getAdUnitId());
                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {
            }

            @Override
            public void onAdFail(int param) {
                setIsLoading(false);
            }

            @Override
            public void onAdShowed(Object adSource) {

            }

            @Override
            public void onAdClicked(Object adSource) {
                try {
                    // Any Exception from the click statistic is caught and ignored.
                    if (adWrapper != null && adItemBean != null) {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(),
                                adItemBean, adWrapper, AdConstants.TAB_GALLERY_EXIT);
                    }
                } catch (Exception e) {
                }

                if (DebugLog.isDebug()) {
                    DebugLog.d(GalleryActivity.class.getSimpleName(), "Gallery exit广告位SDK广告onAdClicked()");
                }
            }

            @Override
            public void onAdClosed(Object adSource) {
                // An interstitial closing calls finish on the UI thread; adShown is already true
                // by then, so the activity closes.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, new AdConfig());
    }

    /**
     * Shows the gallery's native ad as a card under the pages; its "no ads" area (R.id.tr) comes
     * to onClick, which offers the subscription.
     */
    private void showAdCard(final NativeAd ad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup slot = (ViewGroup) findViewById(R.id.gallery_ad);
                GalleryAdView card = new GalleryAdView(GalleryActivity.this);
                // The card's image height is 80 dp converted to pixels, and any earlier card in
                // the slot is removed first.
                card.load(ad, ImageUtils.dpToPx(getResources(), 80));
                card.setNoAdClickedListener(GalleryActivity.this);
                slot.removeAllViews();
                slot.addView(card);
            }
        });
    }

    /**
     * adLoading is written on the UI thread, where loadExitAdIfNeeded reads it.
     */
    public void setIsLoading(final boolean isLoading) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adLoading = isLoading;
            }
        });
    }

    /**
     * Built once in showExitAd and reused.
     */
    private android.app.AlertDialog adDialog;

    /**
     * Shows the first holder with a loaded ad, checking the native ad, then the Facebook
     * interstitial, then the AdMob one. Each case marks adShown and sends a show statistic when
     * the ad SDK data is present. Does nothing if the activity is already finishing or the ad was
     * already shown.
     */
    private void showExitAd() {
        if (isFinishing()) {
            return;
        }

        if (adShown) {
            return;
        }

        if (nativeAdHolder != null && nativeAdHolder.getAd().isAdLoaded()) {
            adShown = true;
            // The dialog is shown before setContentView and the window size are set, because
            // AlertDialog builds its own content when first shown. It then fills the screen, and
            // its dismissal finishes the activity.
            if (adDialog == null) {
                adDialog = new android.app.AlertDialog.Builder(this, R.style.gallery_exit_ad_dialog).create();
                adDialog.setCancelable(true);
                adDialog.setCanceledOnTouchOutside(false);
                adDialog.show();

                adDialog.setContentView(R.layout.cb);

                Window window = adDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = ImageUtils.screenWidth;
                params.height = ImageUtils.screenHeight;
                window.setAttributes(params);

                adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

                window.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adDialog.dismiss();
                    }
                });

                bindNativeAdView(window);

            } else {
                // Later shows rebind the current native ad into the existing window.
                adDialog.show();
                bindNativeAdView(adDialog.getWindow());
            }

            if (adWrapper != null && adItemBean != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adItemBean, adWrapper, AdConstants.TAB_GALLERY_EXIT);
            }
        } else if (interstitialAdHolder != null && interstitialAdHolder.getAd().isAdLoaded()) {
            adShown = true;
            interstitialAdHolder.getAd().show();
            if (adWrapper != null && adItemBean != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adItemBean, adWrapper, AdConstants.TAB_GALLERY_EXIT);
            }
        } else if (admobAdHolder != null && admobAdHolder.getAd().isLoaded()) {
            adShown = true;
            admobAdHolder.getAd().show();
            if (adWrapper != null && adItemBean != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adItemBean, adWrapper, AdConstants.TAB_GALLERY_EXIT);
            }
        }
    }


    /**
     * Needs nativeAdHolder to be set. Fills the icon, title, text, media and call-to-action from
     * the native ad, then registers the view R.id.pu for the ad's interactions.
     */
    private void bindNativeAdView(Window view) {
        KPNetworkImageView iconView = (KPNetworkImageView) view
                .findViewById(R.id.ad_icon);
        TextView titleText = (TextView) view.findViewById(R.id.ad_title);
        TextView msgText = (TextView) view.findViewById(R.id.ad_context);
        MediaView imageView = (MediaView) view
                .findViewById(R.id.ad_cormImage);

        Button button = (Button) view.findViewById(R.id.ad_download);

        final NativeAd ad = nativeAdHolder.getAd();

        NativeAd.Image iconUrl = ad.getAdIcon();

        // A missing icon gives a null URL.
        iconView.setImageUrl(iconUrl != null ? iconUrl.getUrl() : null);

        titleText.setText(ad.getAdTitle());
        msgText.setText(ad.getAdBody());
        imageView.setNativeAd(ad);
        button.setText(ad.getAdCallToAction());

        ad.registerViewForInteraction(view
                .findViewById(R.id.pu));
    }

    public String getStickerPkgName() {
        return stickerPkgName;
    }

    public int getEditFunctionId() {
        return editFunctionId;
    }

    private GalleryImagePreview imagePreview;

    /**
     * Opens the in-place preview. While it is open, the item's parent may not intercept touches
     * and the pager cannot be swiped; hideImageView undoes both. The preview is told whether it
     * comes from the private page.
     */
    public void showImageView(ViewGroup container, GalleryItem view, ThumbnailBean info, RectF rectF, Bitmap bitmap) {
        if (imagePreview == null) {
            imagePreview = new GalleryImagePreview();
        }
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        viewPager.setCanScroll(false);

        boolean isPrivate = getType() != TYPE_FRAGMENT_PRIVATE_GALLERY ? false : true;
        imagePreview.show(this, container, view, info, rectF, bitmap, null, isPrivate, false);
    }

    public void hideImageView(GalleryItem view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        viewPager.setCanScroll(true);
        if (imagePreview != null) {
            imagePreview.hide();
        }
    }


    /**
     * Moves the tab indicator along with the pager while it is swiped.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * These fields start from tab 0 because the listener is created in initViews before
         * currentTab is read from the intent. A lastOffset of -1, set by scrollToPage, means no
         * offset has been seen since the last snap.
         */
        int currentPage = currentTab;

        boolean isDragging = false;

        boolean isForward = currentTab == 0;

        int lastOffset = isForward ? 0 : ImageUtils.screenWidth;

        @Override
        public void onPageScrollStateChanged(int state) {
            // The dragging state decides whether direction is tracked. On settling to idle, the
            // indicator snaps to currentTab, replacing the position left by the proportional
            // moves.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isDragging = true;

            } else {
                isDragging = false;
            }

            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToPage(currentTab);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging, direction comes from comparing offsets: a growing offset sets
            // isForward and a shrinking one clears it.
            if (isDragging && lastOffset != -1) {
                if (lastOffset > positionOffsetPixels) {
                    isForward = false;
                } else if (lastOffset < positionOffsetPixels) {
                    isForward = true;
                }
            }

            // The indicator moves a third as far as the pager, since each of the three tabs takes
            // a third of the strip's width. For example, on a 1080-pixel strip a 540-pixel swipe
            // moves it 180 pixels.
            if (lastOffset != -1 && positionOffsetPixels != 0) {
                // From tab 0 the indicator moves from 0 by a third of the offset.
                if (currentPage == TYPE_FRAGMENT_GALLERY) {
                    scrollContainer.scrollTo(-positionOffsetPixels / 3, 0);
                } else if (currentPage == TYPE_FRAGMENT_OTHER_GALLERY) {
                    if (isForward) {
                        if (position == TYPE_FRAGMENT_GALLERY) {
                            scrollContainer.scrollTo(-positionOffsetPixels / 3, 0);
                        } else if (position == TYPE_FRAGMENT_OTHER_GALLERY) {
                            // Position 1 means the swipe runs between the other-folder and private
                            // pages, so the indicator starts one third of the strip over, at -360
                            // on a 1080-pixel strip.
                            scrollContainer.scrollTo(-scrollContainer.getWidth() / 3 - positionOffsetPixels / 3, 0);
                        }
                    } else {
                        if (position == TYPE_FRAGMENT_GALLERY) {
                            scrollContainer.scrollTo(-positionOffsetPixels / 3, 0);
                        } else if (position == TYPE_FRAGMENT_OTHER_GALLERY) {
                            scrollContainer.scrollTo(-scrollContainer.getWidth() / 3 - positionOffsetPixels / 3, 0);
                        }
                    }
                } else if (currentPage == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                    // Dragging back from tab 2, the pager reports position 1, so the indicator is
                    // placed from one third of the strip; 540 pixels into that swipe on a
                    // 1080-pixel strip puts it at -540.
                    scrollContainer.scrollTo(-scrollContainer.getWidth() / 3 - positionOffsetPixels / 3, 0);
                }
            }

            // Kept for the next call's direction check; this also replaces the -1 left by
            // scrollToPage.
            lastOffset = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            // Only swipes reach switchTabInternal; showFragment sets currentTab before moving the
            // pager, so its own page selections are ignored here.
            if (position != currentTab) {
                currentPage = position;
                switchTabInternal(currentPage);
            }

        }

        /**
         * Puts the indicator at 0, one third or two thirds of the tab strip's width (not the
         * screen's, which may differ from the window's) for tabs 0, 1 and 2; on a 1080-pixel strip
         * that is 0, -360 and -720.
         */
        public void scrollToPage(int page) {
            if (page == TYPE_FRAGMENT_GALLERY) {
                currentPage = TYPE_FRAGMENT_GALLERY;
                scrollContainer.scrollTo(0, 0);
                // -1 makes the next onPageScrolled skip both direction tracking and moving, so no
                // offset from before the snap is used.
                lastOffset = -1;

            } else if (page == TYPE_FRAGMENT_OTHER_GALLERY) {
                currentPage = TYPE_FRAGMENT_OTHER_GALLERY;
                scrollContainer.scrollTo(-scrollContainer.getWidth() / 3, 0);
                lastOffset = -1;
            } else if (page == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                currentPage = TYPE_FRAGMENT_PRIVATE_GALLERY;
                scrollContainer.scrollTo(-scrollContainer.getWidth() * 2 / 3, 0);
                lastOffset = -1;
            }
        }
    }
}
