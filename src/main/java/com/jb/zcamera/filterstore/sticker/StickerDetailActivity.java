/*
 * Shows the detail page for one sticker pack and drives what the user can do with it: download,
 * unlock, open in the editor or camera, share, and browse recommended packs. The sticker comes
 * from the launching intent, or, when only a map id is given, from an asynchronous store lookup;
 * views and listeners are set up only once a sticker exists. Install, purchase and download
 * callbacks from shared managers all funnel into refreshDownloadState or updateViewProgress, which
 * keep the single download button in step with the sticker's state. Two independent native ad
 * slots are loaded: one is handed to the GIF preview popup, and the other is inserted among the
 * recommendations. onDestroy must undo every listener registration and ad holder created along
 * these paths.
 */
package com.jb.zcamera.filterstore.sticker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.ad.AdConstants;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.AdRequest;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.ad.AdmobViewFactory;
import com.jb.zcamera.ad.wrapper.AdmobContentAdHolder;
import com.jb.zcamera.ad.wrapper.AdmobInstallAdHolder;
import com.jb.zcamera.ad.wrapper.NativeAdWrapper;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.ExtraConfig;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.extra.util.ExtraPayManager;
import com.jb.zcamera.extra.util.LoadCallback;
import com.jb.zcamera.filterstore.FilterAdDialog;
import com.jb.zcamera.filterstore.download.DownloadListener2;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.store.ResourceProvider;
import com.jb.zcamera.filterstore.store.StoreActionHelper;
import com.jb.zcamera.gallery.view.ImagePagerAdapter;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.shareimage.ShareImageItem;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.image.shareimage.ShareToolAdapter;
import com.jb.zcamera.purchase.PurchaseDialog;
import com.jb.zcamera.rate.RateDialogHelper;
import com.jb.zcamera.store.bean.RecommendItem;
import com.jb.zcamera.store.module.StoreNetUtil;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.ZipInstalledNotifyActivity;
import com.jb.zcamera.utils.ActivityUtil;
import com.jb.zcamera.utils.DialogUtil;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.seals.camera360.selfie.beauty.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StickerDetailActivity extends ZipInstalledNotifyActivity implements View.OnClickListener {

    /**
     * Ad view built once the detail ad arrives; it stays null until then and is passed to each GIF
     * popup opened from the grid.
     */
    private View          adView; 
    /**
     * Guards the detail ad's show statistic so it is reported at most once per loadDetailAd call,
     * however many popups are opened.
     */
    private boolean       adStatisticsSent;
    private ImageView     backButton;
    private ViewPager     imagePager;
    private LinearLayout  imageContainer;
    private TextView      infoText;
    private TextView      titleView;
    private ImageView     shareButton;
    private GridView      itemGrid;
    private ThumbnailAdapter gridAdapter;
    private ProgressBar   progressBar;
    private LinearLayout  downloadButton;
    private ImageView     downloadIcon;
    private TextView      downloadText;
    private View          shareOverlay;
    private View          shareLayer;
    private GridView      shareGrid;
    private ShareToolAdapter shareAdapter;
    private AlertDialog   fbShareDialog;
    
    /**
     * Preview views backing the pager; stays null when the sticker has no preview images, and is
     * empty when local resources cannot be resolved.
     */
    private ArrayList<View> imageViews;
    
    private ProgressDialog loadingDialog;
    private StickerItem    sticker;
    /**
     * Store map id from the intent, with -1 meaning absent; used only when no sticker object was
     * passed in.
     */
    private int            mapId;
    private ScrollView     scrollView;
    private View           anchorView;
    /**
     * Set while a GIF popup is open so repeated grid taps cannot stack several popups; cleared by
     * the popup's dismiss listener.
     */
    private boolean        popupShowing = false;
    
    /**
     * Created lazily on the first in-app purchase choice, then reused for onActivityResult routing
     * and released in onDestroy.
     */
    private ExtraPayManager installNotifier;
    /**
     * The four entry flags pick where an installed sticker is opened and how recommended stickers
     * are launched; onCreate makes the intent extras mutually exclusive.
     */
    private boolean        fromMainActivity;
    private boolean        cameraEntrance;
    private boolean        startFromEdit;
    // 是否从滤镜编辑页面进入
    private boolean        fromEditActivity;
    
    private StoreActionHelper storeActionHelper;
    
    /**
     * Shared purchase callback registered with ExtraPayManager; it reacts only to a successful
     * install of this exact package, marking it unlocked and redrawing the button.
     */
    private ExtraPayManager.InstallListener installListener = new ExtraPayManager.InstallListener() {
        @Override
        public void onPurchaseResult(boolean isInstalled, StoreItem item) {
            // The package comparison filters out events for other stickers, because the listener
            // list is static and shared by every open screen.
            if (isInstalled && item != null && item.getPackageName().equals(sticker.getPackageName())) {
                sticker.setUnlocked(true);
                refreshDownloadState();
            }
        }
    };
    
    /**
     * Purchase dialog created on the first tap on a locked paid sticker and reused afterwards;
     * released in onDestroy.
     */
    private PurchaseDialog downloadHelper;
    
    private SVipDialog      subscribeHelper;
    
    private LinearLayout recommendContainer;
    /**
     * Held in a field because the store call receives it only through a WeakReference; without
     * this strong reference the callback could be collected before results arrive.
     */
    private LoadCallback<List<RecommendItem>> storeListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i4);
        
        // The intent flags are read in a fixed order so that later ones win. With both
        // isfrommainactivity and isfromeditactivity set, fromEditActivity ends up true and the
        // other two flags false.
        Intent intent = getIntent();
        cameraEntrance = intent.getBooleanExtra("camera_entrance", false);
        startFromEdit = intent.getBooleanExtra("extra_start_from_edit", false);
        sticker = (StickerItem) intent.getSerializableExtra("extra_data");
        mapId = intent.getIntExtra("extra_map_id", -1);
        if (cameraEntrance) {
            fromMainActivity = false;
            fromEditActivity = false;
        }
        // 判断是斜从滤镜编辑页面，还是从Home页面进入
        if (intent.getBooleanExtra("isfrommainactivity", false)) {
            fromMainActivity = true;
            fromEditActivity = false;
            cameraEntrance = false;
        }
            
        if (intent.getBooleanExtra("isfromeditactivity", false)) {
            
            fromEditActivity = true;
            fromMainActivity = false;
            cameraEntrance = false;
        }
        // Created before any branch because updateViewProgress and the download paths call it
        // unconditionally once views exist.
        downloadProgressTip = new FilterAdDialog(this);
        // With neither a sticker nor a map id there is nothing to show, so the screen closes at
        // once.
        if (sticker == null && mapId == -1) {
            finish();
        } else if (sticker == null) {
            // A cancelable progress dialog covers the network lookup; cancelling it closes the
            // screen instead of leaving an empty layout.
            loadingDialog = DialogUtil.showProgressDialog(this, true, false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dlg) {
                    finish();
                }
            });
            StoreNetUtil.getInstance().loadStickerDetail(this, mapId, new LoadCallback<StickerItem>() {
                @Override
                public void onLoaded(int result, StickerItem item) {
                    // Any exception in the callback is swallowed, which covers a result arriving
                    // after the activity's views are gone.
                    try {
                        loadingDialog.dismiss();
                        // Only result code 1 counts as success. Anything else shows a toast and
                        // returns result code 100 with fail_entrance 1008 to the caller before
                        // finishing.
                        if (result == 1) {
                            sticker = item;
                            initViews();
                            // Listener registration happens only after initViews, because both
                            // listeners call refreshDownloadState, which needs the button views.
                            ExtraPayManager.addInstallListener(installListener);
                            PurchaseDialog.addResultListener(downloadStatusListener);
                            storeActionHelper = new StoreActionHelper(StickerDetailActivity.this);
                        } else {
                            Toast.makeText(StickerDetailActivity.this, R.string.sc, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra("fail_entrance", 1008);
                            StickerDetailActivity.this.setResult(100, intent);
                            finish();
                        }
                    } catch (Throwable e) {
                        // Ignore
                    }
                }
            });
        } else {
            // Same setup order as the asynchronous success path: views first, then the install and
            // purchase listeners, then the share helper.
            initViews();
            ExtraPayManager.addInstallListener(installListener);
            PurchaseDialog.addResultListener(downloadStatusListener);
            storeActionHelper = new StoreActionHelper(StickerDetailActivity.this);
        }
    }
    
    /**
     * Binds every view to the current sticker. It sizes the preview pager, fills it from package
     * resources or network URLs, builds the GIF grid and starts its ad, and attaches the download
     * listener, restoring any progress already under way.
     */
    private void initViews() {
        // 请求推荐的sticker
        if (sticker instanceof LocalStickerBean) {
            if(sticker.isType(1)) {
                    loadRecommendStickers();
            }
        } else {
            if (sticker.getType() == 1) {
                    loadRecommendStickers();
            }
        }
        anchorView = findViewById(R.id.f3);
        scrollView = (ScrollView) findViewById(R.id.a90);
        backButton = (ImageView) findViewById(R.id.a96);
        imagePager = (ViewPager) findViewById(R.id.a91);
        recommendContainer = (LinearLayout) findViewById(R.id.a95);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imagePager.getLayoutParams();
        // The pager is full screen width with a 3:2 aspect. For a 1080 px wide screen this gives
        // 1080 × 720.
        lp.height = ImageUtils.screenWidth * 2 / 3;
        lp.width = ImageUtils.screenWidth;
        imagePager.setLayoutParams(lp);
        imageContainer = (LinearLayout) findViewById(R.id.a92);
        
        infoText = (TextView) findViewById(R.id.a94);
        titleView = (TextView) findViewById(R.id.r7);
        shareButton = (ImageView) findViewById(R.id.a93);
        itemGrid = (GridView) findViewById(R.id.r3);
        progressBar = (ProgressBar) findViewById(R.id.a8y);
        downloadButton = (LinearLayout) findViewById(R.id.rq);
        downloadIcon  = (ImageView) findViewById(R.id.a8z);
        downloadText = (TextView) findViewById(R.id.qu);
        shareOverlay = findViewById(R.id.tw);
        
        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                shareLayer.setVisibility(View.GONE);
                shareOverlay.setVisibility(View.GONE);
                return true;
            }
        });
        
        titleView.setText(sticker.getName());
        if (TextUtils.isEmpty(sticker.getDownloadCount())) {
            infoText.setText(R.string.w8);
        } else {
            infoText.setText(sticker.getDownloadCount() + " " + getResources().getString(R.string.w9));
        }
        refreshDownloadState();
        
        // Local beans read drawables by resource name from the sticker's own package, or from its
        // source path; remote stickers load each preview from a URL with a placeholder colour.
        if (sticker.getPreviewImages() != null) {
            final int count = sticker.getPreviewImages().length;
            imageViews = new ArrayList<View>(count);
            if (sticker instanceof LocalStickerBean) {
                LocalStickerBean stickerBean = (LocalStickerBean) sticker;
                // isType(0) selects the installed-package resources; any other type opens
                // resources from the bean's source path.
                boolean isCurrentPackage = stickerBean.isType(0);
                String context = isCurrentPackage ? stickerBean.getPackageName() : stickerBean.getSourcePath();
                Resources res = isCurrentPackage ?
                                ResourceProvider.getInstance().getPackageResources(stickerBean.getPackageName()) : 
                                ResourceProvider.getInstance().getResources(context, stickerBean.getPackageName());
                if (res != null) {
                    for (int i = 0; i < count; i++) {
                        ImageView imageView = new ImageView(this);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Preview names are resource names, not ids, so each one is looked up as a
                        // drawable in the sticker's package.
                        int resId = res.getIdentifier(sticker.getPreviewImages()[i], "drawable", stickerBean.getPackageName());
                        imageView.setImageDrawable(res.getDrawable(resId));
                        imageViews.add(imageView);
                    }
                }
            } else {
                for (int i = 0; i < count; i++) {
                    KPNetworkImageView imageView = new KPNetworkImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setDefaultImageResId(R.color.store_default_color);
                    imageView.setImageUrl(sticker.getPreviewImages()[i]);
                    imageViews.add(imageView);
                }
            }
            imagePagerAdapter = new ImagePagerAdapter(imageViews);
            imagePager.setAdapter(imagePagerAdapter);
        }
        
        // The GIF grid and its ad exist only when the sticker lists GIFs; with no GIF list the ad
        // is never requested.
        if (sticker.getGifList() != null) {
            
            // 广告位
            loadDetailAd();
            
            int padding = getResources().getDimensionPixelSize(R.dimen.jd);
            int colCount = 4;
            // Thumbnail edge for a 4-column grid with padding on both outer edges and between
            // columns. With width 1080 and padding 12 this is (1080 - 12 × 5) / 4 = 255 px square.
            int tn = (ImageUtils.screenWidth - padding * (colCount + 1)) / colCount;
            
            gridAdapter = new ThumbnailAdapter(this, sticker, tn, tn);
            itemGrid.setAdapter(gridAdapter);
            itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!popupShowing) {
                        popupShowing = true;
                        MainPagePopGifPopup popup = new MainPagePopGifPopup(StickerDetailActivity.this, sticker.getGifList(), position, adView);
                        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                popupShowing = false;
                            }
                        });
                        // A store-backed adapter hands its loader to the popup so frames are read
                        // locally instead of fetched again.
                        if (gridAdapter.isStoreBacked()) {
                            popup.setLocal(true, gridAdapter.getLoader());
                        }
                        popup.showMainPagePopGif(anchorView, Gravity.CENTER, 0, 0);
                        // Report the ad impression only once
                        if (adView != null) {
                            if (!adStatisticsSent) {
                                adStatisticsSent = true;
                                if (detailAdWrapper != null && adDataItem != null) {
                                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adDataItem, detailAdWrapper, AdConstants.STICKER_DETAIL_AD_POSITION);
                                }
                            }
                        }
                    }
                }
            });
        }
        // Posted so it runs after the first layout pass; otherwise the grid could leave the scroll
        // view positioned partway down.
        itemGrid.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        
        // Registered on every initViews and removed in onDestroy; the callback filters events by
        // this sticker's package.
        DownloadManager.getInstance().addListener(downloadCallback);
        
        String stickerId = sticker.getPackageName();
        int downloadState = DownloadManager.getInstance().getState(sticker.getPackageName());
        // When the package's state is not 1, the saved progress is redrawn, so reopening the page
        // during a download shows the current percentage.
        if (downloadState != 1) {
            int downloadProgress = DownloadManager.getInstance().getProgress(stickerId);
            
            updateViewProgress(downloadProgress);
        }
    }
    
    /**
     * Recomputes installed state from two sources, an installed app or a registered zip, then sets
     * the button label, icon and background. Pay type 1 adds lock handling: a locked item shows
     * the pending label and icon unless ExtraManager reports it unlocked, in which case the flag
     * is cached on the sticker.
     */
    private void refreshDownloadState() {
        sticker.setAppInstalled(ShareImageTools.getAppIsInstalled(this, sticker.getPackageName()));
        // A zip install counts when ExtraConfig holds emoji info for this package under slot 1.
        sticker.setZipInstalled(ExtraConfig.getInstance().getEmoji(sticker.getPackageName(), 1) != null);
        boolean isInstalled = sticker.isInstalled();
        if (sticker.isPayType(1)) {
            if (isInstalled) {
                if (sticker.isUnlocked()) {
                    downloadIcon.setVisibility(View.GONE);
                    downloadText.setText(R.string.p8);
                } else {
                    // For installed items the unlock check asks isInstalledUnlocked; the
                    // not-installed branch asks isDownloadUnlocked instead.
                    boolean needBuy = ExtraManager.getInstance().isInstalledUnlocked(sticker.getPackageName());
                    if (needBuy) {
                        downloadIcon.setVisibility(View.GONE);
                        sticker.setUnlocked(true);
                        downloadText.setText(R.string.p8);
                    } else {
                        downloadIcon.setVisibility(View.VISIBLE);
                        showDownloadPending();
                    }
                }
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            } else {
                if (sticker.isUnlocked()) {
                    downloadIcon.setVisibility(View.GONE);
                    downloadText.setText(R.string.pb);
                } else {
                    boolean needBuy = ExtraManager.getInstance().isDownloadUnlocked(sticker.getPackageName());
                    if (needBuy) {
                        downloadIcon.setVisibility(View.GONE);
                        sticker.setUnlocked(true);
                        downloadText.setText(R.string.pb);
                    } else {
                        downloadIcon.setVisibility(View.VISIBLE);
                        showDownloadPending();
                    }
                }
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            }
        } else {
            downloadIcon.setVisibility(View.GONE);
            if (isInstalled) {
                downloadText.setText(R.string.p8);
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            } else {
                downloadText.setText(R.string.pb);
                downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            }
        }
    }
    
    /**
     * Shows the pending label for a locked paid sticker; the visible icon next to it is set by the
     * caller.
     */
    private void showDownloadPending() {
        downloadText.setText(R.string.pd);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back, share and download are the only views registered with this listener in initViews.
        if (id == R.id.a96) {
            finish();
        } else if (id == R.id.a93) {
            onShareClicked();
            ProStatistics.uploadEvent("custom_cli_s_sticker");
        } else if (id == R.id.rq) {
            clickDownload(sticker instanceof LocalStickerBean);
        }
    }

    /**
     * Handles the download button. It first decides whether the sticker is fetched through a link
     * (needDownload) or through DownloadManager, then applies the same rules in both cases.
     * Installed stickers are opened, locked paid stickers open the purchase dialog, and
     * uninstalled ones are fetched. Opening prefers startFromEdit, then main or camera entry, then
     * edit entry, and otherwise launches the sticker's own app.
     */
    public void clickDownload(boolean isLocal) {
        boolean needDownload = false;
        // Install flags are refreshed here rather than trusted, since the app or zip may have
        // changed since the last refresh.
        sticker.setAppInstalled(ShareImageTools.getAppIsInstalled(this, sticker.getPackageName()));
        sticker.setZipInstalled(ExtraConfig.getInstance().getEmoji(sticker.getPackageName(), 1) != null);
        boolean isInstalled = sticker.isInstalled();
        // Local beans need a link only for type 0. For remote items every type except 1 does, so
        // type 3 and any unknown type take the link path.
        if (isLocal) {
            if (sticker.isType(0)) {
                needDownload = true;
            }
        } else {
            switch (sticker.getType()) {
            case 3:
                needDownload = true;
                break;
            case 1:
                break;
            default:
                needDownload = true;
                break;
            }
        }
        if (needDownload) {
            if (sticker.isPayType(1)) {
                if (sticker.isUnlocked()) {
                    if (isInstalled) {
                        if(startFromEdit){
                        	ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, sticker.getPackageName());
                        }else if (fromMainActivity || cameraEntrance){
                        	MainActivity.startMainActivityGoToAddEmojiNewIntent(this, sticker.getPackageName());
                        } else if (fromEditActivity) {
                            ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntentFromRecomond(this, sticker.getPackageName());
                        }else{
                            ActivityUtil.launchApp(this, sticker.getPackageName());
                        }
                        ProStatistics.uploadEvent("custom_d_cli_a_sticker");
                    } else {
                        RateDialogHelper.markMarketVisit();
                        if (isLocal) {
                            // Local stickers have no download URL here, so a Play store details
                            // link is built from the package name instead.
                            MarketLauncher.openLink(this, "https://play.google.com/store/apps/details?id=" + sticker.getPackageName());
                        } else {
                            MarketLauncher.openLink(this, sticker.getDownloadUrl());
                        }
                        ProStatistics.uploadEvent("custom_d_cli_d_sticker");
                        ProStatistics.uploadEventWithPackage("custom_cli_down_sticker",
                                sticker.getPackageName());
                        ProStatistics.uploadEventWithEntrance("custom_detail_down_sticker",
                                getEntranceSource());
                    }
                } else {// 收费或者付费弹出订阅对话框
                    // One PurchaseDialog serves every tap; its option listener routes to
                    // subscription or single purchase.
                    if (downloadHelper == null) {
                        downloadHelper = new PurchaseDialog(this);
                        downloadHelper.setSelectListener(downloadActionListener);
                    }
                    downloadHelper.show3(sticker);
                    
                    ProStatistics.uploadEvent("custom_d_cli_b_sticker");
                }
            } else {
                if (isInstalled) {
                    if(startFromEdit){
                    	ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, sticker.getPackageName());
                    }else if (fromMainActivity || cameraEntrance){
                    	MainActivity.startMainActivityGoToAddEmojiNewIntent(this, sticker.getPackageName());
                    } else if (fromEditActivity) {
                        ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntentFromRecomond(this, sticker.getPackageName());
                    }else{
                        ActivityUtil.launchApp(this, sticker.getPackageName());
                    }
                    ProStatistics.uploadEvent("custom_d_cli_a_sticker");
                } else {
                    RateDialogHelper.markMarketVisit();
                    if (isLocal) {
                        MarketLauncher.openLink(this, "https://play.google.com/store/apps/details?id=" + sticker.getPackageName());
                    } else {
                        MarketLauncher.openLink(this, sticker.getDownloadUrl());
                    }
                    ProStatistics.uploadEvent("custom_d_cli_d_sticker");
                    ProStatistics.uploadEventWithPackage("custom_cli_down_sticker",
                            sticker.getPackageName());
                    ProStatistics.uploadEventWithEntrance("custom_detail_down_sticker",
                            getEntranceSource());
                }
            }
        } else {
            // Type 1 remote stickers are downloaded in-app. An uninstalled local sticker in this
            // branch does nothing.
            if (sticker.isPayType(1)) {
                if (sticker.isUnlocked()) {
                    if (isInstalled) {
                        if(startFromEdit){
                        	ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, sticker.getPackageName());
                        }else    if (fromMainActivity || cameraEntrance){
                        	MainActivity.startMainActivityGoToAddEmojiNewIntent(this, sticker.getPackageName());
                        } else if (fromEditActivity) {
                            ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntentFromRecomond(this, sticker.getPackageName());
                        }else{
                            ActivityUtil.launchApp(this, sticker.getPackageName());
                        }
                        ProStatistics.uploadEvent("custom_d_cli_a_sticker");
                    } else if (!isLocal) {
                        RateDialogHelper.markMarketVisit();
                        // With ads enabled, the progress dialog is shown first and the download
                        // starts 1000 ms later, so the dialog is on screen before progress events
                        // arrive.
                        if(AdSwitch.isEnabled()){
                        	if(sticker.isPayType(1)){
                        		downloadProgressTip.show();
                        	}else{
                        		downloadProgressTip.showDialog(true);
                        	}
                    	// 延迟下载
                    	downloadButton.postDelayed(new Runnable() {
                    		@Override
                    		public void run() {
                    			// Progress and failure then come back through downloadCallback,
                    			// filtered by this sticker's package.
                    			DownloadManager.getInstance().download(sticker, 2);
                    		}
                    	}, 1000);
                        }else{
		                    DownloadManager.getInstance().download(sticker, 2);
                        }
                        ProStatistics.uploadEvent("custom_d_cli_d_sticker");
		                ProStatistics.uploadEventWithPackage("custom_cli_down_sticker",
		                        sticker.getPackageName());
		                ProStatistics.uploadEventWithEntrance("custom_detail_down_sticker",
		                        getEntranceSource());
                    }
                } else {// 收费或者付费弹出订阅对话框
                    if (downloadHelper == null) {
                        downloadHelper = new PurchaseDialog(this);
                        downloadHelper.setSelectListener(downloadActionListener);
                    }
                    downloadHelper.show3(sticker);
                    
                    ProStatistics.uploadEvent("custom_d_cli_b_sticker");
                }
            } else {
                if (isInstalled) {
                    if(startFromEdit){
                    	ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, sticker.getPackageName());
                    }else    if (fromMainActivity || cameraEntrance){
                    	MainActivity.startMainActivityGoToAddEmojiNewIntent(this, sticker.getPackageName());
                    }else    if (fromEditActivity) {
                        ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntentFromRecomond(this, sticker.getPackageName());
                    }else{
                        ActivityUtil.launchApp(this, sticker.getPackageName());
                    }
                    ProStatistics.uploadEvent("custom_d_cli_a_sticker");
                } else if (!isLocal) {
                    RateDialogHelper.markMarketVisit();
                    // Same delayed-start sequence as the paid branch above, used here for free
                    // stickers.
                    if(AdSwitch.isEnabled()){
                    	if(sticker.isPayType(1)){
                    		downloadProgressTip.show();
                    	}else{
                    		downloadProgressTip.showDialog(true);
                    	}
                    	// 延迟下载
                    	downloadButton.postDelayed(new Runnable() {
                    		@Override
                    		public void run() {
                    			DownloadManager.getInstance().download(sticker, 2);
                    		}
                    	}, 1000);
                    	
                    }else{
		                DownloadManager.getInstance().download(sticker, 2);
                    }
                    ProStatistics.uploadEvent("custom_d_cli_d_sticker");
	                ProStatistics.uploadEventWithPackage("custom_cli_down_sticker",
	                        sticker.getPackageName());
	                ProStatistics.uploadEventWithEntrance("custom_detail_down_sticker",
	                        getEntranceSource());
                }
            }
        }
    }
    
    @Override
    public void onColorChanged() {
        
        super.onColorChanged();
    }
    
    @Override
    public void onThemeChanged() {
        
        super.onThemeChanged();
    }
    
    /**
     * Shared purchase-result listener registered after initViews. Success is marshalled onto the
     * UI thread and applies only when the purchased StoreItem has this sticker's package.
     */
    private PurchaseDialog.ResultListener downloadStatusListener = new PurchaseDialog.ResultListener() {
        @Override
        public void onSuccess(final Object object) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (object != null && object instanceof StoreItem) {
                        if (((StoreItem) object).getPackageName().equals(sticker.getPackageName())) {
                            sticker.setUnlocked(true);
                            refreshDownloadState();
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
     * Purchase dialog choices: action 0 opens the subscription dialog, action 1 starts a single
     * purchase of the current sticker. Other actions are ignored.
     */
    private PurchaseDialog.OptionListener downloadActionListener = new PurchaseDialog.OptionListener() {
        @Override
        public void onOptionSelected(int action, Object object) {
            if (action == 0) {
                if (subscribeHelper == null) {
                    subscribeHelper = new SVipDialog(StickerDetailActivity.this);
                }
                // 11 is passed through to the subscription dialog unchanged.
                subscribeHelper.showSubscription(11);
            } else if (action == 1) {
                if (object instanceof StoreItem) {
                    if (installNotifier == null) {
                        installNotifier = new ExtraPayManager(StickerDetailActivity.this);
                    }
                    installNotifier.purchase(sticker);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The subscription dialog gets first refusal; only if it does not consume the result are
        // request code 1009 and then the share helper tried.
        if (subscribeHelper != null && subscribeHelper.handleActivityResult(requestCode, resultCode, data)) {
            // handled by the subscription dialog
        } else if (requestCode == 1009) {
            if (installNotifier != null) {
                installNotifier.handleActivityResult(requestCode, resultCode, data);
            }
        } else {
            // 启动分享
            storeActionHelper.handleActivityResult(requestCode, resultCode, data, 
                    new StoreActionHelper.ActionListener() {
                @Override
                public void onLoginSuccess() {
                    showFbShareDialog();
                }
                
                @Override
                public void onLoginFailed() {
                    showShareSheet();
                }
                
                @Override
                public void onLoginCanceled() {
                    
                }
            });
        }
    }

    /**
     * Goes through a Facebook login when that app is installed; the outcome returns via
     * onActivityResult. Without it, the system share sheet opens directly.
     */
    private void onShareClicked() {
        if (ShareImageTools.isFacebookInstalled(this)) {
            storeActionHelper.loginFacebook(this);
        } else {
            showShareSheet();
        }
    }
    
    private void showShareSheet() {
        showShareLayer(true);
        updateShareTools(true);
    }

    /**
     * Builds the Facebook share dialog on first use and only reshows it afterwards. Each time, the
     * preview comes from the first pager image's current drawable, or is loaded again from
     * resources or URL when that drawable is still empty. Any exception is caught and printed.
     */
    private void showFbShareDialog() {
    	try{
        if (fbShareDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.ib, null, false);
            ((TextView) view.findViewById(R.id.a9q)).setText(R.string.fo);
            
            builder.setView(view);
            builder.setPositiveButton(R.string.ed, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int witch) {
                    shareFBMessage();
                    fbShareDialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int witch) {
                    fbShareDialog.dismiss();
                }
            });
            fbShareDialog = builder.create();
            fbShareDialog.setCancelable(true);
            // Cancelable by back, but not by a touch outside, so a stray tap does not discard the
            // share.
            fbShareDialog.setCanceledOnTouchOutside(false);
            // Shown before the preview views are sized, because the dialog content is only laid
            // out after show.
            fbShareDialog.show();
            
            KPNetworkImageView previewImage = (KPNetworkImageView) view.findViewById(R.id.a9r);
            TextView previewMsg = (TextView) view.findViewById(R.id.a9s);
            int margin = (int) getResources().getDimension(R.dimen.e3);
            // Square preview filling the screen width minus a margin each side. For a 1080 px
            // screen and a 24 px margin this is 1032 × 1032.
            int width = ImageUtils.screenWidth - margin * 2;
            previewImage.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            previewMsg.setText(getResources().getString(R.string.pq));
            if (imageViews.size() > 0) {
                Drawable drawable = ((ImageView) imageViews.get(0)).getDrawable();
                if (drawable != null) {
                    previewImage.setImageDrawable(drawable);
                } else {
                    if (sticker instanceof LocalStickerBean) {
                        Resources res = ((LocalStickerBean) sticker).isType(0) ?
                                        ResourceProvider.getInstance().getPackageResources(sticker.getPackageName()) : 
                                        ResourceProvider.getInstance().getResources(sticker.getSourcePath(), sticker.getPackageName());
                        if (res != null) {
                            int resId = res.getIdentifier(sticker.getPreviewImages()[0], "drawable", sticker.getPackageName());
                            previewImage.setImageDrawable(res.getDrawable(resId));
                        }
                    } else {
                        previewImage.setImageUrl(sticker.getPreviewImages()[0]);
                    }
                }
            }
        } else {
            fbShareDialog.show();
            // The cached dialog keeps its inflated layout, so the preview view is found again
            // through the dialog window.
            KPNetworkImageView previewImage = (KPNetworkImageView) fbShareDialog.getWindow().findViewById(R.id.a9r);
            if (imageViews.size() > 0) {
                Drawable drawable = ((ImageView) imageViews.get(0)).getDrawable();
                if (drawable != null) {
                    previewImage.setImageDrawable(drawable);
                } else {
                    if (sticker instanceof LocalStickerBean) {
                        Resources res = ((LocalStickerBean) sticker).isType(0) ?
                                        ResourceProvider.getInstance().getPackageResources(sticker.getPackageName()) : 
                                        ResourceProvider.getInstance().getResources(sticker.getSourcePath(), sticker.getPackageName());
                        if (res != null) {
                            int resId = res.getIdentifier(sticker.getPreviewImages()[0], "drawable", sticker.getPackageName());
                            previewImage.setImageDrawable(res.getDrawable(resId));
                        }
                    } else {
                        previewImage.setImageUrl(sticker.getPreviewImages()[0]);
                    }
                }
            }
        }
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Builds share text as a prefix string plus a link. The flag chooses between two prefix
     * strings, and the link is the download URL or, when that is empty, a Play store link for the
     * package.
     */
    public String getShareMessage(boolean isAddShareUrl) {
        String url = sticker.getDownloadUrl();
        String welcome = null;
        if (!TextUtils.isEmpty(url)) {
            if (isAddShareUrl) {
                welcome = getResources().getString(R.string.pq) + url;
            } else {
                welcome = getResources().getString(R.string.pr) + url;
            }
        } else {
            if (isAddShareUrl) {
                welcome = getResources().getString(R.string.pq) + "https://play.google.com/store/apps/details?id="
                        + sticker.getPackageName();
            } else {
                welcome = getResources().getString(R.string.pr) + "https://play.google.com/store/apps/details?id="
                        + sticker.getPackageName();
            }
        }
        return welcome;
    }
    
    /**
     * Same link rule as getShareMessage, returned alone for the share's link field.
     */
    public String getUrl() {
        String url = sticker.getDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            url = "https://play.google.com/store/apps/details?id=" + sticker.getPackageName();
        }
        return url;
    }
    
    /**
     * Posts the share through the helper; the caption is formatted from the app name and the
     * sticker name.
     */
    public void shareFBMessage() {
        String app = getResources().getString(R.string.camera_app_name);
        String caption = getResources().getString(R.string.oo, app, sticker.getName());
        storeActionHelper.shareToFacebook(caption, getShareMessage(true), getUrl(), null);
        // 统计Facebook总分享次数
        ProStatistics.uploadEvent("custom_cli_s_fb_sticker");
    }
    
    /**
     * Inflates the share panel on first use. A missing stub means it was already inflated, so the
     * inflated view is found by its own id. The flag only sets the grid's bottom padding: 18 dp
     * for the short list, 10 dp for the full list.
     */
    private void showShareLayer(boolean fullShareLayer) {
        if (shareLayer == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.la);
            if (stub == null) {
                shareLayer = (View) findViewById(R.id.lb);
            } else {
                shareLayer = stub.inflate();
            }
            shareGrid = (GridView) shareLayer.findViewById(R.id.o1);
            shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (view instanceof ShareImageItem) {
                        ShareImageItem.ItemData data = ((ShareImageItem) view).getItemData();
                        // A tool with no package name is the expand entry; tapping it swaps the
                        // grid to the full tool list.
                        if (data.getPackageName() == null) {
                            updateShareTools(false);
                        } else {
                            if (ShareImageTools.getAppIsInstalled(StickerDetailActivity.this, data.getPackageName())) {
                                boolean result = ShareImageTools.startCommonShareTextActivity(StickerDetailActivity.this, 
                                        data.getPackageName(), data.getActivityName(), getShareMessage(false));
                                shareLayer.setVisibility(View.GONE);
                                shareOverlay.setVisibility(View.GONE);
                                if (!result) {
                                    Toast.makeText(StickerDetailActivity.this, R.string.lc, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(StickerDetailActivity.this, R.string.lc, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
            
            // Replaces the overlay touch handler set in initViews with the same behaviour: any
            // touch hides both the panel and the overlay.
            shareOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    shareLayer.setVisibility(View.GONE);
                    shareOverlay.setVisibility(View.GONE);
                    return true;
                }
            });
        }
        if (fullShareLayer) {
            shareGrid.setPadding(shareGrid.getPaddingLeft(), shareGrid.getPaddingTop(),
                    shareGrid.getPaddingRight(), ImageUtils.dpToPx(getResources(), 18));
        } else {
            shareGrid.setPadding(shareGrid.getPaddingLeft(), shareGrid.getPaddingTop(),
                    shareGrid.getPaddingRight(), ImageUtils.dpToPx(getResources(), 10));
        }
        
        shareLayer.setVisibility(View.VISIBLE);
        shareOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * The first call always installs the top three tools, whatever the flag. Later calls switch
     * between the top three at wrap-content height and every tool at a fixed height of two thirds
     * of the screen height minus a dimension.
     */
    private void updateShareTools(boolean showMore) {
        if (shareAdapter == null) {
            shareAdapter = new ShareToolAdapter(this, 
                    ShareImageTools.getTop3ShareTools(this, 3, false, false));
            shareGrid.setAdapter(shareAdapter);
        } else {
            if (showMore) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                shareGrid.setLayoutParams(lp);
                shareAdapter.setData(ShareImageTools.getTop3ShareTools(this, 
                        3, false, false));
                shareAdapter.notifyDataSetChanged();
            } else {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
                // For a 1920 px tall screen and a 100 px dimension the full list is 1920 × 2 / 3 -
                // 100 = 1180 px tall.
                lp.height = ImageUtils.screenHeight * 2 / 3  -  getResources().getDimensionPixelSize(R.dimen.j1);
                shareGrid.setLayoutParams(lp);
                shareAdapter.setData(ShareImageTools.getAllShareTools(this, false));
                shareAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Maps a download percentage onto the button and the progress bar. Below zero resets to the
     * downloadable state, 0 shows a waiting 0%, 1 to 99 shows progress with the button disabled,
     * and 100 or above shows done and re-enables it. The download dialog is updated on the UI
     * thread with the same value.
     */
    public void updateViewProgress(final int progress) {
        String text = "";
        if (progress < 0) {
            text = getResources().getString(R.string.pb);
            progressBar.setVisibility(View.GONE);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_finish);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            downloadButton.setEnabled(true);
        } else if (progress == 0) { // 等待下载
            text = progress + "%";
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            progressBar.setProgress(progress);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            downloadButton.setEnabled(false);
        } else if (progress >= 0 && progress < 100) { // 下载中
            text = progress + "%";
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            progressBar.setProgress(progress);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
            downloadButton.setBackgroundResource(R.drawable.filter_store_btn_selector);
            downloadButton.setEnabled(false);
        } else if (progress >= 100) { // 下载完成
            text = getResources().getString(R.string.gg);
            progressBar.setVisibility(View.GONE);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_begin);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            downloadButton.setEnabled(true);
        }
        downloadText.setText(text);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadProgressTip.updateProgress(progress);
            }
        });
    }
    
    /**
     * Back first closes an open share panel and consumes the key; only when the panel is hidden
     * does it reach the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && shareLayer != null && shareLayer.getVisibility() == View.VISIBLE) {
            shareLayer.setVisibility(View.GONE);
            shareOverlay.setVisibility(View.GONE);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }
    
    /**
     * Adapter over imageViews, set only when the sticker has preview images.
     */
    protected ImagePagerAdapter imagePagerAdapter;
    
    /**
     * Progress and error dialog shown when a download starts with ads enabled. It is created in
     * onCreate and destroyed in onDestroy.
     */
    private FilterAdDialog downloadProgressTip;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every static listener added in onCreate and initViews; skipping this would keep
        // this activity reachable from shared managers after it is gone.
        ExtraPayManager.removeInstallListener(installListener);
        PurchaseDialog.removeResultListener(downloadStatusListener);
        if (installNotifier != null) {
            installNotifier.release();
        }
        if (downloadHelper != null) {
            downloadHelper.release();
        }
        if (gridAdapter != null) {
            gridAdapter.clearLoader();
        }
        if (subscribeHelper != null) {
            subscribeHelper.dismiss();
        }
        // 取消 Admob FB 广告
        if (fbAdHolder != null) {
            fbAdHolder.destroy();
        }
        if (admobContentAdHolder != null) {
            admobContentAdHolder.destroy();
        }
        if (admobInstallAdHolder != null) {
            admobInstallAdHolder.destroy();
        }
        if (recommendFbAdHolder != null) {
            recommendFbAdHolder.destroy();
        }
        if (recommendAdmobContentHolder != null) {
            recommendAdmobContentHolder.destroy();
        }
        if (recommendAdmobInstallHolder != null) {
            recommendAdmobInstallHolder.destroy();
        }
        if (downloadProgressTip != null) {
            downloadProgressTip.destroy();
        }
        DownloadManager.getInstance().removeListener(downloadCallback);
    }
    
    /**
     * Receives DownloadManager events for every package. onProgress reacts only to this sticker's
     * package, while a failure always resets the button and shows an error.
     */
    private DownloadListener2 downloadCallback = new DownloadListener2() {
        @Override
        public void onProgress(final String id, final int progress) {
            String packageName = null;
            if (sticker != null) {
                packageName = sticker.getPackageName();
            }
            if (packageName != null && packageName.equals(id)) {
                updateViewProgress(progress);
            }
        }
        @Override
        public void onFailed(final String id) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadFinished();
                }
            });
        }
        @Override
        public String getPackageName() {
            return sticker != null ? sticker.getPackageName() : null;
        }
        @Override
        public String getListenerKey() {
            // The class name serves as the listener key, the same for every instance of this
            // screen.
            return StickerDetailActivity.class.getCanonicalName();
        }
    };
    
    /**
     * Called on download failure: re-enables the button with the download label, switches the
     * dialog to its error state and shows a toast.
     */
    private void onDownloadFinished() {
        downloadButton.setEnabled(true);
        downloadText.setText(R.string.pb);
        downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
        downloadProgressTip.showError();
        Toast.makeText(this, R.string.f5, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * isGO tells an uninstalled app apart from a removed zip. The app case also drops the
     * registered emoji info for slot 0. A local sticker with nothing left installed closes the
     * page, since there is no store entry to fall back on.
     */
    @Override
    public void onStickerUninstalled(String pkg, boolean isGO) {
        super.onStickerUninstalled(pkg, isGO);
        if (sticker != null && pkg.equals(sticker.getPackageName())) {
            if (isGO) {
                sticker.setAppInstalled(false);
                ExtraConfig.getInstance().removeEmojiInfo(sticker.getPackageName(), 0);
            } else {
                sticker.setZipInstalled(false);
            }
            refreshDownloadState();
            if (sticker instanceof LocalStickerBean) {
                if (!sticker.isInstalled()) {
                    finish();
                }
            }
        }
    }

    /**
     * Mirrors the uninstall handler. An app install also registers emoji info built from the
     * sticker's name, package, icon and unlock state, so a later zip check finds it.
     */
    @Override
    public void onStickerInstalled(String pkg, boolean isGO) {
        super.onStickerInstalled(pkg, isGO);
        if (sticker != null && pkg.equals(sticker.getPackageName())) {
            if (isGO) {
                sticker.setAppInstalled(true);
                ExtraConfig.getInstance().addEmoji(ExtraEmojiInfo.create(sticker.getName(), sticker.getPackageName(),
                        sticker.getIconUrl(), sticker.isUnlocked()));
            } else {
                sticker.setZipInstalled(true);
            }
            refreshDownloadState();
        }
    }
    
    /**
     * Wrapper and module data of the detail ad; both are needed for the show and click statistics.
     */
    private SdkAdSourceAdWrapper  detailAdWrapper;
    private BaseModuleDataItemBean adDataItem;

    private NativeAdWrapper fbAdHolder;
    private AdmobContentAdHolder admobContentAdHolder;
    private AdmobInstallAdHolder admobInstallAdHolder;
    
    /**
     * Callback for the detail ad slot. Only ad type 2 is handled, and only the first ad in the
     * list is used; it is wrapped according to its class. The view is then built on the UI thread,
     * preferring a loaded Facebook ad, then Admob content, then Admob install, and only when the
     * GIF grid adapter exists.
     */
    private AdSdkManager.ILoadAdvertDataListener detailAdListener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean result, AdModuleInfoBean info) {
            if (info != null) {
                int adType = info.getAdType();
                if (adType == 2) {
                    SdkAdSourceAdInfoBean cacheBean = info.getSdkAdSourceAdInfoBean();
                    adDataItem = info.getModuleDataItemBean();
                    if (cacheBean != null && cacheBean.getAdViewList() != null && !cacheBean.getAdViewList().isEmpty()) {
                        List<SdkAdSourceAdWrapper> adList = cacheBean.getAdViewList();
                        // 默认只拿list的第一条
                        detailAdWrapper = adList.get(0);
                        Object adObj = detailAdWrapper.getAdObject();
                        if (adObj instanceof NativeAd) {
                            if (DebugLog.isEnabled()) DebugLog.d(getClass().getSimpleName(), "sticker detail Native广告位FB广告加载成功");
                            fbAdHolder = new NativeAdWrapper((NativeAd) adObj);
                            
                        } else if (adObj instanceof NativeContentAd) {
                            admobContentAdHolder = new AdmobContentAdHolder((NativeContentAd) adObj);
                            if (DebugLog.isEnabled()) DebugLog.d(getClass().getSimpleName(), "sticker detail Native广告位Admob NativeContentAd广告加载成功");
                            
                        } else if (adObj instanceof NativeAppInstallAd) {
                            admobInstallAdHolder = new AdmobInstallAdHolder((NativeAppInstallAd) adObj);
                            if (DebugLog.isEnabled()) DebugLog.d(getClass().getSimpleName(), "sticker detail Native广告位Admob NativeAppInstallAd广告加载成功");
                            
                        }
                    }
                } 
                // Runs on every callback, not only type 2, so a holder kept from an earlier
                // response can still produce the view.
                if (((fbAdHolder != null && fbAdHolder.getAd().isAdLoaded()) || admobContentAdHolder != null || admobInstallAdHolder != null) 
                        && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (gridAdapter != null) {
                                if (fbAdHolder != null && fbAdHolder.getAd().isAdLoaded()) {
                                    StickerAdView adView = new StickerAdView(StickerDetailActivity.this);
                                    // Both ad view types are given an 80 dp size, converted to
                                    // pixels for this screen.
                                    adView.load(fbAdHolder.getAd(), ImageUtils.dpToPx(getResources(), 80));
                                    StickerDetailActivity.this.adView = adView;
                                
                                } else if (admobContentAdHolder != null) {
                                    StickerAdmobAdView adView = AdmobViewFactory.getInstance().createStickerAdView(admobContentAdHolder.getAd(), StickerDetailActivity.this);
                                    adView.load(ImageUtils.dpToPx(getResources(), 80));
                                    StickerDetailActivity.this.adView = adView;
                                } else if (admobInstallAdHolder != null) {
                                    StickerAdmobAdView adView = AdmobViewFactory.getInstance().createStickerAdView(admobInstallAdHolder.getAd(), StickerDetailActivity.this);
                                    adView.load(ImageUtils.dpToPx(getResources(), 80));
                                    StickerDetailActivity.this.adView = adView;
                                }
                            }
                        }
                     });
                }
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
            
        }

        @Override
        public void onAdClicked(Object adViewObj) {
            if (detailAdWrapper != null && adDataItem != null) {
                AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adDataItem, detailAdWrapper, AdConstants.STICKER_DETAIL_AD_POSITION);
            }
            
        }

        @Override
        public void onAdClosed(Object adViewObj) {
            
        }

        @Override
        public void onAdFail(int statusCode) {
            
        }

        @Override
        public void onAdShowed(Object adViewObj) {
            
        }
        
    };
    
    /**
     * Resets the once-only show statistic before requesting, so a new ad gets its own impression
     * report.
     */
    private void loadDetailAd() {
        adStatisticsSent = false;
        AdRequest request = new AdRequest(detailAdListener);
        AdManager.getInstance().loadStickerDetailAd(request);
    }
    
    /**
     * Entrance code from the intent as a string, defaulting to "0" when the extra or the intent is
     * missing.
     */
    private String getEntranceSource() {
        Intent intent = getIntent();
        if (intent != null) {
            int entrance = intent.getIntExtra("extra_entrance", 0);
            return "" + entrance;
        } else {
            return "0";
        }
    }
    
    /**
     * Requests recommended stickers and the recommendation ad together. Results are added on the
     * UI thread and land in the same container, so their order of arrival decides where the ad
     * ends up.
     */
    private void loadRecommendStickers() {
        storeListener = new LoadCallback<List<RecommendItem>>() {
            @Override
            public void onLoaded(int resultCode, final List<RecommendItem> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addRecommendStickers(list);
                    }
                });
            }
        }; 
        StoreNetUtil.getInstance().loadRecommendStickers(new WeakReference<LoadCallback<List<RecommendItem>>>(storeListener));
        loadRecommendAd();
    }
    
    /**
     * Keeps at most two recommendations, skipping the sticker already shown. For [current, B, C,
     * D] the loop adds B and C and then stops. An empty or null list adds nothing and leaves the
     * container hidden.
     */
    private void addRecommendStickers(List<RecommendItem> list){
        int recommendCount = 2;
        ArrayList<RecommendItem> recommendItems = new ArrayList<RecommendItem>(recommendCount);
        if (list == null || list.size() == 0) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i ++) {
            RecommendItem item = list.get(i);
            if (!sticker.getPackageName().equals(item.getPackageName())) {
                recommendItems.add(item);
                if (recommendItems.size() == recommendCount) {
                    break;
                }
            }
        }
        if (recommendItems.size() != 0) {
            int itemsSize = recommendItems.size();
            for (int i = 0; i < itemsSize; i ++) {
                RecommendItem item = recommendItems.get(i);
                View view = getLayoutInflater().inflate(R.layout.i8, null, false);
                KPNetworkImageView iconView = (KPNetworkImageView) view.findViewById(R.id.a9c);
                TextView nameView = (TextView) view.findViewById(R.id.a9d);
                TextView priceView = (TextView) view.findViewById(R.id.a9e);
                ImageView facebookView = (ImageView) view.findViewById(R.id.a9f);
                iconView.setImageUrl(item.getIconUrl());
                nameView.setText(item.getName());
                priceView.setText(item.getSummary());
                // The item is stored as the view tag so the shared click handler can read its map
                // id.
                view.setTag(item);
                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        Object obj = view.getTag();
                        if (obj instanceof RecommendItem) {
                            // Uses the same entry priority as clickDownload; startFromEdit and the
                            // fallback both open the general detail with source 9, passing
                            // startFromEdit along.
                            if(startFromEdit){
                                StoreNavigator.openStickerDetail((Context) StickerDetailActivity.this, ((RecommendItem) obj).getMapId(), 9, startFromEdit);
                            }else if (fromMainActivity || cameraEntrance){
                                StoreNavigator.openStickerDetailFromMain(StickerDetailActivity.this, ((RecommendItem) obj).getMapId());
                            } else if (fromEditActivity) {
                                StoreNavigator.openStickerDetailFromEdit(StickerDetailActivity.this,
                                        ((RecommendItem) obj).getMapId());
                            }else{
                                StoreNavigator.openStickerDetail((Context) StickerDetailActivity.this, ((RecommendItem) obj).getMapId(), 9, startFromEdit);
                            }
                        }
                    }
                });
                linearContainerAdd(view);
            }
        }
    }
    
    /**
     * Adds a row and reveals the container on its first child; the container stays hidden until
     * something is added.
     */
    private void linearContainerAdd(View view) {
        recommendContainer.addView(view);
        if(recommendContainer.getVisibility() != View.VISIBLE){
            recommendContainer.setVisibility(View.VISIBLE);
        }
    }
    
    private View recommendAdView;
    private NativeAdWrapper recommendFbAdHolder;
    private AdmobContentAdHolder recommendAdmobContentHolder;
    private AdmobInstallAdHolder recommendAdmobInstallHolder;
    
    private SdkAdSourceAdWrapper  recommendAdWrapper;
    private BaseModuleDataItemBean recommendAdDataItem;
    private AdSdkManager.ILoadAdvertDataListener recommendAdListener;
    /**
     * Loads the recommendation ad the same way as the detail ad, but reports the show statistic as
     * soon as the view is created, because this slot is placed on the page directly instead of
     * inside a popup.
     */
    private void loadRecommendAd() {
        recommendAdListener = new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean result, AdModuleInfoBean info) {
                if (info != null) {
                    int adType = info.getAdType();
                    if (adType == 2) {
                        SdkAdSourceAdInfoBean cacheBean = info.getSdkAdSourceAdInfoBean();
                        recommendAdDataItem = info.getModuleDataItemBean();
                        if (cacheBean != null && cacheBean.getAdViewList() != null && !cacheBean.getAdViewList().isEmpty()) {
                            List<SdkAdSourceAdWrapper> adList = cacheBean.getAdViewList();
                            // 默认只拿list的第一条
                            recommendAdWrapper = adList.get(0);
                            Object adObj = recommendAdWrapper.getAdObject();
                            if (adObj instanceof NativeAd) {
                                if (DebugLog.isEnabled()) DebugLog.d(getClass().getSimpleName(), "sticker Recommend Native广告位FB广告加载成功");
                                recommendFbAdHolder = new NativeAdWrapper((NativeAd) adObj);

                            } else if (adObj instanceof NativeContentAd) {
                                recommendAdmobContentHolder = new AdmobContentAdHolder((NativeContentAd) adObj);
                                if (DebugLog.isEnabled()) DebugLog.d(getClass().getSimpleName(), "sticker Recommend Native广告位Admob NativeContentAd广告加载成功");

                            } else if (adObj instanceof NativeAppInstallAd) {
                                recommendAdmobInstallHolder = new AdmobInstallAdHolder((NativeAppInstallAd) adObj);
                                if (DebugLog.isEnabled()) DebugLog.d(getClass().getSimpleName(), "sticker Recommend Native广告位Admob NativeAppInstallAd广告加载成功");

                            }
                        }
                    } 
                    if (((recommendFbAdHolder != null && recommendFbAdHolder.getAd().isAdLoaded()) || recommendAdmobContentHolder != null || recommendAdmobInstallHolder != null) 
                            && !isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (recommendContainer != null) {
                                    if (recommendFbAdHolder != null && recommendFbAdHolder.getAd().isAdLoaded()) {
                                        // AdViewFactory chooses a layout per ad class; the same
                                        // preference order applies: Facebook, then Admob content,
                                        // then Admob install.
                                        recommendAdView = AdViewFactory.createAdView(StickerDetailActivity.this,
                                                recommendFbAdHolder.getAd());
                                    } else if (recommendAdmobContentHolder != null) {
                                        recommendAdView = AdViewFactory.createAdView(StickerDetailActivity.this,
                                                recommendAdmobContentHolder.getAd());
                                    } else if (recommendAdmobInstallHolder != null) {
                                        recommendAdView = AdViewFactory.createAdView(StickerDetailActivity.this,
                                                recommendAdmobInstallHolder.getAd());
                                    }
                                    if (recommendAdWrapper != null && recommendAdDataItem != null) {
                                        AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), recommendAdDataItem, 
                                                recommendAdWrapper, AdConstants.STICKER_RECOMMEND_AD_POSITION);
                                    }
                                    if (recommendAdView != null) {
                                        // Inserted at child index 2, or last while the container
                                        // holds fewer children.
                                        recommendContainer.addView(recommendAdView, Math.min(2, recommendContainer.getChildCount()));
                                        if (recommendContainer.getVisibility() != View.VISIBLE) {                                
                                            recommendContainer.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                             }
                         });
                    }
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
                
            }

            @Override
            public void onAdClicked(Object adViewObj) {
                if (recommendAdWrapper != null && recommendAdDataItem != null) {
                    AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), recommendAdDataItem, recommendAdWrapper, AdConstants.STICKER_RECOMMEND_AD_POSITION);
                }
                
            }

            @Override
            public void onAdClosed(Object adViewObj) {
                
            }

            @Override
            public void onAdFail(int statusCode) {
                
            }

            @Override
            public void onAdShowed(Object adViewObj) {
                
            }
            
        };
        // The listener is kept in a field as well as passed in the request, keeping it reachable
        // for as long as the activity lives.
        AdManager.getInstance().loadStickerRecommendAd(new AdRequest(recommendAdListener));
    }
}
