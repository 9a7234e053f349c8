/*
 * Shows one store category as a scrolling list of item rows, loaded page by page, with an optional
 * native ad placed in the list. A full load runs through dataCallback, which picks the current
 * category and display mode. doFinishRequest then either builds grouped sections with headers and
 * a banner header (mode 1) or a single flat category (mode 2). Later page loads append to the
 * current category. Pay, install and uninstall events update the flags of matching items in place
 * and refresh the adapter. The ad is requested on the first pageSelect and inserted after data
 * arrives, or immediately if data is already shown.
 */
package com.jb.zcamera.store.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.AdRequest;
import com.jb.zcamera.ad.wrapper.NativeAdWrapper;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.DataCallback;
import com.jb.zcamera.extra.util.ExtraConfig;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.filterstore.theme.ThemeItem;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.store.adapter.StoreListAdapter;
import com.jb.zcamera.store.extra.ExtraStoreItem;
import com.jb.zcamera.store.filter.FilterStoreItem;
import com.jb.zcamera.store.module.BannerInfo;
import com.jb.zcamera.store.module.StoreCategory;
import com.jb.zcamera.store.module.StoreNetUtil;
import com.jb.zcamera.store.module.StoreSection;
import com.jb.zcamera.store.util.StoreClickHandler;
import com.jb.zcamera.store.util.StoreHeaderViewFactory;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.store.view.item.AdStoreItem;
import com.jb.zcamera.store.view.item.StoreHeaderItem;
import com.jb.zcamera.store.view.item.StoreItem2;
import com.jb.zcamera.store.view.item.StoreRowItem;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店页面，分两种类型：
 * type=1：按频道分组显示，带banner和头部
 * type=2：只显示当前频道
 */
public class StorePage extends IStorePage {
    /**
     * Must be the Activity this view was created with; it is used for the adapter, UI-thread
     * posting and finishing checks.
     */
    protected Activity activity;
    protected StoreListView listView;
    protected StoreListAdapter adapter;
    protected StoreCategory currentCategory;
    protected ArrayList<StoreCategory> categories;
    // 中间正在加载
    protected ProgressView centerProgress;
    // 底部正在加载
    protected ProgressView bottomProgress;
    // 加载失败
    protected LinearLayout failureView;
    /**
     * Single entry point for load results, used both by StoreNetUtil and by setShowData, so both
     * paths share the same paging and mode logic.
     */
    protected DataCallback<ArrayList<StoreCategory>> dataCallback;
    /**
     * True while a request is in flight; getData refuses new requests until the callback clears
     * it.
     */
    protected boolean loading = false;
    /**
     * type is typeOne or typeTwo once a category is chosen; currentPage is the last page received
     * and maxPage the current category's page count, both starting at 0 from init.
     */
    private int type, currentPage, maxPage;
    private final int typeOne = 1, typeTwo = 2;
    /**
     * needsLoad gates the one-time ad request in pageSelect; useGridLayout is recomputed by every
     * buildRows call; adShown stops the ad from being placed twice in the same list.
     */
    private boolean needsLoad, useGridLayout, adShown;
    private int adPosition;
    private String adPlacement;
    /**
     * Rows currently handed to the adapter; each rebuild replaces this list, and the ad item is
     * inserted into it directly.
     */
    private ArrayList<StoreItem2> items;
    private AdSdkManager.ILoadAdvertDataListener adListener;
    private NativeAd nativeAd;
    private AdStoreItem adItem;
    private StoreBannerHeaderView bannerHeader;
    private StoreBannerHeaderView.BannerClickListener bannerListener;
    private StoreClickHandler clickHandler;
    private IStorePage.StorePageListener clickListener;
    /**
     * Header view used for the ad only in the single-column layout; removed from the list when the
     * ad is clicked.
     */
    private View adHeaderView;
    /**
     * Kept from the ad result so that show and click statistics can be reported for the same ad.
     */
    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean adModuleData;

    /**
     * The context must be an Activity, because it is cast to one below.
     */
    public StorePage(Context context, @NonNull IStorePage.StorePageListener clickListener, StoreClickHandler clickHandler, boolean needsLoad, int adPosition, String placement) {
        super(context);
        // Built before initView so that no load can arrive before the callback exists.
        dataCallback = new DataCallback<ArrayList<StoreCategory>>() {
            @Override
            public void onResult(int resultCode,
                          ArrayList<StoreCategory> data,
                          int categoryType,
                          int page,
                          int total,
                          boolean hasNetwork) {

                // Cleared first so that a new request is allowed even when this result is a
                // failure.
                loading = false;
                stopLoadMore();

                // Only result code 1 updates categories and paging; any other code goes straight
                // to doFinishRequest, which shows the failure view if the adapter is still empty.
                if (resultCode == 1) {
                    // When this last flag is true, the whole category list is rebuilt; when false,
                    // the result is treated as an extra page of the current category.
                    if (hasNetwork) {
                        int len = data.size();
                        // Replaced on every full load, so sibling categories from an earlier load
                        // never carry over.
                        categories = new ArrayList<>();
                        for (int i = 0; i < len; i++) {

                            StoreCategory storeSection = data.get(i);
                            // The category whose id matches the request becomes current, and its
                            // own type selects grouped (1) or single (2) display; other type
                            // values leave the mode unchanged.
                            if (storeSection.getId() == categoryType) {
                                currentCategory = storeSection;
                                if (currentCategory.getType() == 1) {
                                    setType(typeOne);
                                } else if (currentCategory.getType() == 2) {
                                    setType(typeTwo);
                                }
                            } else {
                                // Only type-2 siblings become sections of the grouped view; other
                                // types are dropped.
                                if (storeSection.getType() == 2) {
                                    categories.add(storeSection);
                                }
                            }
                        }
                    } else {
                        // Page results only extend the current category in single mode, and only
                        // when the result belongs to the same category id; only the first entry of
                        // data is read.
                        if (data != null && !data.isEmpty()) {
                            if (getType() == typeTwo) {
                                if (currentCategory != null && currentCategory.getId() == categoryType) {
                                    currentCategory.getItems().addAll(data.get(0).getItems());
                                }
                            }
                        }
                    }

                    // If no category has been matched yet, maxPage stays 0, which blocks further
                    // page loads in getData.
                    maxPage = currentCategory != null ? currentCategory.getPageCount() : 0;
                    currentPage = page;
                }

                doFinishRequest(resultCode, currentCategory, categories, categoryType, page, total, hasNetwork);
            }
        };
        // initView must run before init because init attaches the adapter to the listView it
        // finds.
        activity = (Activity) getContext();
        this.clickListener = clickListener;
        this.clickHandler = clickHandler;
        this.needsLoad = needsLoad;
        this.adPosition = adPosition;
        this.adPlacement = placement;
        this.useGridLayout = false;
        initView();
        init();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Inflates the layout into this view itself (attach to root) and wires the retry tap and
     * load-more.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ik, this, true);
        setBackgroundColor(Color.WHITE);
        // 列表
        listView = (StoreListView) findViewById(R.id.a7w);
        centerProgress = (ProgressView) findViewById(R.id.jk);
        bottomProgress = (ProgressView) findViewById(R.id.r4);
        failureView = (LinearLayout) findViewById(R.id.sr);
        // Tapping the failure view hands retry to the owner through clickHandler rather than
        // reloading here.
        failureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickHandler.onRetry();
            }
        });

        // Scrolling to the end asks for the next page of the current category; before the first
        // result sets currentCategory nothing is requested. Pull to refresh does nothing.
        listView.setOnLoadListener(new StoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore(StoreListView xListView) {
                if (currentCategory != null) {
                    getData(currentCategory.getId(), currentPage + 1, false);
                }
            }

            @Override
            public void onRefresh(StoreListView xListView) {

            }
        });
    }

    /**
     * Resets paging to 0 so that the first full request passes the page check in getData.
     */
    public void init() {

        currentPage = 0;
        maxPage = 0;
        items = new ArrayList<>();
        adapter = new StoreListAdapter(activity, items, clickListener);
        listView.setAdapter(adapter);

        // Banner taps forward the banner's store item as a normal item click.
        bannerListener = new StoreBannerHeaderView.BannerClickListener() {
            @Override
            public void onBannerClick(BannerInfo banner) {
                if (banner != null) {
                    clickBanner(banner.getStoreItem());
                }
            }
        };
    }

    /**
     * Requests a page only if none is loading and the page is newer than currentPage; page loads
     * must also be within maxPage, full loads skip that limit. Example: after page 1 of a 3-page
     * category, page 2 and 3 pass, page 4 is ignored.
     */
    @Override
    public void getData(int categoryType, int page, boolean isAll) {
        if (loading == false) {
            // A full reload for a page not above currentPage is also ignored, since the first
            // condition applies to both kinds of request.
            if (currentPage < page && (page <= maxPage || isAll)) {

                if (isAll) {
                    startCenterProgressView();
                } else {
                    startBottomProgressView();
                }

                loading = true;

                // The result comes back through dataCallback, which clears loading and updates
                // paging.
                StoreNetUtil.getInstance().requestData(dataCallback, activity, categoryType, page, 0, isAll);
            }
        }
    }


    public void stopLoadMore() {
        listView.stopLoadMore();
    }

    /**
     * The last flag picks which progress spinner to stop, matching the one started in getData.
     */
    public void doFinishRequest(int resultCode, StoreCategory categoryItem, ArrayList<StoreCategory> categories, int type, int page, int total, boolean isAll) {
        if (isAll) {
            stopCenterProgressView();
        } else {
            stopBottomProgressView();
        }

        // The list is rebuilt only on success with a current category; otherwise the old rows
        // stay.
        if (resultCode == 1 && categoryItem != null) {
            if (getType() == typeOne) {
                if (categories != null && !categories.isEmpty()) {
                    buildCategoryItems(categories);
                }
            } else {
                if (getType() == typeTwo) {
                    setSingleCategory(categoryItem);
                }
            }
        }

        // An empty adapter after any result, success or not, shows the failure view instead of the
        // list.
        if (adapter.getCount() == 0) {
            showFailureView();
        } else {
            // Retried after every load so an ad that arrived before the data gets placed once rows
            // exist.
            addAdItem(adItem);
            // 显示list
            showListView();
        }
    }

    /**
     * Builds the grouped view: each non-banner category becomes a header row followed by its item
     * rows.
     */
    private void buildCategoryItems(ArrayList<StoreCategory> categories) {
        int len = categories.size();
        ArrayList<StoreItem2> lists = new ArrayList<>();
        StoreCategory bannerCategory = null;
        for (int i = 0; i < len; i++) {
            StoreCategory category = categories.get(i);
            // banner频道
            if (category.getCategoryType() == 13 || category.getCategoryType() == 1) {
                // Categories of type 13 or 1 feed the banner; if several match, the last one wins.
                bannerCategory = category;
                continue;
            }
            if (category.getItems() != null) {
                lists.addAll(buildRows(category, true));
            }
        }

        // 更新banner
        if (bannerCategory != null) {
            ArrayList<BannerInfo> banners = bannerCategory.getItems();
            if (banners != null && !banners.isEmpty()) {
                // 过滤，去掉没有标题的条目
                ArrayList<BannerInfo> filterframes = filterValidBanners(banners);
                if (filterframes.size() > 0) {
                    if (bannerHeader == null) {
                        bannerHeader = new StoreBannerHeaderView(getContext());
                        bannerHeader.setBannerClickListener(bannerListener);
                        // 先移除adapter，添加header后再重新设置
                        listView.setAdapter(null);
                        // The header is added only once; later loads just pass new data to the
                        // existing banner view.
                        listView.addHeaderView(bannerHeader);
                        listView.setAdapter(adapter);
                        bannerHeader.setData(filterframes);
                    } else {
                        bannerHeader.setData(filterframes);
                    }
                }
            }
        }

        // The ad lives inside the old list; dropping it and clearing adShown lets addAdItem place
        // it again in the new list.
        if (items.remove(adItem)) {
            adShown = false;
        }
        items = lists;

        // Always false here, because buildRows with headers never turns on the single-column
        // layout.
        adapter.setSingleColumn(useGridLayout);
        adapter.setData(items);
        adapter.notifyDataSetChanged();

    }

    private void setSingleCategory(StoreCategory category) {
        if (category.getItems() != null) {
            if (items.remove(adItem)) {
                adShown = false;
            }
            items = buildRows(category, false);
            adapter.setSingleColumn(useGridLayout);
            adapter.setData(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits a category's items into rows of getColumnCount(categoryType) items; with headers
     * enabled, a section header row is put first.
     */
    private ArrayList<StoreItem2> buildRows(StoreCategory category, boolean isTwoLevel) {
        ArrayList<StoreItem2> lst = new ArrayList<>();

        StoreRowItem rowItem = new StoreRowItem();

        ArrayList<StoreItem> beans = new ArrayList<>();

        ArrayList<BannerInfo> items = category.getItems();
        int categoryType = category.getCategoryType();
        int len = items.size();
        // 每行item数量
        int count = StoreNavigator.getColumnCount(categoryType);
        // The single-column layout is used only for a flat category shown one item per row.
        useGridLayout = !isTwoLevel && count == 1;

        // The row view type is taken from the first item's class (filter 1, sticker 2, theme 3,
        // extra 4) and applied to every row; other classes keep 1.
        int viewType = 1;
        // Example with 7 items and 3 columns: rows close at i=2 and i=5 by the modulo test, and
        // i=6 closes the final row of 1 item. With 6 items the last row closes by modulo, so no
        // empty row is added; with 0 items no row is built.
        for (int i = 0; i < len; i++) {
            BannerInfo frame = items.get(i);
            if (i == 0) {
                // 确定viewType
                StoreItem bean = frame.getStoreItem();
                if (bean instanceof FilterStoreItem) {
                    viewType = 1;
                } else if (bean instanceof StickerItem) {
                    viewType = 2;
                } else if (bean instanceof ThemeItem) {
                    viewType = 3;
                } else if (bean instanceof ExtraStoreItem) {
                    viewType = 4;
                }
            }

            beans.add(frame.getStoreItem());

            // 每到第count项或最后一项时，组装数据
            if ((i + 1) % count == 0) {
                rowItem.setViewType(viewType);
                rowItem.setItems(beans);
                rowItem.setColumnCount(count);

                lst.add(rowItem);
                // 开始新的一行
                rowItem = new StoreRowItem();
                beans = new ArrayList<>();
            } else {
                if (i == len - 1) {
                    rowItem.setViewType(viewType);
                    rowItem.setItems(beans);
                    rowItem.setColumnCount(count);
                    lst.add(rowItem);
                }
            }
        }


        // 分组显示时需要头部
        if (isTwoLevel) {
            StoreHeaderItem headerItem = new StoreHeaderItem();
            // The header's section is looked up by category id in the current category's sections
            // and may be null.
            headerItem.setSection(findSubCategory(category.getId()));
            lst.add(0, headerItem);
            headerItem.setViewType(viewType);
        }

        return lst;
    }

    /**
     * Linear search of the current category's sections by id; returns null when none match, and
     * needs currentCategory to be set.
     */
    private StoreSection findSubCategory(int subCategoryId) {

        ArrayList<StoreSection> storeSections = currentCategory.getSections();
        int len = storeSections.size();
        for (int i = 0; i < len; i++) {
            StoreSection section = storeSections.get(i);
            if (section.getId() == subCategoryId) {
                return section;
            }
        }
        return null;
    }

    // banner 无title时不显示该条banner
    private ArrayList<BannerInfo> filterValidBanners(@NonNull ArrayList<BannerInfo> data) {
        int len = data.size();
        // Keeps the original order and drops null entries as well as untitled ones.
        ArrayList<BannerInfo> validBanner = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            BannerInfo banner = data.get(i);
            if (banner != null && !TextUtils.isEmpty(banner.getTitle())) {
                validBanner.add(banner);
            }
        }
        return validBanner;
    }

    @Override
    public void showErrorView() {
        showFailureView();
    }

    @Override
    public void showNoDataView() {
        showFailureView();
    }

    /**
     * Marks every row item with this package as paid and refreshes the list once; ExtraManager is
     * told about the payment even when no item here matched.
     */
    @Override
    public void dealPayOver(String packageName) {
        boolean needsRefresh = false;
        int external = adapter.getCount();
        for (int i = 0; i < external; i++) {
            StoreItem2 item2 = adapter.getListItem(i);
            if (item2 instanceof StoreRowItem) {
                ArrayList<StoreItem> items = ((StoreRowItem) item2).getItems();
                int internal = items.size();
                for (int j = 0; j < internal; j++) {
                    StoreItem item = items.get(j);
                    // Only a change from unpaid to paid triggers a refresh.
                    if (item.getPackageName().equals(packageName)) {
                        if (!item.isPaid()) {
                            item.setPaid(true);
                            needsRefresh = true;
                        }
                    }
                }
            }
        }

        if (needsRefresh) {
            adapter.notifyDataSetChanged();
        }

        ExtraManager.getInstance().onPaid(packageName);
    }

    /**
     * Marks every row item with this package as installed and tells other components about it. The
     * last matching item decides which component is told.
     */
    @Override
    public void dealInstall(String packageName, boolean isTj) {
        boolean needsRefresh = false;
        StoreItem needsResubmitItem = null;
        int external = adapter.getCount();
        for (int i = 0; i < external; i++) {
            StoreItem2 item2 = adapter.getListItem(i);
            if (item2 instanceof StoreRowItem) {
                ArrayList<StoreItem> items = ((StoreRowItem) item2).getItems();
                int internal = items.size();
                for (int j = 0; j < internal; j++) {
                    StoreItem item = items.get(j);
                    if (item.getPackageName().equals(packageName)) {
                        // For stickers the flag tells which install flag to set, and a refresh
                        // happens even if that flag was already set.
                        if (item instanceof StickerItem) {
                            if (isTj) {
                                ((StickerItem) item).setZipInstalled(true);
                            } else {
                                ((StickerItem) item).setAppInstalled(true);
                            }
                            // Other types refresh only on a change from not installed to
                            // installed.
                            needsResubmitItem = item;
                            needsRefresh = true;
                        } else if (!item.isInstalled()) {
                            item.setInstalled(true);
                            needsResubmitItem = item;
                            needsRefresh = true;
                        }
                    }
                }
            }
        }

        if (needsRefresh) {
            adapter.notifyDataSetChanged();
            // Themes go to ExtraManager; stickers installed with the flag set get an emoji entry
            // built from the item's name, package, icon and paid state.
            if (needsResubmitItem instanceof ThemeItem) {
                ExtraManager.getInstance().onThemeInstalled(needsResubmitItem);
            } else if (needsResubmitItem instanceof StickerItem && isTj) {
                ExtraConfig.getInstance().addEmoji(ExtraEmojiInfo.create(needsResubmitItem.getName(), needsResubmitItem.getPackageName(), needsResubmitItem.getIcon(), needsResubmitItem.isPaid()));
            }
        }
    }


    /**
     * Feeds externally supplied results through the same callback as network results, so loading,
     * paging and mode are updated the same way.
     */
    @Override
    public void setShowData(int resultCode, ArrayList<StoreCategory> data, int categoryType, int page, int total, boolean isAll) {
        dataCallback.onResult(resultCode, data, categoryType, page, total, isAll);
    }

    /**
     * The null view and true flag mark the click as coming from the banner, not a list row.
     */
    public void clickBanner(StoreItem bean) {
        clickListener.onItemClick(bean, null, true);
    }

    /**
     * Mirror of dealInstall: clears the matching install flag and refreshes. Themes are reported
     * to ExtraManager, and a sticker uninstalled with the flag set has its emoji state set to 0.
     */
    @Override
    public void dealUninstall(String packageName, boolean isTj) {
        boolean needsRefresh = false;
        StoreItem needsResubmitItem = null;
        int externalCount = adapter.getCount();
        for (int i = 0; i < externalCount; i++) {
            StoreItem2 item2 = adapter.getListItem(i);
            if (item2 instanceof StoreRowItem) {
                ArrayList<StoreItem> items = ((StoreRowItem) item2).getItems();
                int internalCount = items.size();
                for (int j = 0; j < internalCount; j++) {
                    StoreItem item = items.get(j);
                    if (item.getPackageName().equals(packageName)) {
                        if (item instanceof StickerItem) {
                            if (isTj) {
                                ((StickerItem) item).setZipInstalled(false);
                            } else {
                                ((StickerItem) item).setAppInstalled(false);
                            }
                            needsRefresh = true;
                            needsResubmitItem = item;
                        } else {
                            if (item.isInstalled()) {
                                item.setInstalled(false);
                                needsRefresh = true;
                                needsResubmitItem = item;
                            }
                        }
                    }
                }
            }
        }


        if (needsRefresh) {
            adapter.notifyDataSetChanged();
            if (needsResubmitItem instanceof ThemeItem) {
                ExtraManager.getInstance().onThemeUninstalled(packageName);
            } else if (needsResubmitItem instanceof StickerItem && isTj) {
                ExtraConfig.getInstance().setEmojiState(packageName, 0);
            }
        }
    }

    /**
     * Also stops the center spinner, because a failure can end a full load before doFinishRequest
     * stops it.
     */
    public void showFailureView() {

        stopCenterProgressView();

        listView.setVisibility(GONE);

        // The image is always set to the no-network picture, whatever the cause of the failure.
        ImageView emtyImg = (ImageView) failureView.findViewById(R.id.ss);
        emtyImg.setImageResource(R.drawable.filter_store_no_network);

        failureView.setVisibility(VISIBLE);
    }


    public void showListView() {
        listView.setVisibility(VISIBLE);
        failureView.setVisibility(GONE);
    }

    /**
     * Hides the failure view so a retry shows only the spinner.
     */
    @Override
    public void startCenterProgressView() {
        failureView.setVisibility(GONE);
        centerProgress.setVisibility(VISIBLE);
        centerProgress.start();
    }

    @Override
    public void stopCenterProgressView() {
        centerProgress.setVisibility(GONE);
        centerProgress.stop();
    }

    @Override
    public void startBottomProgressView() {
        bottomProgress.setVisibility(VISIBLE);
        bottomProgress.start();
    }

    @Override
    public void stopBottomProgressView() {
        bottomProgress.setVisibility(GONE);
        bottomProgress.stop();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The ad is requested only on the first selection after construction with needsLoad true;
     * later selections do nothing.
     */
    @Override
    public void pageSelect() {
        if (needsLoad) {
            adShown = false;
            loadAd(adPosition, adPlacement);
            needsLoad = false;
        }
    }

    @Override
    public void pageUnselect() {
    }

    /**
     * The listener may run off the UI thread, so list changes are posted with runOnUiThread. Only
     * the first ad of type 2 whose object is a Facebook NativeAd is used.
     */
    private void loadAd(int adPosition, final String placement) {

        adListener = new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean moduleInfoBean) {
                // A null module result is ignored; other ad types leave nativeAd unchanged.
                if (moduleInfoBean != null) {
                    int adType = moduleInfoBean.getAdType();
                    if (adType == 2) {
                        SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfoBean.getSdkAdSourceAdInfoBean();
                        adModuleData = moduleInfoBean.getModuleDataItemBean();
                        if (sdkAdSourceAdInfoBean != null && sdkAdSourceAdInfoBean.getAdViewList() != null
                                && !sdkAdSourceAdInfoBean.getAdViewList().isEmpty()) {
                            List<SdkAdSourceAdWrapper> sdkAdSourceAdWraps = sdkAdSourceAdInfoBean.getAdViewList();
                            adWrapper = sdkAdSourceAdWraps.get(0);
                            Object object = adWrapper.getAdObject();
                            if (object instanceof NativeAd) {
                                if (DebugLog.isEnabled()) {
                                    DebugLog.d(activity.getClass().getSimpleName(), "商店 Native广告位FB广告加载成功");
                                }
                                nativeAd = (NativeAd) object;
                            }
                        }
                    }
                    // Skipped when the activity is finishing, so no rows are added to a closing
                    // screen.
                    if (!activity.isFinishing() && nativeAd != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because the ad must be fully
                                // loaded before it can be shown.
                                if (nativeAd != null && nativeAd.isAdLoaded()) {
                                    adItem = new AdStoreItem();
                                    adItem.setAd(new NativeAdWrapper(nativeAd));
                                    // The ad row uses view type -1, apart from the 1 to 4 used by
                                    // content rows.
                                    adItem.setViewType(-1);
                                    addAdItem(adItem);
                                    // The show statistic is sent only when both the wrapper and
                                    // module data from this result are present.
                                    if (adWrapper != null && adModuleData != null) {
                                        AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleData, adWrapper, placement);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {

            }

            @Override
            public void onAdFail(int adType) {

            }

            @Override
            public void onAdShowed(Object object) {

            }

            // Sends the click statistic and removes the ad header; any exception here is swallowed
            // so a click cannot crash the page.
            @Override
            public void onAdClicked(Object object) {
                try {
                    if (adWrapper != null && adModuleData != null) {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleData, adWrapper, placement);
                    }
                    if (!activity.isFinishing() && adHeaderView != null) {
                        listView.removeHeaderView(adHeaderView);
                    }
                    if (DebugLog.isEnabled()) {
                        DebugLog.d(activity.getClass().getSimpleName(), "商店 Native广告位SDK广告onAdClicked()");
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdClosed(Object object) {

            }
        };

        // The request is tied to the position and placement given at construction.
        AdManager.getInstance().loadAd(new AdRequest(adListener), adPosition, placement);
    }


    /**
     * Places the ad once per list; nothing happens while the list is empty, and the ad is retried
     * later from doFinishRequest.
     */
    private void addAdItem(AdStoreItem adItem) {
        if (adItem != null && !adShown) {
            int len = items.size();
            if (len > 0) {
                if (!useGridLayout) {
                    // 默认放在第三个标题的位置，不足三个标题则放在最后
                    int pos = 0;
                    boolean found = false;
                    // Example with rows [H,R,R,H,R,H,R]: the header count reaches 3 at index 5, so
                    // the ad is inserted there, just before the third header. With fewer than 3
                    // headers, as in single-category lists which have none, it goes at the end.
                    for (int i = 0; i < len; i++) {
                        if (items.get(i) instanceof StoreHeaderItem) {
                            pos++;
                        }
                        if (pos == 3) {
                            items.add(i, adItem);
                            adapter.notifyDataSetChanged();
                            adShown = true;
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        items.add(adItem);
                        adapter.notifyDataSetChanged();
                        adShown = true;
                    }
                } else {
                    // 单栏形式放在头部，作为header添加到ListView中
                    adHeaderView = StoreHeaderViewFactory.createAdHeaderView(activity, adItem.getAd().getNativeAd());
                    // In single-column mode the ad becomes a list header instead of a row, and the
                    // adapter is detached while the header is added.
                    if (adHeaderView != null) {
                        // 先移除adapter，添加header后再重新设置
                        listView.setAdapter(null);
                        listView.addHeaderView(adHeaderView);
                        listView.setAdapter(adapter);
                        adShown = true;
                    }
                }
            }
        }
    }


    /**
     * Refreshes the adapter only if the ad was actually in the current list.
     */
    private void removeAdItem(AdStoreItem adItem) {
        if (adItem != null) {
            if (items.remove(adItem)) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Runs only when a native ad was loaded: the ad row is removed before the ad is destroyed so
     * the list no longer shows it. The banner header is destroyed separately.
     */
    @Override
    public void destory() {

        if (nativeAd != null) {
            removeAdItem(adItem);
            nativeAd.destroy();
        }

        if (bannerHeader != null) {
            bannerHeader.destroy();
        }
    }
}
