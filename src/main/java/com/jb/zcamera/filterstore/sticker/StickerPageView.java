/*
 * A one-tab sticker store page built on StorePage, which holds the shared pager, tab layout,
 * adapters, per-page view holders and counters. initView wires the tab to the pager. init then
 * builds the single grid page and adds one entry to each per-page list, so init needs the
 * viewPager and pageChangeListener that initView assigns. getData and doFinishRequest wrap the
 * base loader with progress, empty and content handling. A download tap opens the sticker, sends
 * the user to the market, or starts a coin payment. The install, uninstall and purchase hooks keep
 * ExtraConfig and ExtraManager in step with the store.
 */
package com.jb.zcamera.filterstore.sticker;

import android.content.Context;
import android.support.design.widget.CustomTabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.module.ExtraGroup;
import com.jb.zcamera.extra.module.ExtraItem;
import com.jb.zcamera.extra.util.ExtraConfig;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.extra.util.StoreAdapter;
import com.jb.zcamera.filterstore.activity.FilterStoreActivity;
import com.jb.zcamera.filterstore.store.StoreGridView;
import com.jb.zcamera.filterstore.store.StorePage;
import com.jb.zcamera.gallery.view.ImagePagerAdapter;
import com.jb.zcamera.image.PreViewPager;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.utils.ActivityUtil;
import com.jb.zcamera.utils.MarketLauncher;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

public class StickerPageView extends StorePage {

	public StickerPageView(Context context) {
		super(context);
	}

	public StickerPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickerPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initView() {
		viewPager = (PreViewPager) findViewById(R.id.m8);
		tabLayout = (CustomTabLayout) findViewById(R.id.sf);
		// There is only one tab, so tab positions map one-to-one onto pager pages.
		tabLayout.addTab(tabLayout.newTab().setText(R.string.po));

		tabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(CustomTabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(CustomTabLayout.Tab tab) {
				// currentPage is recorded before the smooth scroll so other code reading it sees
				// the newly chosen page.
				currentPage = tab.getPosition();
				viewPager.setCurrentItem(currentPage, true);
			}

			@Override
			public void onTabReselected(CustomTabLayout.Tab tab) {

			}
		});
		// The tab layout's own listener keeps the tab indicator in step when the user swipes the
		// pager.
		pageChangeListener = tabLayout.createOnPageChangeListener();
		viewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	@Override
	public void init() {
		super.init();
		ArrayList<View> pages = new ArrayList<View>();
		RelativeLayout page = (RelativeLayout) activity.getLayoutInflater()
				.inflate(R.layout.cv, null, false);
		StoreGridView grid = (StoreGridView) page.findViewById(R.id.r3);
		ArrayList<StoreItem> myList = new ArrayList<StoreItem>();
		int spaceH = activity.getResources().getDimensionPixelSize(R.dimen.jc);
		// Three columns need four gaps, two outer and two between. For example, a 1080 px screen
		// with 12 px spacing gives (1080 - 48) / 3 = 344 px square cells.
		int w = (ImageUtils.screenWidth - spaceH * (3 + 1)) / 3;
		int h = w;
		int imageH = w;
		StoreAdapter adapter = new StoreAdapter(activity, myList, w, ViewGroup.LayoutParams.WRAP_CONTENT, h, imageH, itemActionListener);
		grid.setAdapter(adapter);
		// Auto-notify is off so each add in doFinishRequest does not trigger a redraw; one
		// notifyDataSetChanged follows the loop.
		adapter.setNotifyOnChange(false);
		adapters.add(adapter);
		grid.setOnLoadListener(loadListener);
		pages.add(page);
		StorePage.PageViews view = new StorePage.PageViews();
		view.gridView = grid;
		view.progressView = (ProgressView) page.findViewById(R.id.jk);
		view.loadMoreView = (ProgressView) page.findViewById(R.id.r4);
		view.emptyView = (LinearLayout) page.findViewById(R.id.sr);
		pageViewsList.add(view);
		// pageViewsList, adapters, pageNumbers, loadStates and totalPages are parallel lists
		// indexed by page position, so a new page needs an entry in each.
		pageNumbers.add(0);
		loadStates.add(0);
		totalPages.add(0);
		pagerAdapter = new ImagePagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		// Called directly because setting the adapter fires no page change, yet the initial page
		// still needs its selection handling.
		pageChangeListener.onPageSelected(currentPage);
	}
	
	@Override
	public void doColorUIChange(int tabselectedColor, int tabunselectedColor) {
		// The background gets the first argument; selected text and indicator both get the second.
		tabLayout.setBackgroundColor(tabselectedColor);
		tabLayout.setTabSelectedTextColor(tabunselectedColor);
		tabLayout.setSelectedIndicatorColor(tabunselectedColor);
	}

	public void doThemeChanged(int themeIndex, int colorStatusBar) {
		tabLayout.setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.store_select_banner_bg, R.drawable.primary_color));
		tabLayout.setTabSelectedTextColor(activity.getThemeColor(
				R.color.store_select_banner_selected_text_color, R.color.accent_color));
		tabLayout.setSelectedIndicatorColor(activity.getThemeColor(
				R.color.store_select_banner_indicator_color, R.color.accent_color));
	};
	
	@Override
	public boolean getData(int type, int page, int position, boolean isShowProgress) {
		boolean isGet = super.getData(type, page, position, isShowProgress);
		// The spinner appears only when the caller asked for it and the base class actually
		// started a request.
		if (isShowProgress && isGet) {
			pageViewsList.get(position).showProgress();
		}
		return isGet;
	}
	
	@Override
	public void doFinishRequest(int result, ArrayList<ExtraGroup> groups, int type, int page,
			int position, boolean isShowProgress) {
		// Progress is hidden first, whatever the result.
		if (isShowProgress) {
			pageViewsList.get(position).hideProgress();
		}
		PageViews views = pageViewsList.get(position);
		// Any result other than 1, or an empty response, shows the empty view only when nothing
		// has loaded yet, so earlier items stay visible after a failed load-more.
		if (groups == null || groups.isEmpty() || result != 1) {
			StoreAdapter adapter = (StoreAdapter) adapters.get(position);
			if (adapter.getCount() == 0) {
				views.showEmpty();
			} else {
				views.showContent();
			}
		} else {
			views.showContent();
			// Only the first group's items are appended.
			ExtraGroup mExtraGroup = groups.get(0);
			ArrayList<ExtraItem> myList = mExtraGroup.getItems();
			for (ExtraItem extraItem : myList) {
				adapters.get(position).add(extraItem.getStoreItem());
			}
			adapters.get(position).notifyDataSetChanged();
		}
	}

	@Override
	public void clickDownload(final StoreItem storeItem) {
		// Installation is rechecked on every tap and stored on the item, so an install or removal
		// made outside the app is picked up.
		boolean isInstall = ShareImageTools.getAppIsInstalled(activity, storeItem.getPackageName());
		storeItem.setInstalled(isInstall);
		// Items of pay type 1 must be unlocked first; once unlocked they follow the same
		// open-or-download path as the else branch.
		if (storeItem.isPayType(1)) {
			if (storeItem.isUnlocked()) {
				if (isInstall) {
					// When the store was entered from the editor, an installed sticker goes back
					// to the editor with its package; otherwise it is opened through ActivityUtil.
					if (FilterStoreActivity.getIsFromEdit()) {
						ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(activity, storeItem.getPackageName());
					} else {
						ActivityUtil.openSticker(activity, storeItem.getPackageName());
					}
                    ProStatistics.logEvent("custom_s_cli_a_sticker");
				} else {
					MarketLauncher.openLink(activity, storeItem.getDownloadUrl());
					ProStatistics.logEvent("custom_s_cli_d_sticker");
					ProStatistics.logEventWithValue("custom_cli_down_sticker", storeItem.getPackageName());
				}
			} else {
				// Not unlocked yet: pay with coins
                activity.payCoin(storeItem);
			}
		} else {
			if (isInstall) {
				if (FilterStoreActivity.getIsFromEdit()) {
					ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(activity, storeItem.getPackageName());
				} else {
					ActivityUtil.openSticker(activity, storeItem.getPackageName());
				}
                ProStatistics.logEvent("custom_s_cli_a_sticker");
			} else {
				MarketLauncher.openLink(activity, storeItem.getDownloadUrl());
				ProStatistics.logEvent("custom_s_cli_d_sticker");
				ProStatistics.logEventWithValue("custom_cli_down_sticker", storeItem.getPackageName());
			}
		}
	}

	@Override
	public void clickEnter(StoreItem item) {
		// Only StickerItem instances open the detail screen; other items are ignored.
		if (item instanceof StickerItem) {
			StoreNavigator.openDetail(activity, item, false);
		}
	}

	@Override
	public void startLoadMore(int position) {
		super.startLoadMore(position);
	}

	@Override
	public void stopLoadMore(int position) {
		super.stopLoadMore(position);
	}

	@Override
	public StoreItem dealInstall(String packageName) {
		StoreItem item = super.dealInstall(packageName);
		// The base returns the matching item or null; on a match the emoji is registered in
		// ExtraConfig with its name, package, type and unlock state.
		if (item != null) {
			ExtraConfig.getInstance().addEmoji(ExtraEmojiInfo.create(item.getName(), item.getPackageName(), item.getType(), item.isUnlocked()));
		}
		return item;
	}

	@Override
	public boolean dealUninstall(String packageName) {
		boolean isDeal = super.dealUninstall(packageName);
		if (isDeal) {
			// The emoji state is set to 0 only when the base class handled the uninstall.
			ExtraConfig.getInstance().setEmojiState(packageName, 0);
		}
		return isDeal;
	}

	@Override
	public boolean dealPayOver(StoreItem item) {
		boolean isPay = super.dealPayOver(item);
		// The purchase is recorded whatever the base call returned.
		ExtraManager.getInstance().addPurchased(item.getPackageName());
		return isPay;
	}
}
