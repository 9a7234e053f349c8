/*
 * Runs the resource store screen: a title bar, a select banner, a three-tab strip and a paged
 * content view whose pages are keyed 1, 2, 3, 4, 6 and 7. Intent extras pick the first page,
 * record where the user came from, and can trigger a restore of downloaded zip files. The banner's
 * item listener is the hub: it sets currentPage, retitles the bar, shows the page and calls
 * loadStoreData. Store data is requested once, the first category is cached, and later page
 * switches reuse it. Item clicks branch by item type into apply, download, pay or detail flows,
 * and results with code 123 from child screens are passed up before the activity finishes.
 */
package com.jb.zcamera.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CustomTabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.ad.AdConstants;
import com.jb.zcamera.ad.PrestrainAdUtil2;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.DataCallback;
import com.jb.zcamera.extra.util.EditPrefs;
import com.jb.zcamera.filterstore.activity.FilterDetailsActivity;
import com.jb.zcamera.filterstore.activity.MyFilterActivity;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.data.FilterStore;
import com.jb.zcamera.filterstore.data.PipStore;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.manager.FilterManager;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.filterstore.theme.ThemeItem;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.rate.RateDialogHelper;
import com.jb.zcamera.store.filter.FilterStoreItem;
import com.jb.zcamera.store.module.StoreCategory;
import com.jb.zcamera.store.module.StoreModule;
import com.jb.zcamera.store.module.StoreNetUtil;
import com.jb.zcamera.store.module.StoreSection;
import com.jb.zcamera.store.extra.ExtraStoreItem;
import com.jb.zcamera.store.util.ClickImageCache;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.store.util.StoreUrlUtil;
import com.jb.zcamera.store.view.StoreContentView;
import com.jb.zcamera.store.view.StorePage;
import com.jb.zcamera.store.view.StoreSelectBanner;
import com.jb.zcamera.store.view.item.StoreHeaderItem;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.utils.ActivityUtil;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.jb.zcamera.vip.subscription.SubscriptionUtil;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Overrides the base class hooks for install, uninstall and payment events and forwards them to
 * storeContentView, which owns the pages. It also handles the click callbacks that StorePage
 * instances raise for store items.
 */
public class StoreActivity extends StoreBaseActivity implements View.OnClickListener {
    protected CustomTabLayout tabLayout;
    /**
     * Built by tabLayout and registered on storeContentView, so movement of the pager is reported
     * back to the tab strip.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener;
    private StoreContentView storeContentView;
    private View titleBar;
    private ImageView backButton;
    private TextView titleText;
    private ImageView vipButton;
    private ImageView localButton;

    /**
     * First category from the store response. It stays null until a request succeeds with a
     * non-empty list. Once set, loadStoreData never requests again and resolves every later page
     * from this value.
     */
    private StoreCategory storeCategory;

    // Tabs
    private StoreSelectBanner selectBanner;

    /**
     * Entry-source flags. They choose whether an applied sticker opens the image editor, the
     * camera, or the plain sticker screen, and they are forwarded to StoreMoreActivity.
     */
    private boolean startFromEdit;
    private boolean startFromCamera;

    /**
     * When set, back and close return to the main screen, ads are skipped, and
     * ActivityUtil.notifyResult is called after an installed item is chosen.
     */
    private boolean isWecloudEnter;
    /**
     * When set, onCreate shows a toast and rebuilds the filter and pip lists from zip files on
     * disk.
     */
    private boolean isErrorIn;


    /**
     * Title for each page key, read as tabTitleRes[currentPage], so there must be an entry for
     * every key from 0 to 7. Keys 1, 5, 6 and 7 share one string.
     */
    private final int[] tabTitleRes = {R.string.vd, R.string.pa,
            R.string.po, R.string.ps, R.string.pl, R.string.pa,
            R.string.pa, R.string.pa};


    /**
     * Key of the page on screen. It starts at 1, is range-checked on entry, and then only changes
     * through the banner listener or onNewIntent.
     */
    private int currentPage = 1;
    /**
     * True only while a store request is in flight. It stops loadStoreData from starting a second
     * request.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih);

        // 读取传递过来的参数
        Intent intent = getIntent();
        // Only keys 1 to 7 other than 5 are kept, because no page is added for 5. For example, an
        // extra of 0, 5 or 9 becomes 1, and 3 stays 3.
        currentPage = intent.getIntExtra("extra_first_page", 1);
        if (currentPage < 1 || currentPage > 7) {
            currentPage = 1;
        } else if (currentPage == 5) {
            currentPage = 1;
        }

        isWecloudEnter = intent.getBooleanExtra("extra_is_wecloud_enter", false);
        isErrorIn = intent.getBooleanExtra("extra_is_error_in", false);

        startFromEdit = intent.getBooleanExtra("extra_start_from_edit", false);
        startFromCamera = intent.getBooleanExtra("extra_start_from_camera", false);
        // The extras must be read before this call, because the banner selection at the end of
        // initViews uses currentPage.
        initViews();

        // try to restore downloaded zips
        restoreDownloadedZips();

        // Wecloud entries get no ad. onStart makes the same call with true.
        if (!isWecloudEnter) {
            PrestrainAdUtil2.getInstance().showAdIfReady(this, false);
        }

        // 刷新下数据
        StoreNetUtil.getInstance().refresh();
    }

    @Override
    public void onPageReselect() {
        // Re-selects the banner at the current key without changing it.
        selectBanner.select(currentPage);
    }

    private void initViews() {
        tabLayout = (CustomTabLayout) findViewById(R.id.sf);
        // Tab positions 0, 1 and 2 are not page keys. The listener below maps them to keys 1, 6
        // and 7, so tapping the third tab shows page 7.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.vf));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ve));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.vg));
        tabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    storeContentView.showPageView(1);
                } else if (position == 1) {
                    storeContentView.showPageView(6);
                } else if (position == 2) {
                    storeContentView.showPageView(7);
                }
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {

            }
        });
        pageChangeListener = tabLayout.createOnPageChangeListener();

        // content view
        storeContentView = (StoreContentView) findViewById(R.id.f7);
        // Two listeners are registered: the tab strip's own listener, and one that keeps the
        // banner in step with swipes.
        storeContentView.addOnPageChangeListener(pageChangeListener);
        storeContentView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions and page keys differ, so getIndexKey turns the selected position
                // into the key the banner expects.
                selectBanner.select(storeContentView.getIndexKey(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Every page shares the loader and options from the base class. The flag, the number and
        // the ad key are handed straight to StorePage. Pages 1 and 6 get no ad key, and no page is
        // added for key 5.
        storeContentView.addPageView(1,
                new StorePage(this, storeLoader, storeOptions, true, 1002, null));
        storeContentView.addPageView(6,
                new StorePage(this, storeLoader, storeOptions, false, 0, null));
        storeContentView.addPageView(7,
                new StorePage(this, storeLoader, storeOptions, true, 2180, AdConstants.adKey7));
        storeContentView.addPageView(2,
                new StorePage(this, storeLoader, storeOptions, true, 2176, AdConstants.adKey2));
        storeContentView.addPageView(3,
                new StorePage(this, storeLoader, storeOptions, true, 2174, AdConstants.adKey3));
        storeContentView.addPageView(4,
                new StorePage(this, storeLoader, storeOptions, true, 2178, AdConstants.adKey4));
        // The limit is one less than the page count, so the pager keeps every other page attached
        // instead of rebuilding it on each switch.
        storeContentView.setOffscreenPageLimit(storeContentView.pageSize() - 1);

        // select banner
        selectBanner = (StoreSelectBanner) findViewById(R.id.t0);
        selectBanner.setOnItemClickListener(new StoreSelectBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // currentPage is set first because the title lookup, the cache update,
                // showPageView and loadStoreData below all read it.
                currentPage = index;
                titleText.setText(tabTitleRes[currentPage]);
                updateFilterCacheForPage(currentPage);

                storeContentView.showPageView(currentPage);
                loadStoreData();

                // The tab strip only switches among keys 1, 6 and 7, so it is shown only on those
                // pages.
                if (currentPage == 1 || currentPage == 6 || currentPage == 7) {
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
            }
        });

        // Title bar
        titleBar = findViewById(R.id.sl);
        backButton = (ImageView) findViewById(R.id.sm);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.sn);

        vipButton = (ImageView) findViewById(R.id.tg);
        // The unlock button is made visible and clickable only when every paid and pro check
        // fails. Otherwise it keeps its layout state and gets no click listener.
        if (PaymentUtil.isPaid() || CameraFeatures.isCameraPro()
                || CameraFeatures.isFilterPro() || SubscriptionUtil.isSubscribed() || CameraFeatures.isPipPro()) {
            // Do nothing if pro version
        } else {
            vipButton.setVisibility(View.VISIBLE);
            vipButton.setOnClickListener(this);
        }

        localButton = (ImageView) findViewById(R.id.th);
        localButton.setVisibility(View.VISIBLE);
        localButton.setOnClickListener(this);


        // This runs last, after titleText, tabLayout and storeContentView exist, because the
        // banner's item listener uses all three.
        selectBanner.select(currentPage);
        // The theme is applied once here, after every themed view has been looked up.
        onThemeChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a wecloud entry, the back key goes to the main screen and is consumed. Every other
        // key, and back on a normal entry, goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && isWecloudEnter) {
            ActivityUtil.backToMain(this);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if (view == localButton) {
            Intent intent = new Intent(this, MyFilterActivity.class);
            // The local screen counts its pages one lower than the store. For example, store page
            // 3 opens it at 2, while page 0 maps to 0 and does not pass the camera flag.
            if (currentPage == 0) {
                intent.putExtra("extra_first_page", 0);
            } else {
                intent.putExtra("extra_first_page", currentPage - 1);
                intent.putExtra("extra_start_from_camera", startFromCamera);
            }
            intent.putExtra("extra_is_wecloud_enter", isWecloudEnter);
            // Request 3001 is handled in onActivityResult, both for a chosen item and for lists of
            // deleted filters and pips.
            startActivityForResult(intent, 3001);
        } else if (view == vipButton) {
            // The dialog is created on the first click and reused after that.
            if (vipDialog == null) {
                vipDialog = new SVipDialog(this);
            }
            vipDialog.showSubscription(5);
        } else if (view == backButton) {
            // A wecloud entry first returns to the main screen; every entry then finishes this
            // activity.
            if (isWecloudEnter) {
                ActivityUtil.backToMain(this);

            }
            this.finish();
        }
    }

    /**
     * There are four outcomes. With no request in flight and nothing cached, it starts a request
     * and shows a spinner. With a cached category, it loads the current page at once. While a
     * request is pending, it only shows the spinner on the new page. Any remaining case shows the
     * error view.
     */
    private void loadStoreData() {
        if (!loading && storeCategory == null) {
            loading = true;
            storeContentView.startCenterProgressView(currentPage);
            StoreNetUtil.getInstance().requestStoreData(new DataCallback<ArrayList<StoreCategory>>() {

                @Override
                public void onResult(int status, ArrayList<StoreCategory> categories,
                        int id, int page, int total, boolean isAll) {
                    // The callback can arrive after the activity is closing, so it touches no
                    // state in that case. loading is cleared first so a later page switch can
                    // retry after a failure.
                    if (!isFinishing()) {
                        loading = false;
                        if (status == 1) {
                            if (categories != null && !categories.isEmpty()) {
                                // Only the first category is kept. Every page is resolved from its
                                // id.
                                storeCategory = categories.get(0);
                                // findIndex combines the page key and the category id. A result of
                                // -1 means this page has no data, so the empty view is shown
                                // rather than a load.
                                int index = StoreNavigator.findIndex(currentPage, storeCategory.getId());
                                if (index == -1) {
                                    storeContentView.showNoDataView(currentPage);
                                } else {
                                    storeContentView.getData(currentPage, index, 1, true);
                                }
                            } else {
                                storeContentView.showNoDataView(currentPage);
                            }
                        } else {
                            // A non-1 status leaves storeCategory null and loading false. The next
                            // page switch therefore reaches the error branch of loadStoreData
                            // without making a new request.
                            storeContentView.showErrorView(currentPage);
                        }
                    }
                }
            }, this);
        } else if (storeCategory != null) {
            int index = StoreNavigator.findIndex(currentPage, storeCategory.getId());
            if (index == -1) {
                storeContentView.showNoDataView(currentPage);
            } else {
                storeContentView.getData(currentPage, index, 1, true);
            }
        } else if (loading) {
            storeContentView.startCenterProgressView(currentPage);
        } else {
            storeContentView.showErrorView(currentPage);
        }
    }

    @Override
    public void onThemeInstalled(String pkgName, boolean dismissActivity) {
        super.onThemeInstalled(pkgName, dismissActivity);
        // The base class handles the event first, and then the pages update the item states they
        // show.
        storeContentView.dealInstall(pkgName, dismissActivity);
    }

    @Override
    public void onThemeUninstalled(String pkgName, boolean dismissActivity) {
        super.onThemeUninstalled(pkgName, dismissActivity);
        storeContentView.dealUninstall(pkgName, dismissActivity);
    }

    @Override
    public void onStickerInstalled(String pkgName, boolean dismissActivity) {
        super.onStickerInstalled(pkgName, dismissActivity);
        storeContentView.dealInstall(pkgName, dismissActivity);
    }

    @Override
    public void onStickerUninstalled(String pkgName, boolean dismissActivity) {
        super.onStickerUninstalled(pkgName, dismissActivity);
        storeContentView.dealUninstall(pkgName, dismissActivity);
    }

    @Override
    public void onFilterInstalled(String pkgName) {
        super.onFilterInstalled(pkgName);
        // Filter and pip installs pass false for dismissActivity, because their callbacks carry no
        // such flag.
        storeContentView.dealInstall(pkgName, false);
    }

    @Override
    public void onPipInstalled(String pkgName) {
        super.onPipInstalled(pkgName);
        storeContentView.dealInstall(pkgName, false);
    }

    @Override
    public void dealPayOver(String productId) {
        // Payment completion is only forwarded to the pages. No base hook is called here.
        storeContentView.dealPayOver(productId);
    }

    /**
     * Handles the main button on a store item. An item that is already usable is applied or
     * returned. An unlocked or free item is downloaded. A locked item of pay type 1 opens its
     * detail screen if PaymentUtil reports a purchase, and otherwise goes to payCoin. Item types
     * other than the four checked here are ignored.
     */
    @Override
    public void clickDownload(StoreItem item, ImageView imageView) {
        if (item instanceof FilterStoreItem) {
            ContentInfo filterGroup = ContentInfo.from((FilterStoreItem) item);
            // An installed filter is handed back to the caller as result 123 with return type 0.
            // finish() does not stop this method, so the wecloud notify still runs afterwards.
            if (item.isInstalled()) {
                Intent intent = new Intent();
                intent.putExtra("extra_name", item.getName());
                intent.putExtra("extra_package_name", item.getPackageName());
                intent.putExtra("extra_return_type", 0);
                setResult(123, intent);
                finish();

                if (isWecloudEnter) {
                    ActivityUtil.notifyResult(this, false, item.getPackageName(), item.getName());
                }
            } else if (item.isPayType(1)) {
                if (item.isUnlocked()) {
                    startDownload(filterGroup, imageView);

                    ProStatistics.logValue("custom_store_down_filter",
                            "" + ((FilterStoreItem) item).getStatId());
                } else {
                    // A locked item for a user who has paid is routed to the detail screen through
                    // clickEnter rather than being downloaded.
                    if (PaymentUtil.isPaid()) {
                        clickEnter(item, imageView, false);
                    } else {
                        payCoin(item);
                    }
                }
            } else {
                startDownload(filterGroup, imageView);

                ProStatistics.logValue("custom_store_down_filter",
                        "" + ((FilterStoreItem) item).getStatId());
            }
        } else if (item instanceof StickerItem) {
            int type = ((StickerItem) item).getType();
            // Only type 1 stickers are downloaded inside the app. Every other type is sent to the
            // market link.
            boolean showDownload = (type == 1);
            StickerItem stickerItem = (StickerItem) item;
            // Two states are tracked: whether a separate app with the package is present, which is
            // stored on the item, and whether the sticker is installed for use, which decides
            // between applying and downloading.
            boolean install = ShareImageTools.getAppIsInstalled(this, item.getPackageName());
            boolean apply = item.isInstalled();
            stickerItem.setAppInstalled(install);

            if (item.isPayType(1)) {
                if (item.isUnlocked()) {
                    if (apply) {
                        // The entry source decides where the sticker opens. Edit is checked before
                        // camera, so if both flags are set the editor wins.
                        if (getIsFromEdit()) {
                            ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, item.getPackageName());
                        } else if (getIsFromCamera()) {
                            MainActivity.startMainActivityGoToAddEmojiNewIntent(this, item.getPackageName());
                        } else {
                            ActivityUtil.openSticker(this, item.getPackageName());
                        }

                        // 统计点
                        ProStatistics.logEvent("custom_s_cli_a_sticker");
                    } else {
                        // The rate dialog is shown before either download route starts.
                        RateDialogHelper.show(this);
                        if (showDownload) {
                            startDownload(stickerItem, imageView);
                        } else {
                            MarketLauncher.gotoMarket(this, item.getDownloadUrl());
                        }

                        // 统计点
                        ProStatistics.logEvent("custom_s_cli_d_sticker");
                        ProStatistics.logWithPackage("custom_cli_down_sticker", item.getPackageName());

                        ProStatistics.logValue("custom_store_down_sticker",
                                "" + ((StickerItem) item).getMapId());
                    }
                } else {
                    payCoin(item);
                }
            } else {
                // Free stickers follow the same apply and download steps as unlocked paid ones.
                if (apply) {
                    if (getIsFromEdit()) {
                        ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, item.getPackageName());
                    } else if (getIsFromCamera()) {
                        MainActivity.startMainActivityGoToAddEmojiNewIntent(this, item.getPackageName());
                    } else {
                        ActivityUtil.openSticker(this, item.getPackageName());
                    }

                    // 统计点
                    ProStatistics.logEvent("custom_s_cli_a_sticker");
                } else {
                    RateDialogHelper.show(this);
                    if (showDownload) {
                        startDownload(stickerItem, imageView);
                    } else {
                        MarketLauncher.gotoMarket(this, item.getDownloadUrl());
                    }

                    // 统计点
                    ProStatistics.logEvent("custom_s_cli_d_sticker");
                    ProStatistics.logWithPackage("custom_cli_down_sticker", item.getPackageName());

                    ProStatistics.logValue("custom_store_down_sticker",
                            "" + ((StickerItem) item).getMapId());
                }
            }
        } else if (item instanceof ThemeItem) {
            // A theme counts as installed only when an app with its package is present. That
            // result is written back to the item before the branch.
            boolean apply = ShareImageTools.getAppIsInstalled(this, item.getPackageName());
            item.setInstalled(apply);
            if (item.isPayType(1)) {
                if (item.isUnlocked()) {
                    if (apply) {
                        // Applying a theme stores its package as the selected one and returns to
                        // the main screen.
                        ThemeManager.getInstance().setSelectedPackage(item.getPackageName());
                        ActivityUtil.backToMain(this);

                        // 统计点
                        ProStatistics.logEvent("custom_s_cli_a_theme");
                    } else {
                        RateDialogHelper.show(this);
                        MarketLauncher.gotoMarket(this, item.getDownloadUrl());

                        // 统计点
                        ProStatistics.logEvent("custom_s_cli_d_theme");
                        ProStatistics.logWithPackage("custom_cli_down_theme", item.getPackageName());
                        ProStatistics.logValue("custom_store_down_theme",
                                "" + ((ThemeItem) item).getMapId());
                    }
                } else {
                    payCoin(item);
                }
            } else {
                if (apply) {
                    ThemeManager.getInstance().setSelectedPackage(item.getPackageName());
                    ActivityUtil.backToMain(this);
                    ProStatistics.logEvent("custom_s_cli_a_theme");
                } else {
                    RateDialogHelper.show(this);
                    MarketLauncher.gotoMarket(this, item.getDownloadUrl());

                    // 统计点
                    ProStatistics.logEvent("custom_s_cli_d_theme");
                    ProStatistics.logWithPackage("custom_cli_down_theme", item.getPackageName());
                    ProStatistics.logValue("custom_store_down_theme",
                            "" + ((ThemeItem) item).getMapId());
                }
            }
        } else if (item instanceof ExtraStoreItem) {
            // Extra items follow the filter flow, but return type 4 and pass true to notifyResult.
            ContentInfo filterGroup = ContentInfo.from((ExtraStoreItem) item);
            if (item.isInstalled()) {
                Intent intent = new Intent();
                intent.putExtra("extra_name", item.getName());
                intent.putExtra("extra_package_name", item.getPackageName());
                intent.putExtra("extra_return_type", 4);
                setResult(123, intent);
                finish();

                if (isWecloudEnter) {
                    ActivityUtil.notifyResult(this, true, item.getPackageName(), item.getName());
                }
            } else if (item.isPayType(1)) {
                if (item.isUnlocked()) {
                    startDownload(filterGroup, imageView);

                    ProStatistics.logValue("custom_store_down_pip",
                            "" + ((ExtraStoreItem) item).getStatId());
                } else {
                    if (PaymentUtil.isPaid()) {
                        clickEnter(item, imageView, false);
                    } else {
                        payCoin(item);
                    }
                }
            } else {
                startDownload(filterGroup, imageView);
                ProStatistics.logValue("custom_store_down_pip",
                        "" + ((ExtraStoreItem) item).getStatId());
            }
        }
    }

    /**
     * Opens the detail screen for an item. Filters and extra items go to FilterDetailsActivity
     * under request 1002. Stickers and themes go through StoreNavigator. The entrance value is 4
     * for banner clicks and 1 otherwise.
     */
    @Override
    public void clickEnter(StoreItem item, ImageView imageView, boolean fromBanner) {
        if (item instanceof FilterStoreItem) {
            ContentInfo contentInfo = ContentInfo.from((FilterStoreItem) item);
            Intent intent = new Intent(this, FilterDetailsActivity.class);
            intent.putExtra("extra_res_type", contentInfo.getResType());
            intent.putExtra("extra_contentInfoBO", contentInfo);
            intent.putExtra("extra_is_wecloud_enter", isWecloudEnter);
            if (fromBanner) {
                intent.putExtra("extra_entrance", 4);
            } else {
                intent.putExtra("extra_entrance", 1);
            }
            // The image name is split on "##". For example, "a##b.gif" gives two parts and the
            // second ends in .gif, so no drawable is cached. "a##b.png" caches the drawable of the
            // clicked view if it has one.
            String fileName = contentInfo.getImage();
            String[] pkgs = fileName.split("##");
            if (pkgs.length == 2 && pkgs[1].endsWith(".gif")) {
                // Every branch writes the shared static cache, so a drawable from an earlier click
                // is never left behind for this item.
                ClickImageCache.cachedImage = null;
                startActivityForResult(intent, 1002);
            } else {
                if (imageView != null && imageView.getDrawable() != null) {
                    ClickImageCache.cachedImage = imageView.getDrawable();
                    startActivityForResult(intent, 1002);
                } else {
                    ClickImageCache.cachedImage = null;
                    startActivityForResult(intent, 1002);
                }
            }
        } else if (item instanceof StickerItem) {
            if (fromBanner) {
                // Stickers opened from camera use openDetail. All other stickers use
                // openDetailForEdit, which also receives the edit flag.
                if (getIsFromCamera()) {
                    StoreNavigator.openDetail(this, item, 4);
                } else {
                    StoreNavigator.openDetailForEdit(this, item, 4, getIsFromEdit());
                }
            } else {
                if (getIsFromCamera()) {
                    StoreNavigator.openDetail(this, item, 1);
                } else {
                    StoreNavigator.openDetailForEdit(this, item, 1, getIsFromEdit());
                }
            }
        } else if (item instanceof ThemeItem) {
            if (fromBanner) {
                StoreNavigator.openTheme(this, item, 4);
            } else {
                StoreNavigator.openTheme(this, item, 1);
            }
        } else if (item instanceof ExtraStoreItem) {
            ContentInfo contentInfo = ContentInfo.from((ExtraStoreItem) item);
            Intent intent = new Intent(this, FilterDetailsActivity.class);
            intent.putExtra("extra_res_type", contentInfo.getResType());
            intent.putExtra("extra_contentInfoBO", contentInfo);
            intent.putExtra("extra_is_wecloud_enter", isWecloudEnter);
            if (fromBanner) {
                intent.putExtra("extra_entrance", 4);
            } else {
                intent.putExtra("extra_entrance", 1);
            }
            String fileName = contentInfo.getImage();
            String[] pkgs = fileName.split("##");
            if (pkgs.length == 2 && pkgs[1].endsWith(".gif")) {
                ClickImageCache.cachedImage = null;
                startActivityForResult(intent, 1002);
            } else {
                if (imageView != null && imageView.getDrawable() != null) {
                    ClickImageCache.cachedImage = imageView.getDrawable();
                    startActivityForResult(intent, 1002);
                } else {
                    ClickImageCache.cachedImage = null;
                    startActivityForResult(intent, 1002);
                }
            }
        }

        // Banner clicks are logged with the current page key, whatever the item type.
        if (fromBanner) {
            ProStatistics.logValue("custom_store_cli_banner", "" + currentPage);
        }
    }

    /**
     * Handles "more" on a section header. When the header type matches the page on screen and the
     * section has a module, it opens StoreMoreActivity for that module. Otherwise it switches the
     * banner to the page for that type. Header types 2 to 4 match pages of the same key; type 1
     * matches pages 1, 6 and 7.
     */
    @Override
    public void clickMore(StoreHeaderItem forListView) {
        StoreSection section = forListView.getSection();
        StoreModule module = section.getModule();
        if (forListView.getType() == 1) {
            if ((currentPage == 1 || currentPage == 6 || currentPage == 7)
                    && module != null) {
                String title = section.getTitle();
                // Nothing opens when the module id or the title is empty. Integer.parseInt throws
                // NumberFormatException for a non-numeric id.
                if (!TextUtils.isEmpty(module.getId()) && !TextUtils.isEmpty(title)) {
                    StoreMoreActivity.startStoreMoreActivityForResult(this,
                            Integer.parseInt(module.getId()), title,
                            3002, isWecloudEnter, getIsFromEdit(), getIsFromCamera());
                }
            } else {
                // This is reached from a page other than 1, 6 or 7, or when the module is null. It
                // jumps to page 1 rather than opening a list.
                selectBanner.select(1);
            }
        } else if (forListView.getType() == 2) {
            if (currentPage == 2 && module != null) {
                String title = section.getTitle();
                if (!TextUtils.isEmpty(module.getId()) && !TextUtils.isEmpty(title)) {
                    StoreMoreActivity.startStoreMoreActivityForResult(this,
                            Integer.parseInt(module.getId()), title,
                            3002, isWecloudEnter, getIsFromEdit(), getIsFromCamera());
                }
            } else {
                selectBanner.select(2);
            }
        } else if (forListView.getType() == 3) {
            if (currentPage == 3 && module != null) {
                String title = section.getTitle();
                if (!TextUtils.isEmpty(module.getId()) && !TextUtils.isEmpty(title)) {
                    StoreMoreActivity.startStoreMoreActivityForResult(this,
                            Integer.parseInt(module.getId()), title,
                            3002, isWecloudEnter, getIsFromEdit(), getIsFromCamera());
                }
            } else {
                selectBanner.select(3);
            }
        } else if (forListView.getType() == 4) {
            if (currentPage == 4 && module != null) {
                String title = section.getTitle();
                if (!TextUtils.isEmpty(module.getId()) && !TextUtils.isEmpty(title)) {
                    StoreMoreActivity.startStoreMoreActivityForResult(this,
                            Integer.parseInt(module.getId()), title,
                            3002, isWecloudEnter, getIsFromEdit(), getIsFromCamera());
                }
            } else {
                selectBanner.select(4);
            }
        }

        // The click is logged whichever branch ran, with the section position and page key.
        ProStatistics.logClick("custom_store_cli_more",
                "" + section.getPosition(), "" + currentPage);
    }

    /**
     * Getter method for editing needed fields.
     *
     * @return true if from image edit, false otherwise.
     */
    public boolean getIsFromEdit() {
        return startFromEdit;
    }

    /**
     * Getter method for camera needed fields.
     *
     * @return true if from camera mode, false otherwise.
     */
    public boolean getIsFromCamera() {
        return startFromCamera;
    }

    /**
     * The base class gets the first chance. If it handles the result, nothing else runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // A choice of 123 made in a detail, local or more screen is copied into a fresh intent and
        // passed up as this activity's own result. If an extra is missing, the return type
        // defaults to -1.
        if ((requestCode == 1002
                || requestCode == 3001
                || requestCode == 3002) && resultCode == 123) {
            Intent intent = new Intent();
            String itemName = data.getStringExtra("extra_name");
            String itemPackage = data.getStringExtra("extra_package_name");
            int itemType = data.getIntExtra("extra_return_type", -1);
            intent.putExtra("extra_name", itemName);
            intent.putExtra("extra_package_name", itemPackage);
            intent.putExtra("extra_return_type", itemType);
            setResult(123, intent);
            finish();
        } else if (requestCode == 3001 && data != null) {
            ArrayList<FilterItem> deleteFilterItemList = (ArrayList<FilterItem>)
                    data.getSerializableExtra("extra_delete_filter_list");
            ArrayList<FilterItem> deletePipItemList = (ArrayList<FilterItem>)
                    data.getSerializableExtra("extra_delete_pip_list");
            if (deleteFilterItemList != null) {
                int size = deleteFilterItemList.size();
                for (int i = 0; i < size; i++) {
                    storeContentView.dealUninstall(deleteFilterItemList.get(i).getPackageName(), false);
                }
            }
            if (deletePipItemList != null) {
                int size = deletePipItemList.size();
                for (int i = 0; i < size; i++) {
                    storeContentView.dealUninstall(deletePipItemList.get(i).getPackageName(), false);
                }
            }
        }
    }

    /**
     * If the new-item flag names this page, the flag is cleared. Page 1 also clears the new-filter
     * mark, so opening a page consumes its badge.
     */
    private void updateFilterCacheForPage(int pageSelected) {
        if (EditPrefs.hasNewStoreItem() && EditPrefs.getNewStoreItemTab() == pageSelected) {
            EditPrefs.setHasNewStoreItem(false);
        }
        if (pageSelected == 1 && FilterUtils.hasNewFilter()) {
            FilterUtils.clearNewFilter();
        }
    }

    /**
     * Runs only for an error entry. It lists the filter root folder, keeps names ending in .zip,
     * and passes the bare names to both the filter and pip stores.
     */
    private void restoreDownloadedZips() {
        if (isErrorIn) {
            try {
                Toast.makeText(this, R.string.gf, Toast.LENGTH_LONG).show();
                String filterDir = (BitmapFileSaver.getFilterRootPath());
                File file = new File(filterDir);
                // File.list returns null when the path is not a readable directory. In that case
                // an empty list is still passed to both stores.
                String[] filterNames = file.list();
                ArrayList<String> tmpList = new ArrayList<String>();
                if (filterNames != null) {
                    for (String filterName : filterNames) {
                        if (!TextUtils.isEmpty(filterName) && filterName.endsWith(".zip")) {
                            // The name is cut at the first ".zip". For example, "abc.zip" gives
                            // "abc", and "a.zip.zip" gives "a".
                            tmpList.add(filterName.substring(0, filterName.indexOf(".zip")));
                        }
                    }
                }

                FilterStore.getInstance().syncZipFilters(tmpList);
                PipStore.getInstance().restorePips(tmpList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        // The banner, title bar and tab strip take the primary color, and the selected text and
        // indicator take the emphasis color.
        selectBanner.doColorUIChange(getPrimaryColor(), getEmphasisColor());
        titleBar.setBackgroundColor(getPrimaryColor());
        tabLayout.setBackgroundColor(getPrimaryColor());
        tabLayout.setTabSelectedTextColor(getEmphasisColor());
        tabLayout.setSelectedIndicatorColor(getEmphasisColor());
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Each view gets a drawable or color from getThemeDrawable or getThemeColor. Where two
        // resources are given, both are passed through as they are.
        selectBanner.doThemeChanged(getPrimaryColor(), getEmphasisColor());

        titleBar.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_panel_bg, R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
        titleText.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));

        vipButton.setImageDrawable(getThemeDrawable(R.drawable.store_unlock_icon));
        vipButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));

        localButton.setImageDrawable(getThemeDrawable(R.drawable.store_local_icon));
        localButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));


        tabLayout.setBackgroundDrawable(getThemeDrawable(R.drawable.store_select_banner_bg, R.drawable.primary_color));
        tabLayout.setTabSelectedTextColor(getThemeColor(R.color.store_select_banner_selected_text_color, R.color.accent_color));
        tabLayout.setSelectedIndicatorColor(getThemeColor(R.color.store_select_banner_indicator_color, R.color.accent_color));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isWecloudEnter) {
            // Skipped for wecloud entries, like the call in onCreate. onCreate passes false and
            // this call passes true.
            PrestrainAdUtil2.getInstance().showAdIfReady(this, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A missing extra keeps the current page; a key no page has falls back to 1, as in
            // onCreate.
            currentPage = intent.getIntExtra("extra_first_page", currentPage);
            if (currentPage < 1 || currentPage > 7 || currentPage == 5) {
                currentPage = 1;
            }
            // Re-selects the banner for the new key. The title, tab strip and content follow
            // through the banner's item listener.
            selectBanner.select(currentPage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pages are torn down first. The ad listener is cleared only where it could have been
        // used, and FilterManager is released last.
        storeContentView.destory();

        if (!isWecloudEnter) {
            PrestrainAdUtil2.getInstance().clearListener(this);
        }
        FilterManager.getInstance().release();
    }

}
