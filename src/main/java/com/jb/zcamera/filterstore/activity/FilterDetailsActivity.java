/*
 * Shows one filter or PIP item from the store. The item comes either straight from the launching
 * intent or is fetched by map id through handler ai. Once known, the screen shows its name,
 * author, colour and a preview (a rendered image or a GIF), and decides whether the lock panel or
 * the download panel is visible. Several unlock routes lead to onUnlocked: purchase and video
 * dialog callbacks, a Facebook share, returning after a local share, or an ad dialog shown after
 * the balloon animation. onUnlocked records the unlock and calls startDownload. startDownload then
 * does one of three things: marks a stored item as downloaded, starts a DownloadManager download
 * whose progress returns through downloadListener into updateViewProgress, or hands the item back
 * to the caller with setResult and finishes. Flags such as adLoaded, adDisplayed, unlockInProgress
 * and destroyed coordinate the timers, ad callbacks and dialogs.
 */
package com.jb.zcamera.filterstore.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.jb.gosms.gif.GifDrawable;
import com.jb.gosms.gif.GifImageView;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.AdConstants;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.AdRequest;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.facebooksdk.FacebookShareCallback;
import com.jb.zcamera.facebooksdk.FacebookShareHelper;
import com.jb.zcamera.filterstore.FilterAdDialog;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.data.FilterStore;
import com.jb.zcamera.filterstore.data.PipStore;
import com.jb.zcamera.filterstore.download.DownloadListener2;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.imageloade.KPNetworkRenderingView;
import com.jb.zcamera.filterstore.manager.FilterManager;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.screenlock.util.ScreenUtils;
import com.jb.zcamera.gallery.util.AsyncTask;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.shareimage.ShareImageComposer;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.share.ShareCallback;
import com.jb.zcamera.common.ShareHelper;
import com.jb.zcamera.store.util.ClickImageCache;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.ui.ShuffleView;
import com.jb.zcamera.purchase.PurchaseDialog;
import com.jb.zcamera.utils.ActivityUtil;
import com.jb.zcamera.utils.CountdownTimer;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.jb.zcamera.vip.subscription.SubscriptionUtil;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 滤镜商店-滤镜详情界面
 */
public class FilterDetailsActivity extends CustomThemeActivity {

    private TextView titleView;       // 標題
    private GifImageView gifView;   //GIF動畫視圖
    private KPNetworkRenderingView renderingView; // 用於顯示圖片
    private LinearLayout tapHintLayout; // 提示
    private LinearLayout lockLayout; // 鎖
    private TextView statusText; // 解鎖方式文字
    private RelativeLayout unlockedLayout; // 解鎖view container
    private Button actionButton; // 按鈕
    private ProgressBar progressBar; // 進度顯示

    private ImageView shareIcon; // 分享圖標
    private TextView nameView;  // 滤镜名字
    private TextView authorView;  // 作者名字
    private ImageView colorView;  // 背景色

    private ProgressView loadingView; // loading效果
    private RelativeLayout contentLayout; // 内容view容器

    /**
     * Shown before a download when AdSwitch enables the download ad. It receives progress from
     * updateViewProgress and errors from onDownloadFailed, and onDestroy releases it.
     */
    private FilterAdDialog downloadHelper; // 下載對話框
    private AlertDialog gosmsDialog; // GOSMS推廣對話框
    private NativeAd nativeAd; // FBnative廣告
    private InterstitialAd interstitialAd; // admob全屏廣告
    /**
     * Module data of the last SDK ad result. It is paired with sdkAdWrapper, and click and show
     * statistics are only reported when both are non-null.
     */
    private BaseModuleDataItemBean adModuleItem;
    private SdkAdSourceAdWrapper sdkAdWrapper; // SDK广告条目封装类对象
    private AdInfoBean offlineAdInfo; // 離線廣告
    private AlertDialog nativeAdDialog; // FB native廣告對話框
    private AlertDialog offlineAdDialog; // 離線廣告對話框
    /**
     * Set by showAdIfReady so that the once-a-second AdTimer ticks show at most one ad per
     * request; requestAd clears it again.
     */
    private boolean adDisplayed = false; // 廣告是否已展示
    /**
     * Set by adLoadListener only when a usable ad object or offline entry arrives. AdTimer ticks
     * try to show an ad only while it is true. If it is still false when the timer ends, the
     * fallback dialog from showGosmsDialog appears instead.
     */
    private boolean adLoaded = false; // 是否已加載成功

    private AdRetryTimer retryTimer;
    private AdTimer adTimer; // 廣告定時器
    private DownloadManager downloadManager;
    private Context appContext;

    private ShuffleView balloonView; // 氣球頁
    public static final int DETAILS_DOWNLOADING_REQ = 1001;

    private PurchaseDialog videoAdHelper;
    private ContentInfo contentInfo;
    /**
     * Registered with PurchaseDialog's static listener list in onCreate and removed in onDestroy.
     * A success is handled on the UI thread and only unlocks when it names this screen's package.
     */
    private PurchaseDialog.ResultListener videoAdListener = new PurchaseDialog.ResultListener() {
        @Override
        public void onSuccess(Object object) {
            final Object item = object;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (item != null && item instanceof ContentInfo) {
                        // A result for a different package is ignored, so another item's purchase
                        // cannot unlock this one.
                        if (((ContentInfo) item).getPackageName().equals(contentInfo.getPackageName())) {
                            contentInfo.setUnlocked(true);
                            onUnlocked();
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(Object object) {
        }
    };
    /**
     * Option 0 opens the subscription dialog, created once on first use. Option 1 with a
     * ContentInfo argument starts a purchase through a PurchaseHelper, also created once. Any
     * other option value does nothing.
     */
    private PurchaseDialog.OptionListener videoClickListener = new PurchaseDialog.OptionListener() {
        @Override
        public void onOptionSelected(int which, Object object) {
            if (0 == which) {
                if (null == subscriptionDialog) {
                    subscriptionDialog = new SVipDialog(FilterDetailsActivity.this);
                }
                subscriptionDialog.showSubscription(10);
            } else if (1 == which && object instanceof ContentInfo) {
                if (null == pipHelper) {
                    pipHelper = new PurchaseHelper(FilterDetailsActivity.this);
                }
                // Purchases the screen's own contentInfo rather than the object passed in.
                // unlockListener, registered with PurchaseHelper in onCreate, reacts to purchase
                // results.
                pipHelper.purchase(contentInfo);
            }
        }
    };
    private SVipDialog subscriptionDialog;
    /**
     * Read from the intent; when true, showAdOrStart also reports the chosen item through
     * ActivityUtil.notifyResult.
     */
    private boolean fromWecloud;
    /**
     * True when the ContentInfo arrived in the intent, false when it was fetched by map id;
     * reportExit reopens the store only in the false case.
     */
    private boolean fromDirectInfo;
    /**
     * Receives the result of requestAd from AdManager. It stores the first usable ad in nativeAd,
     * interstitialAd or offlineAdInfo and sets adLoaded, so the next AdTimer tick can display it.
     */
    private AdSdkManager.ILoadAdvertDataListener adLoadListener = new AdSdkManager.ILoadAdvertDataListener() {

        @Override
        public void onAdImageFinish(AdModuleInfoBean adBean) {

        }

        @Override
        public void onAdInfoFinish(boolean result, AdModuleInfoBean adBean) {
            if (adBean != null) {
                // Type 2 results carry SDK ad objects; every other type is read as a list of
                // offline ad entries.
                if (adBean.getAdType() == 2) {
                    //回调回来的广告信息,统计点击展示时用这个
                    SdkAdSourceAdInfoBean sdkAds = adBean.getSdkAdSourceAdInfoBean();
                    adModuleItem = adBean.getModuleDataItemBean();
                    if (sdkAds != null && sdkAds.getAdViewList() != null && !sdkAds.getAdViewList().isEmpty()) {
                        List<SdkAdSourceAdWrapper> adsResponse = sdkAds.getAdViewList();
                        // Only the first wrapper is kept; it is needed later for the click and
                        // show statistics calls.
                        sdkAdWrapper = adsResponse.get(0);
                        // 解析广告数据
                        Object object = sdkAdWrapper.getAdObject();
                        // An ad object of any other class leaves adLoaded false, so the AdTimer
                        // eventually falls back to the showGosmsDialog fallback.
                        if (object instanceof NativeAd) {
                            //这里处理FB广告
                            if (DebugLog.isEnabled()) {
                                DebugLog.d("FilterDetailsActivity", "滤镜商店视频广告位FB广告加载成功");
                            }
                            adLoaded = true;
                            nativeAd = (NativeAd) object;
                        } else if (object instanceof InterstitialAd) {
                            //这里处理Admob全屏广告
                            if (DebugLog.isEnabled()) {
                                DebugLog.d("FilterDetailsActivity", "滤镜商店视频广告位Admob全屏广告加载成功" + ((InterstitialAd) object).getAdUnitId());
                            }
                            adLoaded = true;
                            interstitialAd = (InterstitialAd) object;
                        }

                    }
                } else {
                    //这里处理离线广告
                    if (DebugLog.isEnabled()) {
                        DebugLog.d("FilterDetailsActivity", "滤镜商店视频广告位离线广告加载成功");
                    }
                    // An offline entry is accepted only when the first item exists and has an
                    // icon; otherwise adLoaded stays false.
                    if (adBean.getAdInfoList() != null && adBean.getAdInfoList().size() > 0 && adBean.getAdInfoList().get(0) != null) {
                        if (((AdInfoBean) adBean.getAdInfoList().get(0)).getIcon() != null) {
                            adLoaded = true;
                            offlineAdInfo = (AdInfoBean) adBean.getAdInfoList().get(0);
                        }

                    }
                }
            }
        }

        @Override
        public void onAdFail(int code) {


        }

        @Override
        public void onAdClicked(Object adBean) {
            if (DebugLog.isEnabled()) {
                DebugLog.d("FilterDetailsActivity", "试试手气Native广告位SDK广告onAdClicked()");
            }
            // After reporting the click, the native dialog is closed. Its OnDismissListener then
            // calls onUnlocked, so clicking the ad also unlocks the item. Any exception here is
            // swallowed.
            try {
                //收集点击
                if (sdkAdWrapper != null && adModuleItem != null) {
                    AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleItem, sdkAdWrapper, AdConstants.DETAIL_AD_CLICK_POSITION);
                }
                if (!isFinishing() && nativeAdDialog != null && nativeAdDialog.isShowing()) {
                    nativeAdDialog.dismiss();
                }

            } catch (Exception e) {
            }

        }

        @Override
        public void onAdClosed(Object adBean) {

        }

        @Override
        public void onAdShowed(Object adBean) {

        }
    };
    /**
     * Written on the background thread of ShareImageTask, holding the composed share picture.
     */
    private Bitmap shareBitmap;// 分享图片
    private ShareHelper shareHelper;

    /**
     * Cleared in onResume; AdRetryTimer starts a new ad round only while it is false.
     */
    private boolean skipRetry;

    /**
     * Set in onDestroy so that late AdTimer ticks, the timer's finish and the share task's
     * completion do not show or dismiss dialogs on a destroyed screen.
     */
    private boolean destroyed = false;
    /**
     * Starts true and is cleared by updateDownloadState whenever the lock panel is shown;
     * showShareDialog picks its title from it.
     */
    private boolean showUnlockHint = true; // 显示解锁提示
    private boolean sharingInProgress = false; // 标记是否分享中

    /**
     * True between unlockFilter and the end of onUnlocked. While it is set, startDownload skips
     * showAdOrStart, so unlocking a detail-URL or not-yet-downloaded map-id item does not
     * immediately finish the screen.
     */
    private boolean unlockInProgress = false; // 标记解锁中

    /**
     * Chooses how bindContent fetches the preview. It comes from the intent extra when ContentInfo
     * was passed directly (-1 if absent), and is forced to TYPE_DETAIL_URL when loading by map id.
     */
    int resType;
    /**
     * Used to format and re-parse the current time for pauseTime and resumeTime. The round trip
     * drops milliseconds: 12:00:05.870 becomes 12:00:05.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private FilterManager gifLoader;
    /**
     * Added to DownloadManager by updateDownloadState and startDownload, and removed in onStop.
     * Its key is the class's canonical name, the same string onDestroy passes to
     * removeListenerByTag.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {

        @Override
        public String getPackageName() {
            String targetId = null;
            if (null != contentInfo) {
                targetId = contentInfo.getPackageName();
            }

            return targetId;
        }

        // Progress events for other package ids are dropped so another item's download cannot move
        // this screen's button.
        @Override
        public void onProgress(String targetId, int progress) {
            // 如果不是本页滤镜，则不更新UI
            String packageName = null;
            if (null != contentInfo) {
                packageName = contentInfo.getPackageName();
            }
            if (null == packageName || !packageName.equals(targetId)) {
                return;
            }

            updateViewProgress(progress);

        }

        // Failure handling touches views, so it is posted to the UI thread.
        @Override
        public void onFailed(String target_id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FilterDetailsActivity.this.onDownloadFailed();
                }
            });

        }

        @Override
        public String getListenerKey() {

            return FilterDetailsActivity.class.getCanonicalName();
        }
    };

    /**
     * Receives the reply of HttpUtil.requestLocalFilterDetail started in onCreate. An arg1 of 1
     * carries the ContentInfo in obj: the spinner is hidden and the content bound. Any other arg1
     * closes the screen.
     */
    private Handler ai = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                loadingView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loadingView.stop();
                contentInfo = (ContentInfo) msg.obj;
                bindContent();
            } else {
                finish();
            }

        }
    };
    /**
     * Static PurchaseHelper listener; only a successful result whose package matches this screen's
     * item unlocks it and starts the download.
     */
    private PurchaseHelper.PurchaseListener unlockListener = new PurchaseHelper.PurchaseListener() {
        @Override
        public void onPurchaseResult(boolean success, ContentInfo info) {
            if (success && info != null && info.getPackageName().equals(contentInfo.getPackageName())) {
                contentInfo.setUnlocked(true);
                onUnlocked();

            }
        }

    };

    private android.support.v7.app.AlertDialog fbShareDialog;
    /**
     * URL or path of the preview currently shown. While it is empty, onShareClicked does nothing.
     * It is also the key used to look up the rendering view's cached bitmap file.
     */
    private String currentImagePath = "";
    private FacebookShareHelper facebookHelper;
    private CallbackManager callbackManager;

    private PurchaseHelper pipHelper;

    /**
     * Creates the helpers, registers the two static listeners that onDestroy removes, and binds
     * the views. It then takes one of three start paths from the intent: a ContentInfo extra, a
     * map id extra, or neither (error and exit).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised before FacebookShareHelper and its CallbackManager are created below.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.d1);
        appContext = this;

        downloadManager = DownloadManager.getInstance();


        downloadHelper = new FilterAdDialog(this);
        facebookHelper = new FacebookShareHelper(this);
        callbackManager = facebookHelper.getCallbackManager();
        shareHelper = new ShareHelper(this);
        // Both registrations are static and must stay paired with the removals in onDestroy, or
        // the listeners would keep this activity reachable after it is gone.
        PurchaseHelper.addListener(unlockListener);
        PurchaseDialog.addResultListener(videoAdListener);
        titleView = (TextView) findViewById(R.id.sn);
        gifView = (GifImageView) findViewById(R.id.ry);
        renderingView = (KPNetworkRenderingView) findViewById(R.id.rx);
        tapHintLayout = (LinearLayout) findViewById(R.id.s3);
        lockLayout = (LinearLayout) findViewById(R.id.rv);
        statusText = (TextView) findViewById(R.id.rw);
        unlockedLayout = (RelativeLayout) findViewById(R.id.s0);
        actionButton = (Button) findViewById(R.id.s2);
        progressBar = (ProgressBar) findViewById(R.id.s1);
        actionButton.setTextSize(21);

        shareIcon = (ImageView) findViewById(R.id.rt);
        nameView = (TextView) findViewById(R.id.rs);
        authorView = (TextView) findViewById(R.id.ru);
        colorView = (ImageView) findViewById(R.id.rr);
        loadingView = (ProgressView) findViewById(R.id.rn);
        contentLayout = (RelativeLayout) findViewById(R.id.ro);
        // Touching the preview resets the share helper. Returning false lets the touch still reach
        // the rendering view, for example for its tap animation.
        findViewById(R.id.rx).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                sharingInProgress = false;
                shareHelper.resetShare();
                return false;
            }
        });
        findViewById(R.id.rz)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The back arrow finishes with the shared-element transition, then
                        // reportExit may reopen the store.
                        ActivityCompat.finishAfterTransition(FilterDetailsActivity.this);
                        reportExit();
                    }

                });
        setupLockClick();
        shareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });

        Intent intent = getIntent();
        contentInfo = (ContentInfo) intent
                .getSerializableExtra("extra_contentInfoBO");
        String map_id = intent
                .getStringExtra("extra_map_id");
        fromWecloud = intent.getBooleanExtra("extra_is_wecloud_enter", false);
        if (contentInfo != null) {
            // good, we have it, show it
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Shows the drawable cached by the list screen at once. The static slot is cleared so
            // the next detail screen does not reuse it and the drawable is not held after this
            // point.
            renderingView.setImageDrawable(ClickImageCache.cachedImage);
            ClickImageCache.cachedImage = null;
            fromDirectInfo = true;
            // With -1, a non-GIF filter falls into showErrorAndExit in bindContent, and a PIP item
            // loads no preview.
            resType = intent.getIntExtra("extra_res_type", -1);
            bindContent();

        } else {
            // check from mapid, might from other activity
            if (!TextUtils.isEmpty(map_id) && !"null".equals(map_id)) {
                boolean isPip = intent.getBooleanExtra("extra_type_is_pip", false);
                fromDirectInfo = false;
                resType = FilterItem.TYPE_DETAIL_URL;
                loadingView.start();
                loadingView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                renderingView.setImageDrawable(null);
                // Runs asynchronously; the reply arrives in handler ai, which binds the content or
                // finishes.
                HttpUtil.requestLocalFilterDetail(this, ai, Integer.parseInt(map_id), isPip);
            } else {
                // show the error and exit
                showErrorAndExit();
            }

        }
    }

    /**
     * Fills the views from contentInfo and refreshes its unlock flag from ExtraManager. It chooses
     * the preview source by PIP flag, GIF suffix and resType, wires the action button, and finally
     * sets the lock and download panels through updateDownloadState.
     */
    private void bindContent() {
        if (contentInfo == null) {
            showErrorAndExit();
            return;
        } else {
            setupTapHint();
            // The flag is only raised here from ExtraManager's record, never lowered, so an unlock
            // carried in the intent is kept.
            if (!contentInfo.isUnlocked()) {
                if (contentInfo.isPip()) {
                    if (ExtraManager.getInstance().isPipUnlocked(contentInfo.getPackageName())) {
                        contentInfo.setUnlocked(true);
                    }

                } else {
                    if (ExtraManager.getInstance().isFilterUnlocked(contentInfo.getPackageName())) {
                        contentInfo.setUnlocked(true);

                    }
                }


            }
            if (DebugLog.isEnabled()) {
                DebugLog.i(getClass().getName(), contentInfo.toString());
            }
            nameView.setText(contentInfo.getName());

            // With an author, the resource text is appended after the name. Without one, the same
            // resource is shown alone with every "/" removed.
            if (TextUtils.isEmpty(contentInfo.getAuthor())) {
                authorView.setText(getResources().getString(R.string.w9).replace("/", ""));
            } else {
                authorView.setText(contentInfo.getAuthor() + getResources().getString(R.string.w9));
            }

            if (TextUtils.isEmpty(contentInfo.getBackgroundColor())) {
                colorView.setBackgroundColor(appContext.getResources().getColor(R.color.filter_store_default_color));
            } else {
                // The stored colour must be a string Color.parseColor accepts, such as "#RRGGBB"
                // or "#AARRGGBB"; otherwise it throws IllegalArgumentException.
                colorView.setBackgroundColor(Color.parseColor(contentInfo.getBackgroundColor()));
            }

            // Unlock type 3 without payment gets its own status text. The same condition routes
            // lock clicks to the video dialog and stops onResume from unlocking.
            if (contentInfo.getUnlockType() == 3 && !PaymentUtil.isPaid()) {
                statusText.setText(getResources().getString(R.string.pd));
            } else {
                statusText.setText(getResources().getString(R.string.gl));
            }

            // A PIP item never uses the colour or GIF views. For TYPE_MAP_ID its image list is
            // requested and returned in handler ah; for TYPE_DETAIL_URL the whole imagePath is the
            // image URL.
            if (contentInfo.isPip()) {
                colorView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                renderingView.setVisibility(View.VISIBLE);
                if (resType == FilterItem.TYPE_MAP_ID) {
                    int mapId = contentInfo.getMapId();
                    HttpUtil.requestLocalFilterByMapId(appContext, ah, mapId);
                } else if (resType == FilterItem.TYPE_DETAIL_URL) {
                    String imagePath = contentInfo.getImagePath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        currentImagePath = imagePath;
                        loadImage("", imagePath);
                    }

                }
            } else {
                colorView.setVisibility(View.VISIBLE);
                // imagePath has the form "background##image". For example, "bg.jpg##anim.gif"
                // splits into two parts with a .gif second part and goes to the GIF view.
                // "bg.jpg##pic.jpg" or a single URL goes to the rendering view.
                String[] urls = contentInfo.getImagePath().split("##");
                if (urls.length == 2 && urls[1].endsWith(".gif")) {
                    gifView.setVisibility(View.VISIBLE);
                    renderingView.setVisibility(View.GONE);
                    setupGifView();
                } else {
                    gifView.setVisibility(View.GONE);
                    renderingView.setVisibility(View.VISIBLE);
                    if (resType == FilterItem.TYPE_MAP_ID) {
                        int mapId = contentInfo.getMapId();
                        HttpUtil.requestLocalFilterByMapId(appContext, ah, mapId);
                    } else if (resType == FilterItem.TYPE_DETAIL_URL) {
                        String imagePath = contentInfo.getImagePath();
                        // Only a two-part path is loaded here; a single URL leaves the rendering
                        // view empty, while the share path still defaults to "".
                        if (!TextUtils.isEmpty(imagePath) && imagePath.split("##").length == 2) {
                            String[] bitmapUrl = imagePath.split("##");
                            currentImagePath = bitmapUrl[1];
                            loadImage(imagePath.split("##")[0], imagePath.split("##")[1]);
                        }

                    } else {
                        showErrorAndExit();
                    }

                }
            }

            // Each click hands the decision to startDownload, which may start a download, mark the
            // item as present, or return it to the caller.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            updateDownloadState();
        }
    }

    /**
     * The hint is never shown for PIP items. For filters it is hidden once the preference is set,
     * which happens on the first tap. That tap also starts the rendering view's animator unless
     * the preview is a GIF.
     */
    private void setupTapHint() {
        if (contentInfo.isPip()) {
            tapHintLayout.setVisibility(View.GONE);
        } else {
            if (ConfigPrefs.getBoolean("pref_filter_details_tap_effect")) {
                tapHintLayout.setVisibility(View.GONE);
            }

            tapHintLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String[] urls = contentInfo.getImagePath().split("##");
                    if (urls.length != 2 || !urls[1].endsWith(".gif")) {
                        renderingView.startAnimator();
                    }
                    tapHintLayout.setVisibility(View.GONE);
                    ConfigPrefs.putBoolean("pref_filter_details_tap_effect", true);
                }
            });
        }
    }

    /**
     * Unlock type 3 without payment opens the video or purchase dialog, but not while the balloon
     * view is showing. Every other lock click behaves like the share icon, whose share flow can
     * unlock the item.
     */
    private void setupLockClick() {
        lockLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (contentInfo.getUnlockType() == 3 && !PaymentUtil.isPaid()) {
                    if (balloonView == null || !balloonView.isShowing()) {
                        ProStatistics.logEvent("fstore_click_video");
                        if (null == videoAdHelper) {
                            videoAdHelper = new PurchaseDialog(FilterDetailsActivity.this);
                            videoAdHelper.setSelectListener(videoClickListener);
                        }
                        videoAdHelper.show3(contentInfo);
                    }
                } else {
                    onShareClicked();
                }
            }
        });
    }

    /**
     * 加载gif图片
     */
    private void setupGifView() {
        // Loads the GIF from the second URL part and makes it the share image. Pressing down sets
        // the tag to the first part and plays it. Because onTouch returns false, the click on
        // release still fires and loads the second part again. The view's tag is always set to the
        // URL before each load call.
        try {
            final String[] urls = contentInfo.getImagePath().split("##");
            if (urls.length == 2 && urls[1].endsWith(".gif")) {
                gifLoader = FilterManager.getInstance();
                String url = urls[1];
                gifView.setTag(url);
                gifLoader.loadGif(url, gifView);
                currentImagePath = url;
                gifView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifView.setTag(urls[1]);
                        gifLoader.loadGif(urls[1], gifView);
                    }

                });

                gifView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                gifView.setTag(urls[0]);
                                gifLoader.playGif(urls[0], gifView);
                                break;
                            }
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            // A malformed image path or a loader error is only printed; the GIF view keeps
            // whatever it showed.
            e.printStackTrace();
        }
    }

    /**开启氣球動畫*/
    public void startBalloonAnimation() {
        if (balloonView == null) {
            balloonView = new ShuffleView(this);
            balloonView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            balloonView.attatchActivity(this);
            balloonView.start();
            adTimer = new AdTimer(20000L, 1000L);
            adTimer.start();
            requestAd();
        }
    }

    /**釋放氣球資源*/
    private void releaseAnimators() {
        // The balloon teardown is posted to the view's own queue, but both timers are cancelled at
        // once. Called from showAdIfReady, AdTimer.onFinish and onDestroy; any exception is only
        // printed.
        try {
            if (balloonView != null) {
                balloonView.post(new Runnable() {
                    public void run() {
                        if (balloonView != null) {
                            balloonView.setVisibility(View.GONE);
                            balloonView.stop();
                            balloonView.deattach(FilterDetailsActivity.this);
                        }
                        balloonView = null;

                    }
                });
            }

            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
            }

            if (adTimer != null) {
                adTimer.cancel();
                adTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries ads in fixed priority: a loaded native ad, then a loaded interstitial, then an offline
     * entry. adDisplayed makes repeated timer ticks show just one. The native and offline dialogs
     * unlock when dismissed, while the interstitial path unlocks right after calling show().
     */
    private void showAdIfReady() {
        if (isFinishing() || adDisplayed) {
            return;
        }
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            adDisplayed = true;
            // Created once and reused. Its layout is set on the window after show(), because an
            // AlertDialog builds its own content when it is first shown and would replace a layout
            // set earlier.
            if (nativeAdDialog == null) {
                nativeAdDialog = new AlertDialog.Builder(this, R.style.AdDialog)
                        .create();
                nativeAdDialog.setCancelable(true);
                nativeAdDialog.setCanceledOnTouchOutside(false);
                nativeAdDialog.show();
                Window window = nativeAdDialog.getWindow();
                window.setContentView(R.layout.d0);
                WindowManager.LayoutParams params = window.getAttributes();
                // The dialog is 90% of the screen width: a 1080 px screen gives int(0.9 × 1080) =
                // 972 px, with height wrapping the content.
                params.width = (int) (0.9f * ImageUtils.screenWidth);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);

                // Fires for a user cancel and also for the dismiss done in onAdClicked, so both
                // paths unlock the item.
                nativeAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 在隐藏后解锁
                        onUnlocked();
                    }
                });
                fillNativeAdView(window);
            } else {
                // A reused dialog keeps its dismiss listener; only the ad views are refilled from
                // the current nativeAd.
                nativeAdDialog.show();
                fillNativeAdView(nativeAdDialog.getWindow());
            }
            releaseAnimators();
            //收集展示
            if (sdkAdWrapper != null && adModuleItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem, sdkAdWrapper, AdConstants.DETAIL_AD_POSITION);
            }
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            adDisplayed = true;
            interstitialAd.show();
            releaseAnimators();
            // Unlocks immediately instead of waiting for the interstitial to close, since no close
            // hook is attached here.
            onUnlocked();
            if (sdkAdWrapper != null && adModuleItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem, sdkAdWrapper, AdConstants.DETAIL_AD_POSITION);
            }

        } else if (offlineAdInfo != null) {
            adDisplayed = true;
            if (offlineAdDialog == null) {
                offlineAdDialog = new AlertDialog.Builder(this, R.style.AdDialog)
                        .create();
                offlineAdDialog.setCancelable(true);
                offlineAdDialog.setCanceledOnTouchOutside(false);
                offlineAdDialog.show();
                Window window = offlineAdDialog.getWindow();
                window.setContentView(R.layout.fk);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (0.9f * ImageUtils.screenWidth);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);


                offlineAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 在隐藏后解锁
                        onUnlocked();
                    }
                });
                fillOfflineAdView(window);
            } else {
                offlineAdDialog.show();
                fillOfflineAdView(offlineAdDialog.getWindow());
            }
            releaseAnimators();
            AdSdkApi.showAdvert(CameraApp.getApplication(), offlineAdInfo,
                    AdConstants.DETAIL_AD_POSITION, "");
        }
    }

    /**
     * Copies the native ad's icon, title, body, media and call-to-action into the dialog. A
     * missing icon gives a null URL. The container R.id.pu is registered with the NativeAd so the
     * ad library handles clicks on it.
     */
    private void fillNativeAdView(Window window) {
        KPNetworkImageView icon = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView titleView = (TextView) window.findViewById(R.id.ad_title);
        TextView contextView = (TextView) window.findViewById(R.id.ad_context);
        MediaView cormImg = (MediaView) window.findViewById(R.id.ad_cormImage);
        Button downLoad = (Button) window.findViewById(R.id.ad_download);
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        icon.setImageUrl(adIcon != null ? adIcon.getUrl() : null);
        titleView.setText(nativeAd.getAdTitle());
        contextView.setText(nativeAd.getAdBody());
        cormImg.setNativeAd(nativeAd);
        downLoad.setText(nativeAd.getAdCallToAction());
        // 注册 ad 到某个 view.
        nativeAd.registerViewForInteraction(window.findViewById(R.id.pu));
    }

    /**
     * Fills the offline ad dialog. The default banner is set before the URL so a placeholder shows
     * while the banner loads.
     */
    private void fillOfflineAdView(Window window) {
        KPNetworkImageView icon = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView titleView = (TextView) window.findViewById(R.id.ad_title);
        TextView contextView = (TextView) window.findViewById(R.id.ad_context);
        KPNetworkImageView bannerImg = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
        TextView downCount = (TextView) window.findViewById(R.id.ad_download_count);
        Button downLoad = (Button) window.findViewById(R.id.ad_download);
        icon.setImageUrl(offlineAdInfo.getIcon());
        titleView.setText(offlineAdInfo.getName());
        contextView.setText(offlineAdInfo.getRemdMsg());
        bannerImg.setDefaultImageResId(R.drawable.filter_store_details_default);
        bannerImg.setImageUrl(offlineAdInfo.getBanner());
        downCount.setText(offlineAdInfo.getDownloadCountStr());
        downLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is reported only while an offline entry is still held.
                if (offlineAdInfo != null) {
                    AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(),
                            offlineAdInfo, AdConstants.DETAIL_AD_POSITION, null, false);
                }
            }
        });
    }

    /**
     * Fallback dialog shown when the AdTimer ends without any loaded ad. It reuses the offline ad
     * layout and unlocks the item when dismissed. It is created once and refilled on later calls,
     * and exceptions are only printed.
     */
    private void showGosmsDialog() {
        try {
            if (gosmsDialog == null) {
                gosmsDialog = new AlertDialog.Builder(this, R.style.AdDialog)
                        .create();
                gosmsDialog.setCancelable(true);
                gosmsDialog.setCanceledOnTouchOutside(false);
                gosmsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onUnlocked();
                    }
                });
                gosmsDialog.show();
                Window window = gosmsDialog.getWindow();
                window.setContentView(R.layout.fk);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = (int) (0.9f * ImageUtils.screenWidth);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);

                fillGosmsView(window);

            } else {
                gosmsDialog.show();
                fillGosmsView(gosmsDialog.getWindow());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***显示GOSMS推广****/
    private void fillGosmsView(Window window) {
        KPNetworkImageView icon = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView titleView = (TextView) window.findViewById(R.id.ad_title);
        TextView contextView = (TextView) window.findViewById(R.id.ad_context);
        KPNetworkImageView bannerImg = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
        Button downLoad = (Button) window.findViewById(R.id.ad_download);
        ImageView maskImageView = (ImageView) window.findViewById(R.id.ad_mask);
        maskImageView.setVisibility(View.GONE);
        icon.setImageResource(R.drawable.home_page_icon_gosms);
        titleView.setText(R.string.f3);
        contextView.setText(R.string.f2);
        bannerImg.setImageResource(R.drawable.gosms_down_logo);
        downLoad.setText(R.string.f1);
        downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketLauncher.openMarket(FilterDetailsActivity.this,
                        "market://details?id=com.jb.gosms&referrer=utm_source%3Dcom.jb.zcamera_unlockfilterHyperlink%26utm_campaign%3Dtraffic", false);
                ProStatistics.logEvent("cus_d_filter_d_gosms");
            }
        });
    }

    /*发起广告请求**/
    private void requestAd() {
        interstitialAd = null;
        nativeAd = null;
        adDisplayed = false;
        adLoaded = false;
        AdRequest request = new AdRequest(adLoadListener);
        AdManager.getInstance().loadAd(request);
    }

    /**
     * Does nothing until a preview path is known. With the Facebook app installed it starts a
     * login, whose result returns in onActivityResult; otherwise it shares locally.
     */
    private void onShareClicked() {
        sharingInProgress = false;
        if (!TextUtils.isEmpty(currentImagePath)) {
            if (ShareImageTools.isFacebookInstalled(appContext)) {
                ProStatistics.logEvent("facebook_sdk_share_filter");
                initFacebookShare();
            } else {
                shareLocally();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Unlocks after a local share. ShareFinishCallback stores pauseTime, and if the screen resumes
     * at least 3 seconds later, onUnlocked runs. Unlock type 3 without payment returns before
     * pauseTime is read, so it is never unlocked this way. Exceptions, including those while
     * contentInfo is not yet loaded, are caught and printed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        skipRetry = false;
        try {
            if (contentInfo.getUnlockType() == 3
                    && !PaymentUtil.isPaid()) {
                return;
            }
            // The difference counts whole seconds after truncation. 12:00:02.9 to 12:00:05.1 gives
            // 5 − 2 = 3 and unlocks, although only 2.2 s passed.
            resumeTime = sDateFormat.parse(sDateFormat.format(new Date()));
            if (resumeTime != null && pauseTime != null) {
                long deltaTime = (resumeTime.getTime() - pauseTime.getTime())
                        / 1000;
                // Cleared before the check, so a resume under 3 seconds still consumes the
                // timestamp and one finished share can unlock at most once.
                pauseTime = null;
                if (3 <= deltaTime) {
                    onUnlocked();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes both static listeners, stops the balloon and timers, releases the download dialog,
     * closes the subscription dialog, and removes any download listener under this class's key.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PurchaseHelper.removeListener(unlockListener);
        PurchaseDialog.removeResultListener(videoAdListener);
        destroyed = true;
        releaseAnimators();
        if (downloadHelper != null) {
            downloadHelper.destroy();
        }
        if (subscriptionDialog != null) {
            subscriptionDialog.dismiss();
        }
        DownloadManager.getInstance().removeListenerByTag(getClass().getCanonicalName());
    }

    /**
     * Broadcasts the given action with this item's package name as the "packageName" extra.
     */
    public void sendUnlockBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("packageName", contentInfo.getPackageName());
        sendBroadcast(intent);
    }

    /**更新下載狀態*/
    private void updateDownloadState() {
        FilterItem item = null;
        if (contentInfo.isPip()) {
            item = PipStore.getInstance().getItem(
                    contentInfo.getPackageName());
        } else {
            item = FilterStore.getInstance().getItem(
                    contentInfo.getPackageName());
        }
        if (item != null) {
            if (FilterItem.TYPE_DETAIL_URL == item.getType()) {
                updateViewProgress(100);
            } else if (item.getStatus() == FilterItem.STATUS_DOWNLOADED) {
                updateViewProgress(100);
            } else if (item.getStatus() == FilterItem.STATUS_FAILED) {
                updateViewProgress(-1);
            }
            lockLayout.setVisibility(View.GONE);
            unlockedLayout.setVisibility(View.VISIBLE);
        } else {
            // State 1 is drawn like a failure, with the retry text that onDownloadFailed also
            // uses. Any other state shows the stored progress and subscribes for updates.
            if (downloadManager.getState(contentInfo.getPackageName()) == 1) {
                updateViewProgress(-1);
            } else {
                updateViewProgress(downloadManager.getProgress(contentInfo.getPackageName()));
                DownloadManager.getInstance().addListener(downloadListener);
            }
            if (contentInfo.isPip()) {
                // A PIP item stays locked only for non-VIP users when its lock flag is 1 and it
                // has not been unlocked.
                if (!SubscriptionUtil.isVip() && contentInfo.getLockFlag() == 1) {
                    if (!contentInfo.isUnlocked()) {
                        showUnlockHint = false;
                        lockLayout.setVisibility(View.VISIBLE);
                        unlockedLayout.setVisibility(View.GONE);
                    } else {
                        lockLayout.setVisibility(View.GONE);
                        unlockedLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    lockLayout.setVisibility(View.GONE);
                    unlockedLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Any of these conditions opens a filter; a lock flag other than 1 means the
                // filter is free for everyone.
                if (CameraFeatures.isProVersion()
                        || CameraFeatures.isPremiumUnlocked()
                        || SubscriptionUtil.isVip()
                        || CameraFeatures.isFilterPackUnlocked()
                        || contentInfo.getLockFlag() != 1) {
                    lockLayout.setVisibility(View.GONE);
                    unlockedLayout.setVisibility(View.VISIBLE);
                } else if (!contentInfo.isUnlocked()) {// 未解锁
                    showUnlockHint = false;
                    lockLayout.setVisibility(View.VISIBLE);
                    unlockedLayout.setVisibility(View.GONE);
                } else {// 已解锁
                    lockLayout.setVisibility(View.GONE);
                    unlockedLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Back while not sharing finishes the screen and consumes the key by returning false without
     * calling super. While a share is active it only clears the flag and lets the default handling
     * run.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!shareHelper.isSharing()) {
                ActivityCompat.finishAfterTransition(FilterDetailsActivity.this);
                reportExit();
                return false;
            } else {
                sharingInProgress = false;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**非从列表直接进入时返回商店*/
    private void reportExit() {
        if (!fromDirectInfo) {
            if (contentInfo != null && contentInfo.isPip()) {
                StoreNavigator.openStore(this, 4);
            } else {
                StoreNavigator.openStore(this, 1);
            }
        }
    }


    /**
     * 本地分享：获取圖片路徑,生成分享图后分享
     */
    private void shareLocally() {
        try {
            ProStatistics.logEvent("fstore_share_local");
            sharingInProgress = true;
            String picPath = "";
            String imagePath = contentInfo.getImagePath();
            String[] urls = imagePath.split("##");
            if (urls.length == 2 && urls[1].endsWith(".gif")) {
                if (gifView.getDrawable() instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
                    if (gifDrawable != null) {
                        gifDrawable.seekToFrame(0);
                        // The bitmap matches the GIF's intrinsic size in ARGB_8888. A 480×480 GIF
                        // needs 480 × 480 × 4 = 921,600 bytes.
                        Bitmap bitmap = Bitmap.createBitmap(gifDrawable.getIntrinsicWidth(),
                                gifDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        gifDrawable.draw(new Canvas(bitmap));
                        picPath = BitmapFileSaver.save(bitmap);
                    }
                }
            } else {
                picPath = renderingView.getCacheBitmapFileName(currentImagePath);
            }
            new ShareImageTask().execute(new String[]{picPath});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到Instagram
     */
    private void shareToInstagram() {
        String image = renderingView.getCacheBitmapFileName(currentImagePath);
        File photo = new File(image);
        if (photo.exists()) {
            unlockFilter();
            Uri uri = Uri.fromFile(photo);
            ShareImageTools.startInstagramShareActivity(this,
                    "com.instagram.android", "com.instagram.android.activity.ShareHandlerActivity", uri, true);
        }

    }


    /**
     * Sets unlockInProgress before persisting the unlock in the PIP or filter store, then
     * broadcasts it. onUnlocked depends on this ordering.
     */
    private void unlockFilter() {
        unlockInProgress = true;
        if (contentInfo.isPip()) {
            PipStore.getInstance().unlockFilter(contentInfo.getPackageName());
        } else {
            FilterStore.getInstance().unlockFilter(contentInfo.getPackageName());
        }
        sendUnlockBroadcast("com.jb.zcamera.filterstore.unlock");
    }

    /**
     * 初始化Facebook并登录
     */
    private void initFacebookShare() {
        FacebookSdk.sdkInitialize(this);
        facebookHelper.login(this);
    }

    /**
     * Type 1 leads to a Facebook share and type 2 to Instagram. Only type 1 sets a title: the
     * unlock hint text while showUnlockHint is true or for unlock type 3, another text otherwise.
     */
    private void showShareDialog(final int type) {
        try {
            ProStatistics.logEvent("fstore_share_fb_dia");
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            String title = "";
            if (type == 1) {
                if (showUnlockHint) {
                    title = getResources().getString(R.string.fo);
                } else {
                    if (contentInfo.getUnlockType() == 3) {
                        title = getResources().getString(R.string.fo);
                    } else {
                        title = getResources().getString(R.string.fn);
                    }
                }
            }
            View view = getLayoutInflater().inflate(R.layout.d4, null, false);
            TextView titleText = (TextView) view
                    .findViewById(R.id.s5);
            titleText.setText(title);
            builder.setView(view);
            builder.setPositiveButton(R.string.ed, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ProStatistics.logEvent("fstore_share_fb");
                    fbShareDialog.dismiss();
                    if (type == 1) {
                        fbShareDialog.dismiss();
                        shareToFacebook();
                    } else if (type == 2) {
                        shareToInstagram();
                    }

                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fbShareDialog.dismiss();
                }
            });
            fbShareDialog = builder.create();
            fbShareDialog.setCancelable(true);
            fbShareDialog.setCanceledOnTouchOutside(false);
            // Shown before the preview is filled; the views belong to the layout inflated above
            // and set on the builder.
            fbShareDialog.show();
            ImageView imageView = (ImageView) view.findViewById(R.id.s6);
            TextView textView = (TextView) view.findViewById(R.id.s7);

            int padding = (int) getResources().getDimension(R.dimen.e3);
            // The preview is a square of the screen width minus padding on both sides: a 1080 px
            // screen with 24 px padding gives 1080 − 48 = 1032 px.
            int width = ScreenUtils.getScreenWidth() - padding * 2;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            imageView.setLayoutParams(params);


            String desc = getResources().getString(R.string.fj);
            textView.setText(contentInfo.isPip() ? getResources().getString(R.string.fl) : desc);

            String imagePath = contentInfo.getImagePath();
            String[] urls = imagePath.split("##");
            if (urls.length == 2 && urls[1].endsWith(".gif")) {
                if (gifView.getDrawable() instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
                    if (gifDrawable != null) {
                        gifDrawable.seekToFrame(0);
                        Bitmap bitmap = Bitmap.createBitmap(gifDrawable.getIntrinsicWidth(),
                                gifDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        gifDrawable.draw(new Canvas(bitmap));
                        imageView.setImageBitmap(bitmap);
                    }
                }
            } else {
                String showBitmapPath = renderingView.getCacheBitmapFileName(currentImagePath);
                if (!TextUtils.isEmpty(showBitmapPath)) {
                    // Decodes the cached preview file at full size; a missing file leaves the
                    // image view empty.
                    Bitmap showBitmap = BitmapFactory.decodeFile(showBitmapPath);
                    imageView.setImageBitmap(showBitmap);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a link with the preview path and the PIP or filter text. Success unlocks the item
     * unless it is unlock type 3 without payment, and failure falls back to a local share.
     */
    private void shareToFacebook() {
        String desc = getResources().getString(R.string.fj);
        String text = contentInfo.isPip() ? getResources().getString(R.string.fl) : desc;
        facebookHelper.shareLink(currentImagePath, "http://photoapp.example/#fb_filter", text, new FacebookShareCallback() {
            @Override
            public void onShareSuccess() {
                if (contentInfo.getUnlockType() != 3
                        || PaymentUtil.isPaid()) {
                    onUnlocked();
                }
            }

            @Override
            public void onShareFailed() {
                shareLocally();
            }
        });
    }

    /**
     * The subscription dialog gets the first chance to consume the result, and request code 1009
     * goes to the purchase helper. Every other code is passed to the Facebook CallbackManager:
     * RESULT_OK opens the share dialog, anything else shares locally.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != subscriptionDialog && subscriptionDialog.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == 1009) {
            if (null != pipHelper) {
                pipHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                showShareDialog(1);
            } else {
                shareLocally();
            }
        }
    }

    /**
     * Re-checks the panels whenever the screen becomes visible, which also re-adds the download
     * listener removed in onStop. While the item is still being loaded by map id, contentInfo is
     * null and nothing happens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (contentInfo != null) {
            updateDownloadState();
        }
    }

    /**解锁后开始下载*/
    private void onUnlocked() {
        unlockFilter();
        lockLayout.setVisibility(View.GONE);
        unlockedLayout.setVisibility(View.VISIBLE);
        startDownload();
        unlockInProgress = false;
    }

    /**
     * With a stored item: detail-URL items, and map-id items not yet downloaded, are returned to
     * the caller unless an unlock is running. Any other stored item is marked complete and
     * announced as downloaded. Without a stored item: progress of 100 or more returns the item,
     * and anything less starts a download.
     */
    private void startDownload() {
        FilterItem item = null;
        if (contentInfo.isPip()) {
            item = PipStore.getInstance().getItem(
                    contentInfo.getPackageName());
        } else {
            item = FilterStore.getInstance().getItem(
                    contentInfo.getPackageName());
        }
        int progress = downloadManager.getProgress(contentInfo.getPackageName());
        if (item != null) {
            if (FilterItem.TYPE_DETAIL_URL == item.getType()) {
                if (!unlockInProgress) {
                    showAdOrStart(contentInfo.getName(), contentInfo.getPackageName(), contentInfo.isPip());
                }
            } else if (FilterItem.TYPE_MAP_ID == item.getType() && item.getStatus() != FilterItem.STATUS_DOWNLOADED) {
                if (!unlockInProgress) {
                    showAdOrStart(contentInfo.getName(), contentInfo.getPackageName(), contentInfo.isPip());
                }
            } else {
                // When the download ad is on, the dialog appears first and the button jumps to
                // 100% one second later.
                if (AdSwitch.isDownloadAdEnabled()) {
                    downloadHelper.show();
                    actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateViewProgress(100);
                        }
                    }, 1000);
                } else {
                    updateViewProgress(100);
                }
                downloadManager.setProgress(contentInfo.getPackageName(), 100);
                if (contentInfo.isPip()) {
                    PipStore.getInstance().markDownloaded(contentInfo.getPackageName());
                } else {
                    FilterStore.getInstance().markDownloaded(contentInfo.getName());
                }
                DownloadManager.getInstance().notifyDownloaded(this,
                        contentInfo.getPackageName());
            }

        } else {
            if (progress >= 100) {
                showAdOrStart(contentInfo.getName(), contentInfo.getPackageName(), contentInfo.isPip());
            } else {
                contentInfo.setUnlocked(true);
                contentInfo.setProgress(0);
                DownloadManager.getInstance().addListener(downloadListener);
                // The download starts one second after the ad dialog appears, or at once when the
                // download ad is off; the action is logged with the entrance from the intent.
                if (AdSwitch.isDownloadAdEnabled()) {
                    downloadHelper.show();
                    actionButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadManager.getInstance().download(contentInfo,
                                    2);
                        }
                    }, 1000);
                } else {
                    DownloadManager.getInstance().download(contentInfo,
                            2);
                }
                if (contentInfo.isPip()) {
                    ProStatistics.logEntranceEvent("custom_detail_down_pip", getEntranceType());
                } else {
                    ProStatistics.logEntranceEvent("custom_detail_down_filter", getEntranceType());
                }
            }
        }
    }

    /**
     * Shows no ad itself. It returns name, package and a return type (4 for PIP, 0 otherwise) with
     * result code 123, finishes, and also reports through ActivityUtil when opened from the
     * wecloud entrance.
     */
    private void showAdOrStart(String name, String packageName, boolean isPip) {
        Intent data = new Intent();
        data.putExtra("extra_name", name);
        data.putExtra("extra_package_name", packageName);
        data.putExtra("extra_return_type", isPip ? 4 : 0);
        setResult(123, data);
        finish();

        if (fromWecloud) {
            ActivityUtil.notifyResult(this, isPip, packageName, name);
        }
    }

    /**
     * The listener removed here is re-added by onStart through updateDownloadState.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    /***加载滤镜大图*/
    private void loadImage(String backGroundUrl, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            renderingView.setImageUrl(imageUrl, backGroundUrl);
            renderingView.startDownloadAndRender(null);
        }

    }

    /**加载失败的错误处理*/
    private void showErrorAndExit() {
        Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Maps progress to the button. Negative shows the retry text and enables it. 0 shows "0%" and
     * disables it. 1–99 shows "n%" with the progress drawable, for example 45 → "45%", and
     * disables it. 100 or more shows the finished text and enables it. Only the download dialog
     * update is posted to the UI thread.
     */
    public void updateViewProgress(final int progress) {
        String label = "";
        if (progress < 0) {
            label = appContext.getResources().getString(R.string.pb);
            progressBar
                    .setBackgroundResource(R.drawable.filter_store_download_finish);
            actionButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            actionButton.setEnabled(true);
        } else if (progress == 0) {
            label = progress + "%";
            progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            progressBar.setProgress(progress);
            actionButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            actionButton.setEnabled(false);
        } else if (progress >= 0 && progress < 100) {
            label = progress + "%";
            progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            progressBar.setProgress(progress);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
            actionButton.setBackgroundResource(R.drawable.filter_store_btn_selector);
            actionButton.setEnabled(false);
        } else if (progress >= 100) {
            label = appContext.getResources().getString(R.string.gg);
            progressBar.setBackgroundResource(
                    R.drawable.filter_store_download_begin);
            actionButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            actionButton.setEnabled(true);
        }
        actionButton.setText(label);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadHelper.updateProgress(progress);
            }
        });
    }

    /**
     * Re-enables the button with the retry text, shows the error in the download dialog and a
     * toast.
     */
    private void onDownloadFailed() {
        actionButton.setEnabled(true);
        actionButton.setText(R.string.pb);
        actionButton
                .setBackgroundResource(R.drawable.filter_store_download_finish);
        downloadHelper.showError();
        Toast.makeText(this, R.string.f5,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * arg1 value that makes handler ah unlock the item.
     */
    public static final int REFRESH_VIDEO_FINISH_CODE = 1002;
    // 获取滤镜大图的source
    private Handler ah = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 == REFRESH_VIDEO_FINISH_CODE) {
                onUnlocked();
            } else if (msg.arg1 == 1) {
                String[] obj = (String[]) msg.obj;
                if (obj != null && obj.length == 1) {
                    shareIcon.setVisibility(View.VISIBLE);
                    currentImagePath = obj[0];
                    loadImage("", obj[0]);
                } else if (obj != null && obj.length == 2) {
                    if (obj.length == 2 && obj[1].endsWith(".gif")) {
                        gifView.setVisibility(View.VISIBLE);
                        renderingView.setVisibility(View.GONE);
                        // imagePath is rewritten to the "background##image" form so setupGifView,
                        // the tap hint and the share code all detect the GIF.
                        contentInfo.setImagePath(obj[0] + "##" + obj[1]);
                        setupGifView();
                    } else {
                        shareIcon.setVisibility(View.VISIBLE);
                        currentImagePath = obj[1];
                        loadImage(obj[0], obj[1]);
                    }
                } else {
                    shareIcon.setVisibility(View.GONE);
                }
            } else {
                shareIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Returns the "extra_entrance" int as text, "0" when the extra or intent is missing.
     */
    private String getEntranceType() {
        Intent intent = getIntent();
        if (intent != null) {
            return "" + intent.getIntExtra("extra_entrance", 0);
        } else {
            return "0";
        }
    }

    /**
     * A countdown of zero length whose finish starts a fresh 15-second ad round unless skipRetry
     * is set.
     */
    private class AdRetryTimer extends CountdownTimer {

        protected AdRetryTimer() {
            super(0L, 0L);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (!skipRetry) {
                adTimer = new AdTimer(15000L, 1000L);
                adTimer.start();
                requestAd();
            }
        }

    }

    /**
     * Ticks each second and tries showAdIfReady once an ad has loaded and the screen is alive. At
     * the end it cancels itself and clears the field.
     */
    private class AdTimer extends CountdownTimer {

        public AdTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (adLoaded && !destroyed) {
                    showAdIfReady();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {

            // If an ad loaded but was never shown, for example a native ad not yet ready, the end
            // of the timer does nothing more.
            if (!adLoaded) {
                releaseAnimators();
                if (!destroyed) {
                    showGosmsDialog();
                }
            }

            if (adTimer != null) {
                adTimer.cancel();
                adTimer = null;
            }

        }

    }

    /**
     * Composes and shares an image from the file path it is given. A loading dialog is shown
     * first. The background step decodes the file, adds text and logo, and writes it next to the
     * source as "<path>_share.png" (e.g. "/cache/abc" → "/cache/abc_share.png"). The share sheet
     * opens afterwards.
     */
    class ShareImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog == null) {
                View dialogView = getLayoutInflater().inflate(R.layout.h3, null, false);
                loadingDialog = new ProgressDialog(appContext, 1);
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingDialog.setCancelable(true);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;
                loadingDialog.show();
                // The custom view is set after show(), so it replaces the content the progress
                // dialog builds when first shown.
                loadingDialog.setContentView(dialogView, params);
            } else {
                loadingDialog.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String sharePath = params[0];
            try {
                shareBitmap = BitmapFactory.decodeFile(params[0]);
                String desc = appContext.getResources().getString(R.string.fj);
                String text = contentInfo.isPip() ? getResources().getString(R.string.fl) : desc;
                String description = appContext.getResources().getString(R.string.oj);
                String downloadTxt = appContext.getResources().getString(R.string.fi);
                shareBitmap = ShareImageComposer.createShareImageWithDetails(appContext, shareBitmap, text, "", R.drawable.share_logo, description, downloadTxt);
                File file = new File(params[0] + "_share.png");
                OutputStream out = new FileOutputStream(file);
                try {
                    shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                // Only reached when writing succeeded; on any exception the original path is
                // returned, so the plain image is shared instead.
                sharePath = file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sharePath;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Uri uri = Uri.fromFile(new File(result));
                shareHelper.shareImage(renderingView.getRootView(), uri, new ShareFinishCallback());
                // The loading dialog is dismissed only while the screen is alive.
                if (loadingDialog != null && !destroyed) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }


    }

    /**
     * Created on the first share and reused by later ShareImageTask runs.
     */
    ProgressDialog loadingDialog;

    /**
     * Records when the share sheet finished; onResume compares this with the resume time to decide
     * whether to unlock.
     */
    private class ShareFinishCallback implements ShareCallback {
        @Override
        public void onShareFinished() {
            sharingInProgress = false;
            try {
                pauseTime = sDateFormat.parse(sDateFormat.format(new Date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Set by ShareFinishCallback and cleared by the next onResume; it is null when no share is
     * pending.
     */
    private Date pauseTime;
    private Date resumeTime;
}
