/*
 * Shows the online theme store as a single tab holding one paged grid. init builds that page and
 * registers it in the base class's parallel lists. getData and doFinishRequest later index those
 * lists to show progress, append fetched items or show the empty view. A download tap applies,
 * downloads or buys a theme. Install, uninstall and payment events are mirrored into ExtraManager
 * so the user's own theme list sees them.
 */
package com.jb.zcamera.filterstore.theme;

import android.content.Context;
import android.support.design.widget.CustomTabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.extra.bean.ExtraBean;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.module.ExtraGroup;
import com.jb.zcamera.extra.module.ExtraItem;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.extra.util.StoreAdapter;
import com.jb.zcamera.filterstore.store.StoreGridView;
import com.jb.zcamera.filterstore.store.StorePage;
import com.jb.zcamera.gallery.view.ImagePagerAdapter;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.PreViewPager;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.store.util.StoreDetailUtils;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.utils.RestartUtils;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.List;

public class ThemePageView extends StorePage {

    public ThemePageView(Context context) {
        super(context);
    }

    public ThemePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemePageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        viewPager = (PreViewPager) findViewById(R.id.m8);

        tabLayout = (CustomTabLayout) findViewById(R.id.sf);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ps));

        tabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab) {
                // Selecting a tab moves the pager to the same index with animation. The listener
                // created from the tab layout keeps the tabs in step when the pager is swiped.
                currentPage = tab.getPosition();
                viewPager.setCurrentItem(currentPage, true);
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {

            }
        });
        pageChangeListener = tabLayout.createOnPageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void init() {
        super.init();

        ArrayList<View> pageViews = new ArrayList<View>();
        RelativeLayout pageView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.cv, null, false);
        StoreGridView libraryGridView = (StoreGridView) pageView.findViewById(R.id.r3);
        ArrayList<ExtraBean> list = new ArrayList<ExtraBean>();
        // Same three-column sizing as the user's theme page: for a 1080 px screen and a 12 px gap,
        // each cell is 344 px wide and 570 px tall.
        int gap = activity.getResources().getDimensionPixelSize(R.dimen.jc);
        int width = (ImageUtils.screenWidth - 4 * gap)/3;
        int height = width / 3 * 5;
        StoreAdapter libraryAdapter = new StoreAdapter(activity, list, width, -2, width, height, itemActionListener);
        libraryGridView.setAdapter(libraryAdapter);
        // With automatic notify turned off, doFinishRequest adds a whole batch of items and then
        // notifies once.
        libraryAdapter.setNotifyOnChange(false);
        // adapters, pageViewsList, pageNumbers, loadStates and totalPages are parallel lists
        // indexed by page. Each page must add exactly one entry to every list (here all starting
        // at 0), or later lookups by index will not line up.
        adapters.add(libraryAdapter);
        libraryGridView.setOnLoadListener(loadListener);
        pageViews.add(pageView);
        PageViews libraryViews = new PageViews();
        libraryViews.gridView = libraryGridView;
        libraryViews.progressView = (ProgressView) pageView.findViewById(R.id.jk);
        libraryViews.loadMoreView = (ProgressView) pageView.findViewById(R.id.r4);
        libraryViews.emptyView = (LinearLayout) pageView.findViewById(R.id.sr);
        pageViewsList.add(libraryViews);
        pageNumbers.add(Integer.valueOf(0));
        loadStates.add(Integer.valueOf(0));
        totalPages.add(Integer.valueOf(0));

        pagerAdapter = new ImagePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        //pageViews填充完毕后需要手动启动一次viewpager滑动效果
        pageChangeListener.onPageSelected(currentPage);
    }

    @Override
    public void doColorUIChange(int tabBackgroundColor, int textHighlightColor) {
        tabLayout.setBackgroundColor(tabBackgroundColor);

        tabLayout.setTabSelectedTextColor(textHighlightColor);
        tabLayout.setSelectedIndicatorColor(textHighlightColor);
    }

    /**
     * Restyles the tab bar with values fetched through the activity's theme lookups, each given a
     * store resource id and an app resource id.
     */
    public void doThemeChanged(int primary, int accent) {
        tabLayout.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.store_select_banner_bg, R.drawable.primary_color));
        tabLayout.setTabSelectedTextColor(activity.getThemeColor(R.color.store_select_banner_selected_text_color, R.color.accent_color));
        tabLayout.setSelectedIndicatorColor(activity.getThemeColor(R.color.store_select_banner_indicator_color, R.color.accent_color));
    }

    @Override
    public boolean getData(int page, int offset, int total, boolean needShowCenterProgress) {
        boolean result = super.getData(page, offset, total, needShowCenterProgress);
        if(needShowCenterProgress && result) {
            pageViewsList.get(total).showProgress();
        }
        return result;
    }

    @Override
    public void doFinishRequest(int suc, ArrayList<ExtraGroup> results, int total, int page, int offset, boolean needShowCenterProgress) {
        if(needShowCenterProgress) {
            pageViewsList.get(offset).hideProgress();
        }
        PageViews pageViews = pageViewsList.get(offset);
        if(results != null && !results.isEmpty() && suc == 1) {
            pageViews.showContent();
            List<ExtraItem> infos = results.get(0).getItems();
            for(ExtraItem item : infos) {
                adapters.get(offset).add(item.getStoreItem());
            }
            adapters.get(offset).notifyDataSetChanged();
        } else {
            if(adapters.get(offset).getCount() == 0) {
                //没有数据
                pageViews.showEmpty();
            } else {
                pageViews.showContent();
            }
        }
    }

    @Override
    public void clickDownload(StoreItem info) {
        // Install state is re-read at tap time and stored on the item. Type 1 themes go to payCoin
        // until they are paid. Once paid, or for any other type, an installed theme is saved as
        // selected and the app restarts to apply it. A theme that is not installed opens its
        // download URL and logs its package name.
        boolean isInstalled = ShareImageTools.getAppIsInstalled(activity, info.getPackageName());
        info.setInstalled(isInstalled);
        if(info.isType(1)) {
            if(info.isPaid()) {
                if(isInstalled) {
                    ThemeManager.getInstance().setSelectedPackage(info.getPackageName());
                    RestartUtils.restartApp(activity);
                    ProStatistics.logEvent("custom_s_cli_a_theme");
                } else {
                    MarketLauncher.openLink(activity, info.getDownloadUrl());
                    ProStatistics.logEvent("custom_s_cli_d_theme");
                    ProStatistics.logEventWithValue("custom_cli_down_theme", info.getPackageName());
                }
            } else {
                activity.payCoin(info);
            }
        } else {
            if(isInstalled) {
                ThemeManager.getInstance().setSelectedPackage(info.getPackageName());
                RestartUtils.restartApp(activity);
                ProStatistics.logEvent("custom_s_cli_a_theme");
            } else {
                MarketLauncher.openLink(activity, info.getDownloadUrl());
                ProStatistics.logEvent("custom_s_cli_d_theme");

                ProStatistics.logEventWithValue("custom_cli_down_theme", info.getPackageName());
            }
        }
    }

    @Override
    public void clickEnter(StoreItem info) {
        // Only ThemeItem entries open the theme detail screen.
        if(info instanceof ThemeItem) {
            StoreDetailUtils.openTheme(activity, info);
        }
    }

    @Override
    public void startLoadMore(int currentTab) {
        super.startLoadMore(currentTab);
    }

    @Override
    public void stopLoadMore(int offset) {
        super.stopLoadMore(offset);
    }

    @Override
    public StoreItem dealInstall(String pkgName) {
        // A package the base class matched is also saved into ExtraManager, so it appears on the
        // user's own theme page.
        StoreItem info = super.dealInstall(pkgName);
        if(info != null)ExtraManager.getInstance().add(info);
        return info;
    }

    @Override
    public boolean dealUninstall(String pkgName) {
        boolean res = super.dealUninstall(pkgName);
        // Removed from ExtraManager only when the base class reported a match.
        if(res) ExtraManager.getInstance().remove(pkgName);
        return res;
    }

    @Override
    public boolean dealPayOver(StoreItem info) {
        boolean res = super.dealPayOver(info);
        // The purchase is recorded whatever the base class returns.
        ExtraManager.getInstance().addPurchased(info.getPackageName());
        return res;
    }
}
