/*
 * Shows a card for one emoji sticker package and drives its installation, either by opening a
 * store page or by starting an in-app download. setRes must be called first, because the button
 * click and the error path read the bound EmojiDownloadInfo; setRes also reattaches to a download
 * that is already running. A click on a direct URL records a statistic, can open a progress dialog
 * with an ad request, then starts the task through EmojiDownloadNotifier and registers
 * downloadListener. That listener's callbacks update the button, the inline bar and the dialog on
 * the UI thread. Both the ad callback and download success call showAd, which fills the dialog
 * with at most one ad per loadNewAd cycle.
 */
package com.jb.zcamera.image.emoji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.ad.AdConstants;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.AdRequest;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.emoji.bean.EmojiDownloadInfo;
import com.jb.zcamera.image.emoji.util.EmojiDownloadListener;
import com.jb.zcamera.image.emoji.util.EmojiDownloadNotifier;
import com.jb.zcamera.image.emoji.util.EmojiPackageScanner;
import com.jb.zcamera.utils.MarketLauncher;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdInfoBean;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.seals.camera360.selfie.beauty.R;

import java.util.List;

/**
 * 安装新Sticker引导view
 */

public class EmojiGuideView extends RelativeLayout {

    /**
     * Mode values given to setRes; they only choose which statistic key a store-link click
     * records.
     */
    public static final int MODE_DOWNLOAD = 1;
    public static final int MODE_UPDATE = 2;

    private ImageView iconView;
    private TextView titleView;
    private TextView descView;
    private Button actionButton;
    private ProgressBar downloadProgress;

    private int mode = MODE_DOWNLOAD;
    /**
     * Bound by setRes; the click listener, showDownloadError and setRes itself dereference it
     * without a null check.
     */
    private EmojiDownloadInfo downloadInfo;
    private EmojiDownloadListener downloadListener;

    /**
     * Created on the first direct-download click while ads are enabled, then reused. The dialog
     * child views below are looked up only at that point, so they stay null until the dialog
     * exists.
     */
    private AlertDialog dialog;
    private RelativeLayout progressContainer;
    private ProgressBar dialogProgress;
    private TextView percentText;
    private TextView hintText;
    private TextView statusText;

    /**
     * The constructor's Context cast to Activity; used for UI-thread posting and isFinishing
     * checks.
     */
    private Activity activity;

    private LinearLayout nativeAdContainer;
    /**
     * Native ad from the latest load; replaced by mAdLoadListener and destroyed by loadNewAd and
     * destory.
     */
    private NativeAd nativeAd;
    private LinearLayout adContainer;
    /**
     * Offline ad used when no loaded native ad exists; cleared by loadNewAd.
     */
    private AdInfoBean adInfo;
    /**
     * Together with moduleDataItem, needed for the show and click statistics, which are skipped
     * unless both are non-null.
     */
    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean moduleDataItem;
    /**
     * Latch that stops showAd from filling the dialog twice, for example when the ad callback and
     * download success both call it; only loadNewAd resets it.
     */
    private boolean adShown = false;

    /**
     * 广告加载监听
     */
    private AdSdkManager.ILoadAdvertDataListener mAdLoadListener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean haveCacheData, AdModuleInfoBean tempModuleBean) {
            // A null module bean is ignored entirely, and showAd is not called for it.
            if (tempModuleBean != null) {
                // When getAdType returns 2, the first wrapper of the SDK source list is kept, and
                // it becomes nativeAd only if its object is a NativeAd. Any other type takes the
                // first entry of the ad info list, provided that entry has an icon.
                if (tempModuleBean.getAdType() == 2) {
                    SdkAdSourceAdInfoBean sourceBean = tempModuleBean.getSdkAdSourceAdInfoBean();
                    moduleDataItem = tempModuleBean.getModuleDataItemBean();
                    // Either level may be null. A missing source or an empty list leaves adWrapper
                    // and nativeAd unchanged, although moduleDataItem has already been
                    // overwritten.
                    List<SdkAdSourceAdWrapper> infoBeans = sourceBean != null ? sourceBean.getAdViewList() : null;
                    if (infoBeans != null && !infoBeans.isEmpty()) {
                        adWrapper = infoBeans.get(0);
                        Object ad = adWrapper.getAdObject();
                        if (ad instanceof NativeAd) {
                            nativeAd = (NativeAd) ad;
                            if (DebugLog.isDebug()) {
                                DebugLog.d(this.getClass().getSimpleName(), "Emoji Native广告位FB广告加载成功" + nativeAd.getId());
                            }
                        }
                    }
                } else {
                    if (DebugLog.isDebug()) {
                        DebugLog.d(this.getClass().getSimpleName(), "Emoji Native广告位离线广告加载成功");
                    }
                    if (tempModuleBean.getAdInfoList() != null && tempModuleBean.getAdInfoList().size() > 0) {
                        if (tempModuleBean.getAdInfoList().get(0) != null && tempModuleBean.getAdInfoList().get(0).getIcon() != null) {
                            adInfo = tempModuleBean.getAdInfoList().get(0);
                        }
                    }
                }
                // showAd touches views, so it is posted to the UI thread, and only while the
                // activity is not finishing.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAd();
                        }
                    });
                }
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
        }

        @Override
        public void onAdFail(int statusCode) {
        }

        @Override
        public void onAdShowed(Object o) {
        }

        @Override
        public void onAdClicked(Object o) {
            // Reports the click only when both statistic values were captured, then closes the
            // open dialog. Any exception from either step is swallowed so the debug log below
            // still runs.
            try {
                if (adWrapper != null && moduleDataItem != null) {
                    AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper, AdConstants.EMOJI_ENTRANCE);
                }
                if ((!activity.isFinishing()) && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
            if (DebugLog.isDebug()) {
                DebugLog.d(this.getClass().getSimpleName(), "Emoji Native广告位SDK广告onAdClicked()");
            }
        }

        @Override
        public void onAdClosed(Object o) {
        }
    };

    public EmojiGuideView(Context context) {
        this(context, null);
    }

    public EmojiGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The Context must be an Activity, since it is cast and kept for runOnUiThread and
        // isFinishing.
        activity = (Activity) context;

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cs, this, true);
        iconView = (ImageView) findViewById(R.id.qw);
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.i6);
        actionButton = (Button) findViewById(R.id.qx);
        downloadProgress = (ProgressBar) findViewById(R.id.qt);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Store links open the market page and record an update or download statistic
                // according to mode. Every other URL is treated as a direct download.
                if (downloadInfo.getDownloadUrl().startsWith("market://details?id=")) {
                    MarketLauncher.gotoMarket(getContext(), downloadInfo.getDownloadUrl());
                    if (mode == MODE_UPDATE) {
                        ProStatistics.uploadStatistic("custom_cli_emoji_up");
                    } else {
                        ProStatistics.uploadStatistic("custom_cli_emoji_dl");
                    }
                } else {
                    // Holds the download URL. It is compared with entries 0 to 4 of DOWNLOAD_URLS
                    // to pick a statistic key, and later passed to startDownload.
                    final String packageName = downloadInfo.getDownloadUrl();
                    if (EmojiPackageScanner.DOWNLOAD_URLS[0].equals(packageName)) {
                        ProStatistics.uploadStatistic("custom_cli_d_s_1");
                    } else if (EmojiPackageScanner.DOWNLOAD_URLS[1].equals(packageName)) {
                        ProStatistics.uploadStatistic("custom_cli_d_s_2");
                    } else if (EmojiPackageScanner.DOWNLOAD_URLS[2].equals(packageName)) {
                        ProStatistics.uploadStatistic("custom_cli_d_s_3");
                    } else if (EmojiPackageScanner.DOWNLOAD_URLS[3].equals(packageName)) {
                        ProStatistics.uploadStatistic("custom_cli_d_s_4");
                    } else if (EmojiPackageScanner.DOWNLOAD_URLS[4].equals(packageName)) {
                        ProStatistics.uploadStatistic("custom_cli_d_s_5");
                    }

                    // With ads enabled, a progress dialog is shown, an ad is requested and the
                    // download start is posted 1000 ms later. Without ads, the download starts at
                    // once with no dialog.
                    if (AdSwitch.isEnabled()) {
                        if (dialog == null) {
                            dialog = new AlertDialog.Builder(getContext(), R.style.AdDialog)
                                    .create();
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(false);
                            // show() comes before setContentView because AlertDialog installs its
                            // own content when first shown, which would replace a layout set
                            // earlier.
                            dialog.show();
                            Window window = dialog.getWindow();
                            window.setContentView(R.layout.cq);
                            WindowManager.LayoutParams params = window.getAttributes();
                            // The dialog is 90% of ImageUtils.screenWidth wide, for example 972 px
                            // on a 1080 px screen.
                            params.width = (int) (0.9f * ImageUtils.screenWidth);// 布局宽度
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 布局高度
                            window.setAttributes(params);

                            nativeAdContainer = (LinearLayout) window.findViewById(R.id.qa);
                            adContainer = (LinearLayout) window.findViewById(R.id.qh);
                            dialogProgress = (ProgressBar) window.findViewById(R.id.qt);
                            percentText = (TextView) window.findViewById(R.id.qu);
                            hintText = (TextView) window.findViewById(R.id.qq);
                            statusText = (TextView) window.findViewById(R.id.qr);
                            progressContainer = (RelativeLayout) window.findViewById(R.id.qs);

                            percentText.setText("0%");
                            dialogProgress.setProgress(0);
                        } else {
                            // Reusing the dialog resets it to its progress state: both ad
                            // containers and the status line are hidden, the hint and progress
                            // area are shown, and the counters return to 0%.
                            nativeAdContainer.setVisibility(GONE);
                            adContainer.setVisibility(GONE);
                            statusText.setVisibility(GONE);

                            hintText.setVisibility(VISIBLE);
                            progressContainer.setVisibility(VISIBLE);
                            percentText.setText("0%");
                            dialogProgress.setProgress(0);
                            dialog.show();
                        }
                        // Blocks repeat clicks while the download runs; showDownloadError makes
                        // the button clickable again.
                        actionButton.setClickable(false);
                        loadNewAd();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped if the activity began finishing during the delay. The
                                // task is looked up by URL right after startDownload and
                                // registered with the activity; any activity that is not an
                                // ImageEditActivity is cast to MainActivity.
                                if (!activity.isFinishing()) {
                                    EmojiDownloadNotifier.startDownload(getContext(), packageName, downloadInfo.getPkgName(), downloadInfo.getVersion());
                                    EmojiDownloadNotifier.DownloadTask task = EmojiDownloadNotifier.getTask(downloadInfo.getDownloadUrl());
                                    task.addListener(downloadListener);
                                    if (activity instanceof ImageEditActivity) {
                                        ((ImageEditActivity) activity).setDownloadSuccessListener(task);
                                    } else {
                                        ((MainActivity) activity).setDownloadSuccessListener(task);
                                    }
                                }
                            }
                        }, 1000);
                    } else {
                        actionButton.setClickable(false);
                        EmojiDownloadNotifier.startDownload(getContext(), packageName, downloadInfo.getPkgName(), downloadInfo.getVersion());
                        EmojiDownloadNotifier.DownloadTask task = EmojiDownloadNotifier.getTask(downloadInfo.getDownloadUrl());
                        task.addListener(downloadListener);
                        if (activity instanceof ImageEditActivity) {
                            ((ImageEditActivity) activity).setDownloadSuccessListener(task);
                        } else {
                            ((MainActivity) activity).setDownloadSuccessListener(task);
                        }
                    }
                }
            }
        });

        downloadListener = new EmojiDownloadListener() {

            @Override
            public void onProgress(final int progress) {
                // Progress is applied on the UI thread because updateProgress changes views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(progress);
                    }
                });
            }

            @Override
            public void onFinish(boolean result) {
                // A failed download restores the button and shows the error text. Success switches
                // an open dialog to the done status and calls showAd; nothing happens on success
                // if the dialog is closed.
                if (!result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDownloadError();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                progressContainer.setVisibility(GONE);

                                hintText.setVisibility(GONE);
                                statusText.setVisibility(VISIBLE);
                                statusText.setText(R.string.f8);

                                showAd();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Returns the button to its clickable starting look and empties the inline bar. An open dialog
     * swaps its progress area for the failure text, and a toast with the same text is shown
     * whether or not the dialog is open.
     */
    private void showDownloadError() {
        actionButton.setClickable(true);
        actionButton.setText(downloadInfo.getButtonText());
        actionButton.setBackgroundResource(R.drawable.gallery_ad_button_selector);
        downloadProgress.setProgress(0);
        downloadProgress.setBackgroundResource(R.drawable.filter_store_download_begin);
        downloadProgress.setProgressDrawable(null);
        if (dialog != null && dialog.isShowing()) {
            progressContainer.setVisibility(GONE);
            hintText.setVisibility(GONE);
            statusText.setVisibility(VISIBLE);
            statusText.setText(R.string.f5);
        }
        Toast.makeText(getContext(), R.string.f5, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the card to downloadInfo and fills the icon, title, description and button text. If a
     * download for the same URL, package and version is already running, the existing task gets
     * this view's listener, the button stays disabled and the current progress shows at once.
     */
    public void setRes(int mode, EmojiDownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        this.mode = mode;
        iconView.setImageResource(this.downloadInfo.getIconResId());
        titleView.setText(this.downloadInfo.getTitle());
        descView.setText(this.downloadInfo.getDescription());
        actionButton.setText(this.downloadInfo.getButtonText());
        if (EmojiDownloadNotifier.isDownloading(downloadInfo.getDownloadUrl(), downloadInfo.getPkgName(), downloadInfo.getVersion())) {
            actionButton.setClickable(false);
            EmojiDownloadNotifier.DownloadTask task = EmojiDownloadNotifier.getTask(this.downloadInfo.getDownloadUrl());
            task.addListener(downloadListener);
            updateProgress(task.getProgress());
        } else {
            actionButton.setClickable(true);
        }
    }

    private void updateProgress(int progress) {
        if (dialog != null && dialog.isShowing()) {
            // The cap at 100 applies only when the dialog is showing, because the parameter is
            // reassigned inside this branch. Otherwise, a value such as 150 reaches the checks
            // below unchanged and is shown as 150%.
            progress = Math.min(100, progress);
            String progressStr = progress + "%";
            percentText.setText(progressStr);
            dialogProgress.setProgress(progress);
        }
        // Three looks by progress: 0 shows an empty bar on the default background, 1 to 99 adds
        // the progress drawable, and 100 or more switches to the completed background. For
        // example, 42 sets the bars to 42 and the button text to 42%. A negative value matches no
        // branch, so the button text becomes empty.
        String text = "";
        if (progress == 0) {
            text = progress + "%";
            downloadProgress.setBackgroundResource(R.drawable.filter_store_download_default);
            downloadProgress.setProgress(progress);
            actionButton.setBackgroundResource(R.drawable.filter_store_download_finish);
        } else if (progress > 0 && progress < 100) {
            text = progress + "%";
            downloadProgress.setBackgroundResource(R.drawable.filter_store_download_default);
            downloadProgress.setProgress(progress);
            downloadProgress.setProgressDrawable(getResources().getDrawable(
                    R.drawable.filter_details_progress_selector));
            actionButton.setBackgroundResource(R.drawable.filter_store_btn_selector);
        } else if (progress >= 100) {
            text = progress + "%";
            downloadProgress.setBackgroundResource(R.drawable.filter_store_download_begin);
            actionButton.setBackgroundResource(R.drawable.filter_store_download_begin);
        }
        actionButton.setText(text);
    }

    /**
     * Resets the latch and drops the previous native and offline ads before asking AdManager for a
     * new emoji ad. Whatever arrives through mAdLoadListener can then fill the dialog again.
     */
    public void loadNewAd() {
        adShown = false;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        adInfo = null;
        AdRequest request = new AdRequest(mAdLoadListener);
        AdManager.getInstance().loadEmojiAd(request);
    }

    public void showAd() {
        // Fills the dialog at most once per loadNewAd, and only while it is showing. The order of
        // choice is a loaded native ad in the native container, then the offline adInfo in the
        // generic container, then a fixed promotion built from local resources.
        if (adShown) return;
        if (dialog != null && dialog.isShowing()) {
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                adShown = true;
                nativeAdContainer.setVisibility(VISIBLE);

                KPNetworkImageView adIcon = ((KPNetworkImageView) nativeAdContainer.findViewById(R.id.qd));
                TextView adTitle = (TextView) nativeAdContainer.findViewById(R.id.qe);
                TextView adBody = (TextView) nativeAdContainer.findViewById(R.id.qf);
                MediaView adCover = (MediaView) nativeAdContainer.findViewById(R.id.qb);
                Button install = (Button) nativeAdContainer.findViewById(R.id.qg);

                NativeAd.Image icon = nativeAd.getAdIcon();
                String iconUrl = icon != null ? icon.getUrl() : null;
                adIcon.setImageUrl(iconUrl);
                adTitle.setText(nativeAd.getAdTitle());
                adBody.setText(nativeAd.getAdBody());
                adCover.setNativeAd(nativeAd);
                install.setText(nativeAd.getAdCallToAction());
                // Makes the whole native container the ad's interactive area.
                nativeAd.registerViewForInteraction(nativeAdContainer);
                // The show statistic needs both values captured by onAdInfoFinish.
                if (adWrapper != null && moduleDataItem != null) {
                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper, AdConstants.EMOJI_ENTRANCE);
                }
            } else if (adInfo != null){
                adShown = true;

                adContainer.setVisibility(VISIBLE);

                KPNetworkImageView adIcon = ((KPNetworkImageView) adContainer.findViewById(R.id.qk));
                TextView adTitle = (TextView) adContainer.findViewById(R.id.ql);
                TextView adBody = (TextView) adContainer.findViewById(R.id.qn);
                ImageView adBadge = (ImageView) adContainer.findViewById(R.id.qj);
                KPNetworkImageView adBanner = (KPNetworkImageView) adContainer.findViewById(R.id.qi);
                TextView adDown = (TextView) adContainer.findViewById(R.id.qm);
                Button adBtn = (Button) adContainer.findViewById(R.id.qo);

                adBadge.setVisibility(VISIBLE);
                adIcon.setImageUrl(adInfo.getIcon());
                adTitle.setText(adInfo.getName());
                adBody.setText(adInfo.getRemdMsg());
                adBanner.setDefaultImageResId(R.drawable.ad_default_image);
                adBanner.setImageUrl(adInfo.getBanner());
                adDown.setText(adInfo.getDownloadCountStr());
                adBtn.setText(R.string.f6);
                adBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // adInfo is checked again because loadNewAd may have cleared it after this
                        // listener was attached.
                        if (adInfo != null) {
                            AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(), adInfo, AdConstants.EMOJI_ENTRANCE, null, false);
                        }
                    }
                });
                // Records that the offline ad was shown for the emoji entrance, with an empty last
                // argument.
                AdSdkApi.showAdvert(CameraApp.getApplication(), adInfo, AdConstants.EMOJI_ENTRANCE, "");
            } else {
                adShown = true;

                adContainer.setVisibility(VISIBLE);

                KPNetworkImageView adIcon = ((KPNetworkImageView) adContainer.findViewById(R.id.qk));
                TextView adTitle = (TextView) adContainer.findViewById(R.id.ql);
                TextView adBody = (TextView) adContainer.findViewById(R.id.qn);
                ImageView adBadge = (ImageView) adContainer.findViewById(R.id.qj);
                KPNetworkImageView adBanner = (KPNetworkImageView) adContainer.findViewById(R.id.qi);
                TextView adDown = (TextView) adContainer.findViewById(R.id.qm);
                Button adBtn = (Button) adContainer.findViewById(R.id.qo);

                // Fallback when no ad is available: the badge is hidden and the icon, texts and
                // banner come from app resources.
                adBadge.setVisibility(GONE);
                adIcon.setImageResource(R.drawable.home_page_icon_gosms);
                adTitle.setText(R.string.f3);
                adBody.setText(R.string.f2);
                adBanner.setImageResource(R.drawable.gosms_down_logo);
                adBtn.setText(R.string.f1);
                adBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a fixed store link through MarketLauncher and records this
                        // fallback's own statistic key.
                        MarketLauncher.gotoMarket(getContext(), "market://details?id=com.example.sms&referrer=utm_source%3Dcom.example.camera_" + "emojidown" + "Hyperlink%26utm_campaign%3Dtraffic");
                        ProStatistics.uploadStatistic("cus_d_emoji_d_gosms");
                    }
                });
            }
        }
    }

    public void destory() {
        // Releases only the native ad; the field keeps its reference and the dialog is not
        // touched.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
