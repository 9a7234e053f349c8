/*
 * Store page that lists PIP items in a single tab with a two-column grid, using StorePage's
 * per-tab lists (adapters, pageViewsList, pageNumbers, totalPages, loadStates) indexed by tab
 * position. init uses the viewPager and pageChangeListener that initView assigns. Each successful
 * request appends its items to pipItems and merges in every PipStore item not already present. The
 * adapter is then refilled with the whole list. Grid taps come back as clickDownload and
 * clickEnter, which turn a PipItem into a ContentInfo and either start the download flow or open
 * FilterDetailsActivity.
 */
package com.jb.zcamera.filterstore.pip;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CustomTabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.zcamera.extra.ExtraAdapter;
import com.jb.zcamera.extra.module.ExtraGroup;
import com.jb.zcamera.extra.module.ExtraItem;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.filterstore.activity.FilterDetailsActivity;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.data.PipStore;
import com.jb.zcamera.filterstore.download.DownloadHolder;
import com.jb.zcamera.filterstore.store.StoreGridView;
import com.jb.zcamera.filterstore.store.StorePage;
import com.jb.zcamera.gallery.view.ImagePagerAdapter;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.PreViewPager;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

public class PipPageView extends StorePage {
	
	
	/**
	 * Adapter of the only grid; it is also registered in adapters at index 0.
	 */
	private SubsPresenter pipAdapter;
	/**
	 * Adapter last filled by doFinishRequest. It stays null until the first successful request, so
	 * refresh does nothing before then.
	 */
	private ExtraAdapter listAdapter;
	/**
	 * Every PIP item shown: store results gathered across requests, plus PipStore items merged in
	 * by reloadItems.
	 */
	private ArrayList<PipItem> pipItems = new ArrayList<PipItem>();

	public PipPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PipPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PipPageView(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		viewPager = (PreViewPager) findViewById(R.id.m8);

		tabLayout = (CustomTabLayout) findViewById(R.id.sf);
		// Only one tab is added, so tab position 0 is the only index used in the per-tab lists.
		tabLayout.addTab(tabLayout.newTab().setText(R.string.po));

		tabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(CustomTabLayout.Tab tab) {
				// Keeps currentPage in step with the selected tab and moves the pager to it.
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
		RelativeLayout holderPage = (RelativeLayout) activity.getLayoutInflater()
				.inflate(R.layout.cv, null, false);
		StoreGridView pipListView = (StoreGridView) holderPage
				.findViewById(R.id.r3);
		ArrayList<PipItem> storeItems = new ArrayList<PipItem>();
		int verticalMargin = activity.getResources().getDimensionPixelSize(R.dimen.jc);
		int pageWidth = ImageUtils.screenWidth;
		// Two columns share the width left after three margins (left, between, right). A 1080 px
		// screen with a 24 px margin gives (1080 - 72) / 2 = 504 px.
		final int gridItemWidth = (pageWidth - verticalMargin * (2 + 1)) / 2;
		pipListView.setNumColumns(2);
		pipAdapter = new SubsPresenter(activity, storeItems, gridItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT, gridItemWidth, gridItemWidth, itemActionListener);
		pipListView.setAdapter(pipAdapter);
		// Change notification is turned off, so doFinishRequest and refresh call
		// notifyDataSetChanged themselves after clear and addAll.
		pipAdapter.setNotifyOnChange(false);
		adapters.add(pipAdapter);
		pipListView.setOnLoadListener(loadListener);
		pageViews.add(holderPage);
		PageViews viewholder = new PageViews();
		viewholder.gridView = pipListView;
		viewholder.progressView = (ProgressView) holderPage.findViewById(R.id.jk);
		viewholder.loadMoreView = (ProgressView) holderPage.findViewById(R.id.r4);
		viewholder.emptyView = (LinearLayout) holderPage.findViewById(R.id.sr);

		pageViewsList.add(viewholder);
		// One entry per tab in offsets, limits and loadStates. They are indexed by tab position,
		// in step with pageViewsList and adapters.
		pageNumbers.add(0);
		totalPages.add(0);
		loadStates.add(0);

		pagerAdapter = new ImagePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// Reports the current page to the tab layout right after the pager gets its adapter.
		pageChangeListener.onPageSelected(currentPage);
	}

	@Override
	public void doColorUIChange(int oldColor, int newColor) {
		// The background takes oldColor, while the selected text and the indicator take newColor.
		tabLayout.setBackgroundColor(oldColor);
		tabLayout.setTabSelectedTextColor(newColor);
		tabLayout.setSelectedIndicatorColor(newColor);
	}

	public void doThemeChanged(int transparentRes, int primaryColorRes) {
		tabLayout.setBackgroundDrawable(activity.getThemeDrawable(R.drawable.store_select_banner_bg, R.drawable.primary_color));
		tabLayout.setTabSelectedTextColor(activity.getThemeColor(R.color.store_select_banner_selected_text_color, R.color.accent_color));
		tabLayout.setSelectedIndicatorColor(activity.getThemeColor(R.color.store_select_banner_indicator_color, R.color.accent_color));
	}

	@Override
	public boolean getData(int offset, int limit, int tabPos,
			boolean autoRefresh) {
		boolean freshEnable = super.getData(offset, limit, tabPos, autoRefresh);
		// The progress view is shown only for an automatic refresh that the base class accepted.
		if (autoRefresh && freshEnable) {
			PageViews viewHolder = pageViewsList.get(tabPos);
			viewHolder.showProgress();
		}
		return freshEnable;
	}

	@Override
	public void doFinishRequest(int result,
			ArrayList<ExtraGroup> extraGroups, int offset, int limit,
			int tabPos, boolean autoRefresh) {

		// Hides the progress that getData showed for automatic refreshes before the result is
		// handled.
		if (autoRefresh) {
			PageViews viewHolder = pageViewsList.get(tabPos);
			viewHolder.hideProgress();
		}
		PageViews viewholder = pageViewsList.get(tabPos);
		// Only a result of 1 with at least one group counts as success, and only the first group
		// is read.
		if (extraGroups != null && !extraGroups.isEmpty() && result == 1) {
			viewholder.showContent();
			ExtraGroup xtraGroup = extraGroups.get(0);
			ArrayList<ExtraItem> itemItems = xtraGroup.getItems();
			ArrayList<PipItem> tmpItems = new ArrayList<PipItem>();
			// change theamlist to StoreItems
			for (ExtraItem themeListItem : itemItems) {
				// Each store item must be a PipItem, or the cast throws ClassCastException.
				tmpItems.add((PipItem) themeListItem.getStoreItem());
			}
			// pipItems grows with each successful page, so the adapter is cleared and refilled
			// with the whole list instead of appended to.
			addItems(tmpItems);
			 listAdapter = adapters.get(tabPos);
			 listAdapter.clear();
			 listAdapter.addAll(pipItems);
			 listAdapter.notifyDataSetChanged();

		} else {
			// On failure or no data, the empty view appears only if nothing was loaded before;
			// items already loaded stay visible.
			if(adapters.get(tabPos).getCount() == 0){
				viewholder.showEmpty();
			}else{
				viewholder.showContent();
			}
		}
	}

	@Override
	public void clickDownload(StoreItem storeItem) {
		if(storeItem instanceof PipItem){
			PipItem pipItem = (PipItem)storeItem;
			// The holder is the one PipStoreItem put on the item when its download button was
			// tapped. It gets the package name from the ContentInfo before the download flow
			// starts.
			ContentInfo info = StoreItemHandler.fromStoreBean(pipItem);
			info.setResType(FilterItem.RES_TYPE_PIP);
			DownloadHolder holder = pipItem.getDownloadHolder();
			holder.packageName= info.getPackageName();
			StoreItemHandler storeItemHandler = new StoreItemHandler(activity);
			storeItemHandler.onFilterClick(info, holder );
		}
	}

	@Override
	public void clickEnter(StoreItem storeItem) {
		if (storeItem instanceof PipItem) {
			// Other StoreItem types are ignored here, as in clickDownload.
			PipItem contentInfo = (PipItem) storeItem;
			ContentInfo parseInfo = StoreItemHandler
					.fromStoreBean(contentInfo);
			openDetails(parseInfo);
		}
	}

	private void openDetails(ContentInfo info) {
		Intent intent = new Intent(activity, FilterDetailsActivity.class);
		// The resource type is whatever fromStoreBean put into the ContentInfo.
		intent.putExtra("extra_res_type", info.getResType());
		intent.putExtra("extra_contentInfoBO", info);
		activity.startActivityForResult(intent,
				1002);
	}

	/**
	 * Merges PipStore items into pipItems again and refills the adapter, but only after a request
	 * has set listAdapter.
	 */
	public void refresh() {
		if(listAdapter!=null){
			reloadItems();
			listAdapter.clear();
			listAdapter.addAll(pipItems);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks the first item whose package name equals fid as bought, with a price of 0; later
	 * matches stay unchanged. The adapter is notified even when nothing matched.
	 */
	public void refreshCoin(String fid) {
		if(pipItems!=null&&pipItems.size()>0){
		for (PipItem item : pipItems) {
			if(item.getPackageName().equals(fid)){
				item.setBought(true);
				item.setPrice(0);
				break;
			}
		}
		}
		if(listAdapter!=null)
		listAdapter.notifyDataSetChanged();
	}

	public ArrayList<PipItem> getList() {
		// Returns the page's own list rather than a copy, so callers see and can change its data.
		return pipItems;
	}

	@Override
	public void startLoadMore(int tabPos) {
		super.startLoadMore(tabPos);
	}

	@Override
	public void stopLoadMore(int tabPos) {
		super.stopLoadMore(tabPos);
	}

	@Override
	public StoreItem dealInstall(String packageName) {
		return super.dealInstall(packageName);
	}

	/**
	 * Marks every matching item in every adapter as not installed, notifying that adapter once per
	 * match. Package names are compared case-sensitively. Returns true if any item matched.
	 */
	@Override
	public boolean dealUninstall(String packageName) {
		boolean isFound = false;
		int size = adapters.size();
		for (int i = 0; i < size; i++) {
			
			
			ExtraAdapter adapter = adapters.get(i);
			int itemSize = adapter.getCount();
			for (int j = 0; j < itemSize; j++) {
				StoreItem item = adapter.getItem(j);
				if (item.getPackageName().equals(packageName)) {
					isFound = true;
					StoreItem storeItem = item;
					storeItem.setInstalled(false);
					adapter.notifyDataSetChanged();
				}
			}
		}
		return isFound;
	}

	@Override
	public boolean dealPayOver(StoreItem storeItem) {
		return super.dealPayOver(storeItem);
	}

	/**
	 * Appends the new store items, then merges PipStore items even when the new list is null or
	 * empty.
	 */
	private void addItems(ArrayList<PipItem> storeItems) {
		if (storeItems != null && storeItems.size() > 0) {
			pipItems.addAll(storeItems);
		}
		reloadItems();
	}
	
	/**
	 * Merges PipStore's full PIP list into pipItems. Each stored item whose package name is not
	 * already present, compared ignoring case, becomes a TYPE_LOCAL PipItem. The later setImageUrl
	 * and setUrl calls decide the final image and URL values. New items are collected in reverse,
	 * so stored A, B, C are appended as C, B, A.
	 */
	private void reloadItems() {
		ArrayList<FilterItem> list = PipStore.getInstance().getAllPipList();
		ArrayList<PipItem> newList = new ArrayList<PipItem>();
		for(FilterItem item:list){
			if(!isAdded(item)){
				PipItem add = new PipItem();
				add.setLocalId(item.getLocalId());
				add.setName(item.getName());
				add.setUrl(item.getUrl());
				add.setImageUrl(item.getImagePath());
				add.setType(FilterItem.TYPE_LOCAL);
				add.setId(item.getId());
				add.setPackageName(item.getPackageName());
				add.setImageUrl(item.getImageUrl());
				add.setUrl(item.getZipUrl());
				add.setIconUrl(item.getIconUrl());
				add.setDescription(item.getDescription());
				add.setPreviewUrl(item.getPreviewUrl());
				newList.add(0, add);
			}
		}
		//更新item
		for(PipItem add:newList){
			for(int i=0;i<pipItems.size();i++){
				PipItem item = pipItems.get(i);
				if(add.getPackageName().equals(item.getPackageName())){
					pipItems.set(i, add);
					break;
				}
			}
		}
		// New items go to the end of pipItems, after the store results.
		pipItems.addAll(newList);
	}

	/**
	 * Scans pipItems in order and compares package names ignoring case; it stops at the first
	 * match.
	 */
	private boolean isAdded(FilterItem FilterItem) {
		boolean isFound = false;
		for (PipItem item : pipItems) {
			if (item.getPackageName().equalsIgnoreCase(
					FilterItem.getPackageName())) {
				isFound = true;
				break;
			}
		}
		return isFound;
	}
	
	

}
