/*
 * Shows one parent store category of downloadable content, using the parent module id from the
 * launching intent. It fetches that category through StoreNetUtil. If the category has sections,
 * it builds one pager page per section plus a horizontal tab strip; if it is the single-list kind,
 * it fills one page straight from the response. Tabs, pager swipes and the retry button all keep
 * currentIndex, the tab selection and the title in step, and ask the content view for page 1 of
 * the chosen section. Item clicks are routed by item type to apply, download, pay or open a detail
 * screen. An installed filter or extra item picked here, or one sent back by the detail screen, is
 * returned to the caller with result code 123.
 */
package com.jb.zcamera.store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.DataCallback;
import com.jb.zcamera.filterstore.activity.FilterDetailsActivity;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.filterstore.theme.ThemeItem;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.rate.RateDialogHelper;
import com.jb.zcamera.store.adapter.StoreTabAdapter;
import com.jb.zcamera.store.filter.FilterStoreItem;
import com.jb.zcamera.store.module.StoreCategory;
import com.jb.zcamera.store.module.StoreNetUtil;
import com.jb.zcamera.store.module.StoreSection;
import com.jb.zcamera.store.extra.ExtraStoreItem;
import com.jb.zcamera.store.util.ClickImageCache;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.store.view.StoreContentView;
import com.jb.zcamera.store.view.StorePage;
import com.jb.zcamera.store.view.TypeCheckableItem;
import com.jb.zcamera.store.view.item.StoreHeaderItem;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.ui.HorizontalListView;
import com.jb.zcamera.utils.ActivityUtil;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.utils.PaymentUtil;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

public class StoreMoreActivity extends StoreBaseActivity implements View.OnClickListener {

	private View topPanel;
	private ImageView backButton;
	private TextView titleView;
	private FrameLayout listContainer;
	private HorizontalListView categoryList;
	private StoreContentView contentView;
	protected LinearLayout reselectButton;
	private ProgressView progressView;
	private View footerView;

	/**
	 * Read from the launching intent. When true, opening an installed sticker goes to the image
	 * editor, and the flag is also passed to the sticker detail screen.
	 */
	private boolean startFromEdit;
	
	private boolean startFromCamera;

	/**
	 * Required. A value of -1 means the extra was missing, and initViews finishes the activity
	 * before any loading starts.
	 */
	private int parentModuleId;
	/**
	 * Picks the initial tab in showModules. When it is non-empty it takes precedence over
	 * moduleId, which is only consulted when the name is empty.
	 */
	private String moduleName;
	private int moduleId;
	
	/**
	 * Created once, in showModules. While it is null, onPageReselect treats the screen as having
	 * no sections yet and refetches the category instead of reloading a page.
	 */
	private StoreTabAdapter tabAdapter;
	/**
	 * While non-null, loadModules does nothing. Failure paths that set it back to null let a later
	 * retry fetch the category again.
	 */
	private StoreCategory parentModule;
	private ArrayList<StoreSection> moduleList;

	/**
	 * Blocks a second request while one is in flight. It is cleared in the callback only when the
	 * activity is not finishing.
	 */
	private boolean isLoading = false;
	
	/**
	 * Index of the selected section, which is both the pager page index and the tab position.
	 */
	private int currentIndex = 0;
	
	/**
	 * Forwarded to the detail screen, and used to decide whether a selected item is also reported
	 * through ActivityUtil.notifyResult.
	 */
	private boolean fromWecloud;
	
	private boolean firstPageSelected = true;

	private boolean pendingReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ij);
		// initViews reads the other intent extras, may finish the activity, and starts the first
		// load.
		initViews();
		fromWecloud = getIntent().getBooleanExtra("extra_is_wecloud_enter", false);
	}

	/**
	 * Handler for the retry button. When tabs exist it reselects the current section and reloads
	 * its first page; otherwise it asks loadModules to fetch the category again.
	 */
	@Override
	public void onPageReselect() {
		int index = currentIndex;
		if (tabAdapter != null)
		{
			tabAdapter.setSelectedPosition(index);
			categoryList.setSelection(index);
			currentIndex = index;
		
			StoreSection currentModule = tabAdapter.getModule(index);
			titleView.setText(currentModule.getName());
			contentView.getData(currentIndex, currentModule.getId(), 1, true);
		}
		else
		{
			loadModules(parentModuleId);
		}
		
	}
	
	private void initViews() {
		topPanel = findViewById(R.id.j5);
		backButton = (ImageView) findViewById(R.id.j6);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		listContainer = (FrameLayout) findViewById(R.id.a0t);
		categoryList = (HorizontalListView) findViewById(R.id.a_6);
		// Tells the tab strip not to give every child the same width.
		categoryList.setChildSameWidth(false);
		progressView = (ProgressView) findViewById(R.id.a_7);
		contentView = (StoreContentView) findViewById(R.id.f7);
		// Keeps a swipe in the pager in step with the tab strip and the title, and loads page 1 of
		// the newly shown section. It does nothing before tabAdapter exists.
		contentView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageSelected(int position) {
                if (tabAdapter != null)
                {
                    tabAdapter.setSelectedPosition(position);
                    categoryList.setSelection(position);
                    currentIndex = position;
                
                    StoreSection currentModule = tabAdapter.getModule(position);
                    titleView.setText(currentModule.getName());
                    contentView.getData(currentIndex, currentModule.getId(), 1, true);
                }
			}
		});
		reselectButton = (LinearLayout) findViewById(R.id.sr);
		reselectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onPageReselect();
			}
		});
		footerView = findViewById(R.id.a_8);
		
		Intent intent = getIntent();
		startFromEdit = intent.getBooleanExtra("extra_start_from_edit", false);
		startFromCamera = intent.getBooleanExtra("extra_start_from_camera", false);
		parentModuleId = intent.getIntExtra("extra_parent_module_id", -1);
		moduleName = intent.getStringExtra("extra_module_name");
		moduleId = intent.getIntExtra("extra_module_id", -1);
		
		// Without a parent id there is nothing to fetch. Returning here also skips the theme setup
		// below.
		if (parentModuleId == -1){
			finish();
			return;
		}
		
		currentIndex = 0;
		loadModules(parentModuleId);
		// Shows the requested section's name as a provisional title until the real section list
		// arrives.
		if (!TextUtils.isEmpty(moduleName)){
			titleView.setText(moduleName);
		}
		
		onThemeChanged();
	}

	/**
	 * Loading state: the progress spinner shows inside the list container, and the tab strip and
	 * footer are hidden.
	 */
	private void showLoading(){
		listContainer.setVisibility(View.VISIBLE);
		categoryList.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		progressView.start();
	}

	/**
	 * Hides the whole list container. After this, only showResults makes the tabs and footer
	 * visible again.
	 */
	private void hideLoading(){
		listContainer.setVisibility(View.GONE);
		categoryList.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		progressView.stop();
	}

	/**
	 * Result state: the tabs and footer show and the spinner stops. Only showModules calls this.
	 */
	private void showResults(){
		listContainer.setVisibility(View.VISIBLE);
		categoryList.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
		progressView.stop();
	}

	/**
	 * Swaps the content view for the retry button and its no-network image.
	 */
	public void showFailureView(){
		hideLoading();
    	ImageView iv = (ImageView) reselectButton.findViewById(R.id.ss);
    	iv.setImageResource(R.drawable.filter_store_no_network);
		contentView.setVisibility(View.GONE);
		reselectButton.setVisibility(View.VISIBLE);
	}

	public void dismissFailureView() {
		hideLoading();
		contentView.setVisibility(View.VISIBLE);
		reselectButton.setVisibility(View.GONE);
	}

	/**
	 * Requests category data for the given module id. It is skipped while a request is running or
	 * after a category has already been accepted.
	 */
	private void loadModules(int module) {
		if (!isLoading && parentModule == null) {
			isLoading = true;
			showLoading();
			StoreNetUtil.getInstance().requestModules(new DataCallback<ArrayList<StoreCategory>>() {

				@Override
				public void onResult(int state, ArrayList<StoreCategory> data, int pageIndex, int pageSize, int totalCount, boolean hasMore) {
					// A response that arrives while the activity is finishing is ignored.
					if (!isFinishing()) {
						isLoading = false;
						// A state of 1 is the only success value; any other state shows the retry
						// view.
						if (state == 1)
						{
							if (data != null && !data.isEmpty())
							{
								// Only the first category in the response is used.
								parentModule = data.get(0);
								if (parentModule != null)
								{
									// Type 1 carries sections, each of which becomes a tab and a
									// pager page.
									if (parentModule.getType() == 1)
									{
										dismissFailureView();
										showModules(parentModule.getSections());
									}
									else if (parentModule.getType() == 2)
									{
										dismissFailureView();
										StorePage page = new StorePage(StoreMoreActivity.this, storeLoader, storeOptions, false, 0, null);
										contentView.addPageView(0, page);
										contentView.showPageView(currentIndex);
										contentView.setShowData(currentIndex, state, data, pageIndex, pageSize, totalCount, hasMore);
									}
									else
									{
										// Unknown types are cleared so that the retry button can
										// request again.
										parentModule = null;
										showFailureView();
									}
								}
								else
								{
									showFailureView();
								}
							}
							else 
							{
								showFailureView();
							}
						}
						else
						{
							showFailureView();
						}
					}
				}
				

			}, this, module, 1, 0, true);
		}
	}
	
	/**
	 * Builds the pager pages and the tab strip for the sections, and chooses the initial section.
	 * An empty or null list shows the retry view instead.
	 */
	private void showModules(ArrayList<StoreSection> modules) {
		if (modules != null && !modules.isEmpty()) {
			moduleList = modules;
			int size = moduleList.size();
			// Allows size - 1 pages off screen, so every section page is kept; with 4 sections the
			// limit is 3.
			contentView.setOffscreenPageLimit(size - 1);

			for (int i = 0; i < size; i++) {
				StoreSection currentModule = moduleList.get(i);
				String name = currentModule.getName();
				int id = currentModule.getId();
				StorePage page = new StorePage(this, storeLoader, storeOptions, false, 0, null);
				contentView.addPageView(i, page);
				// If several sections match, the last one wins. If none match, currentIndex keeps
				// its earlier value, which is 0 on first load. For example, with sections A, B and
				// C and moduleName "B", currentIndex becomes 1.
				if (!TextUtils.isEmpty(moduleName))
				{
					if (moduleName.equals(name))
					{
						currentIndex = i;
					}
				}
				else if (moduleId != -1)
				{
					if (moduleId == id)
					{
						currentIndex = i;
					}
				}
			}

			StoreSection currentModule = moduleList.get(currentIndex);
			titleView.setText(currentModule.getName());
			// The content view's spinner is started before the page is shown and its first page of
			// data is requested.
			contentView.startCenterProgressView(currentIndex);
			contentView.showPageView(currentIndex);

			// 加载对应模块内容
			contentView.getData(currentIndex, moduleList.get(currentIndex).getId(), 1, true);
			showResults();

			// Built only once. Its listener reads currentIndex and tabAdapter through the
			// activity, so it stays valid if the module list is set again.
			if (tabAdapter == null) {
				tabAdapter = new StoreTabAdapter(this, moduleList, new TypeCheckableItem.ItemSelectListener() {
					
					@Override
					public void onItemSelected(TypeCheckableItem checkableItemView, int position) {
						// Checks the tapped tab, shows the matching pager page, updates the title
						// and loads page 1. The pager listener above handles swipes the same way.
						tabAdapter.checkItem(checkableItemView, position);
						currentIndex = position;
						contentView.showPageView(currentIndex);
						
						StoreSection currentModule = tabAdapter.getModule(position);
						titleView.setText(currentModule.getName());
						
						contentView.getData(currentIndex, currentModule.getId(), 1, true);
						
					}
				});
			}
			// Runs on every call, so a reused adapter also receives the new list.
			tabAdapter.setModules(moduleList);
			categoryList.setAdapter(tabAdapter);

			// The tab selection is applied only after the strip has been laid out, and the
			// listener removes itself so this happens once per call.
			categoryList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					categoryList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					categoryList.setSelection(currentIndex);
					tabAdapter.setSelectedPosition(currentIndex);
				}
			});
		}
		else
		{
			// Cleared so that the retry button refetches the category.
			parentModule = null;
			showFailureView();
		}
	}

	/**
	 * Each install or uninstall callback first runs the base handling, then passes the package to
	 * the content view so that visible item states can update.
	 */
	@Override
	public void onThemeInstalled(String pkgName, boolean result) {
		super.onThemeInstalled(pkgName, result);
		
		contentView.dealInstall(pkgName, result);
	}

	@Override
	public void onThemeUninstalled(String pkgName, boolean result) {
		super.onThemeUninstalled(pkgName, result);
		
		contentView.dealUninstall(pkgName, result);
	}

	@Override
	public void onStickerInstalled(String pkgName, boolean result) {
		super.onStickerInstalled(pkgName, result);
		
		contentView.dealInstall(pkgName, result);
	}

	@Override
	public void onStickerUninstalled(String pkgName, boolean result) {
		super.onStickerUninstalled(pkgName, result);
		
		contentView.dealUninstall(pkgName, result);
	}

	/**
	 * Pip and filter installs pass false as the result to the content view.
	 */
	@Override
	public void onPipInstalled(String pkgName) {
		super.onPipInstalled(pkgName);
		
		contentView.dealInstall(pkgName,false);
	}
	@Override
	public void onFilterInstalled(String pkgName) {
		super.onFilterInstalled(pkgName);
		
		contentView.dealInstall(pkgName,false);
	}

	@Override
	public void dealPayOver(String pkgName) {
		contentView.dealPayOver(pkgName);
	}

	/**
	 * Handles the action button of an item, branching on its concrete type. Filters and extras
	 * that are already installed are returned to the caller; otherwise free items, or paid items
	 * that have been bought, are downloaded. Unpaid items open the detail screen for pro users,
	 * while other users go to payCoin. Stickers and themes open or apply installed content, or
	 * else download or go to the market, with the same payment gate.
	 */
	@Override
	public void clickDownload(StoreItem contentInfoBO, ImageView iv) {
		if (contentInfoBO instanceof FilterStoreItem)
		{
			ContentInfo contentInfo = ContentInfo.from((FilterStoreItem)contentInfoBO);
			
			if (contentInfoBO.isInstalled())
			{
				Intent intent = new Intent();
				intent.putExtra("extra_name", contentInfoBO.getName());
				intent.putExtra("extra_package_name", contentInfoBO.getPackageName());
				intent.putExtra("extra_return_type", 0);
				// The result is set before finish so the caller receives it; return type 0 marks a
				// filter. finish does not end this method, so the notification below still runs.
				setResult(123, intent);
				finish();
				if (fromWecloud)
				{
					ActivityUtil.notifyResult(this, false, contentInfoBO.getPackageName(), contentInfoBO.getName());
				}
				return;
			}
			else if (contentInfoBO.isPayType(1))
			{
				if(contentInfoBO.isPaid())
				{
					startDownload(contentInfo, iv);
					
					ProStatistics.logEventWithValue("custom_store_down_filter"
							, ((FilterStoreItem)contentInfoBO).getStatId() + "");
				}
				else
				{
					// Pro users are not charged here; they are sent to the detail screen with
					// entrance 2.
					if (PaymentUtil.isProUser())
					{
						clickEnter(contentInfoBO, iv, false);
					}
					else
					{
						payCoin(contentInfoBO);
					}
				}
			}
			else
			{
				startDownload(contentInfo, iv);
				
				ProStatistics.logEventWithValue("custom_store_down_filter"
						, ((FilterStoreItem)contentInfoBO).getStatId() + "");
			}
		}
		else if (contentInfoBO instanceof StickerItem)
		{
			StickerItem contentInfo = (StickerItem)contentInfoBO;
			boolean download = false;
			// A download type of 1 means the sticker is downloaded in the app; any other value
			// opens the market link instead.
			if (contentInfo.getDownloadType() == 1)
			{
				download = true;
			}
			// Whether the sticker's package is present on the device is stored on the item, while
			// mineContent comes from the item's own installed flag.
			boolean installed = ShareImageTools.getAppIsInstalled(this,
					contentInfoBO.getPackageName());
			boolean mineContent = contentInfoBO.isInstalled();
			contentInfo.setAppInstalled(installed);
			if (contentInfoBO.isPayType(1))
			{
				if (contentInfoBO.isPaid())
				{
					if (mineContent)
					{
						// Installed stickers open in the image editor when launched from edit, in
						// the camera when launched from the camera, and otherwise in the sticker
						// viewer.
						if(getIsFromEdit())
						{
							ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, 
									contentInfoBO.getPackageName());
						}
						else if(getIsFromCamera())
						{
							MainActivity.startMainActivityGoToAddEmojiNewIntent(this, contentInfoBO.getPackageName());
						}
						else
						{
							ActivityUtil.openSticker(this, contentInfoBO.getPackageName());
						}
						ProStatistics.logEvent("custom_s_cli_a_sticker");
					}
					else
					{
						// A rating dialog is shown before the sticker download or market visit
						// starts.
						RateDialogHelper.show(this);
						if (download)
						{
							startDownload(contentInfo, iv);
						}
						else
						{
							MarketLauncher.gotoMarket(this, contentInfoBO.getDownloadUrl());
						}
						ProStatistics
								.logEvent("custom_s_cli_d_sticker");
						ProStatistics
								.logEventWithPackage(
										"custom_cli_down_sticker",
										contentInfoBO.getPackageName());
						
						ProStatistics.logEventWithValue("custom_store_down_sticker"
								, ((StickerItem)contentInfoBO).getMapId() + "");
					}
				}
				else
				{
					// Paid stickers that are not yet bought go to payment, with no pro-user
					// shortcut.
					payCoin(contentInfoBO);
				}
			}
			else
			{
				if (mineContent)
				{
					if(getIsFromEdit())
					{
						ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, 
								contentInfoBO.getPackageName());
					}
					else if(getIsFromCamera())
					{
						MainActivity.startMainActivityGoToAddEmojiNewIntent(this, 
				        contentInfoBO.getPackageName());

					}
					else
					{
						ActivityUtil.openSticker(this, contentInfoBO.getPackageName());
					}
					ProStatistics.logEvent("custom_s_cli_a_sticker");
				}
				else
				{
					RateDialogHelper.show(this);
					if (download)
					{
						startDownload(contentInfo, iv);
					}
					else
					{
						MarketLauncher.gotoMarket(this, contentInfoBO.getDownloadUrl());
					}
					
					ProStatistics
							.logEvent("custom_s_cli_d_sticker");
					ProStatistics
							.logEventWithPackage(
									"custom_cli_down_sticker",
									contentInfoBO.getPackageName());
					
					ProStatistics.logEventWithValue("custom_store_down_sticker"
							, ((StickerItem)contentInfoBO).getMapId() + "");
				}
			}
		}
		else if (contentInfoBO instanceof ThemeItem)
		{
			// For themes the package check replaces the item's installed flag, and only that check
			// decides between applying and downloading.
			boolean installed = ShareImageTools.getAppIsInstalled(this,
					contentInfoBO.getPackageName());
			
			contentInfoBO.setInstalled(installed);
			if (contentInfoBO.isPayType(1))
			{
				if(contentInfoBO.isPaid())
				{
					if (installed)
					{
						// Applying a theme selects its package and returns to the main screen.
						ThemeManager.getInstance().setSelectedPackage(contentInfoBO.getPackageName());
						ActivityUtil.backToMain(this);
						ProStatistics
								.logEvent("custom_s_cli_a_theme");
					}
					else
					{
						RateDialogHelper.show(this);
						MarketLauncher.gotoMarket(this, contentInfoBO.getDownloadUrl());
						ProStatistics
								.logEvent("custom_s_cli_d_theme");
						ProStatistics
								.logEventWithPackage(
										"custom_cli_down_theme",
										contentInfoBO.getPackageName());
						ProStatistics.logEventWithValue("custom_store_down_theme"
								, ((ThemeItem)contentInfoBO).getMapId() + "");
					}
				}
				else
				{
					// Paid themes that are not yet bought go to payment, with no pro-user
					// shortcut.
					payCoin(contentInfoBO);
				}
			}
			else
			{
				if (installed)
				{
					ThemeManager.getInstance().setSelectedPackage(contentInfoBO.getPackageName());
					ActivityUtil.backToMain(this);
					ProStatistics
							.logEvent("custom_s_cli_a_theme");
				}
				else
				{
					RateDialogHelper.show(this);
					MarketLauncher.gotoMarket(this, contentInfoBO.getDownloadUrl());
					ProStatistics
					.logEvent("custom_s_cli_d_theme");
					ProStatistics
							.logEventWithPackage(
									"custom_cli_down_theme",
									contentInfoBO.getPackageName());
					ProStatistics.logEventWithValue("custom_store_down_theme"
							, ((ThemeItem)contentInfoBO).getMapId() + "");
				}
			}
		}
		else if(contentInfoBO instanceof ExtraStoreItem) {
			ContentInfo contentInfo = ContentInfo.from((ExtraStoreItem)contentInfoBO);
			if (contentInfoBO.isInstalled())
			{
				Intent intent = new Intent();
				intent.putExtra("extra_name", contentInfoBO.getName());
				intent.putExtra("extra_package_name", contentInfoBO.getPackageName());
				intent.putExtra("extra_return_type", 4);
				setResult(123, intent);
				finish();
				if (fromWecloud)
				{
					ActivityUtil.notifyResult(this, true, contentInfoBO.getPackageName(), contentInfoBO.getName());
				}
				return;
			}
			else if (contentInfoBO.isPayType(1))
			{
				if(contentInfoBO.isPaid())
				{
					startDownload(contentInfo, iv);
					
					ProStatistics.logEventWithValue("custom_store_down_pip"
							, ((ExtraStoreItem)contentInfoBO).getStatId() + "");
				}
				else
				{
					if (PaymentUtil.isProUser())
					{
						clickEnter(contentInfoBO, iv, false);
					}
					else
					{
						payCoin(contentInfoBO);
					}
				}
			}
			else
			{
				startDownload(contentInfo, iv);
				
				ProStatistics.logEventWithValue("custom_store_down_pip"
						, ((ExtraStoreItem)contentInfoBO).getStatId() + "");
			}
		}
	}

	/**
	 * Opens the detail screen for an item. containInstall chooses the entrance code: 4 when it is
	 * true, and otherwise 2, or 1 for stickers. Filters and extras use FilterDetailsActivity with
	 * request code 1002, whose result is handled in onActivityResult.
	 */
	@Override
	public void clickEnter(StoreItem contentInfoBO, ImageView iv, boolean containInstall) {
		if (contentInfoBO instanceof FilterStoreItem)
		{
			ContentInfo contentInfo = ContentInfo.from((FilterStoreItem)contentInfoBO);
			Intent intent = new Intent(this,
					FilterDetailsActivity.class);
			intent.putExtra("extra_res_type",
					contentInfo.getResType());
			intent.putExtra("extra_contentInfoBO",
					contentInfo);
			intent.putExtra("extra_is_wecloud_enter", fromWecloud);
			if (containInstall)
			{
				intent.putExtra("extra_entrance", 4);
			}
			else
			{
				intent.putExtra("extra_entrance", 2);
			}
		
			// getImagePath must not be null. A second "##" part ending in .gif means no preview
			// drawable is handed over.
			String pkgName = contentInfo.getImage();
			// For example, "a##b.gif" splits into two parts ending in .gif, so no image is cached;
			// "a.png" gives one part, so the shown drawable is used when present.
			String[] pkg = pkgName.split("##");
			if (pkg.length == 2 && pkg[1].endsWith(".gif"))
			{
				// The shared cache is cleared explicitly so that no drawable from an earlier click
				// is handed to the detail screen.
				ClickImageCache.cachedImage = null;
				startActivityForResult(intent, 1002);
			}
			else
			{
				if (iv != null && iv.getDrawable() != null)
				{
					ClickImageCache.cachedImage = iv.getDrawable();
					startActivityForResult(intent, 1002);
				}
				else
				{
					ClickImageCache.cachedImage = null;
					startActivityForResult(intent, 1002);
				}
			}
		}
		else if (contentInfoBO instanceof StickerItem)
		{
			if (containInstall)
			{
				// Camera launches use the plain detail screen; all other launches use the edit
				// variant and pass along the edit flag.
				if (getIsFromCamera()) {
					StoreNavigator.openDetail(this, contentInfoBO, 4);
				}
				else
				{
					StoreNavigator.openDetailForEdit(this, contentInfoBO, 4, getIsFromEdit());
				}
				
			}
			else
			{
				if (getIsFromCamera()) {
					StoreNavigator.openDetail(this, contentInfoBO, 1);
				} else {
					StoreNavigator.openDetailForEdit(this, contentInfoBO, 1, getIsFromEdit());
				}
			}
		}
		else if (contentInfoBO instanceof ThemeItem)
		{
			if (containInstall)
			{
				StoreNavigator.openTheme(this, contentInfoBO, 4);
			}
			else
			{
				StoreNavigator.openTheme(this, contentInfoBO, 2);
			}
		}
		else if(contentInfoBO instanceof ExtraStoreItem) {
			// Same flow as the filter branch above, with the item converted from an extra item.
			ContentInfo contentInfo = ContentInfo.from((ExtraStoreItem)contentInfoBO);
			Intent intent = new Intent(this,
					FilterDetailsActivity.class);
			intent.putExtra("extra_res_type",
					contentInfo.getResType());
			intent.putExtra("extra_contentInfoBO",
					contentInfo);
			intent.putExtra("extra_is_wecloud_enter", fromWecloud);
			if (containInstall)
			{
				intent.putExtra("extra_entrance", 4);
			}
			else
			{
				intent.putExtra("extra_entrance", 2);
			}

			String pkgName = contentInfo.getImage();
			String[] pkg = pkgName.split("##");
			if (pkg.length == 2 && pkg[1].endsWith(".gif"))
			{
				ClickImageCache.cachedImage = null;
				startActivityForResult(intent, 1002);
			}
			else
			{
				if (iv != null && iv.getDrawable() != null)
				{
					ClickImageCache.cachedImage = iv.getDrawable();
					startActivityForResult(intent, 1002);
				}
				else
				{
					ClickImageCache.cachedImage = null;
					startActivityForResult(intent, 1002);
				}
			}
		}
	}

	/**
	 * The header's more action does nothing on this screen.
	 */
	@Override
	public void clickMore(StoreHeaderItem headerView) {

	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			finish();
		}
	}

	@Override
	public void onColorChanged() {
		super.onColorChanged();
		// Only the top panel follows the primary color.
		topPanel.setBackgroundColor(getPrimaryColor());
	}

	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		/** 顶部背景 */
		topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_panel_bg,
				R.drawable.primary_color));
		/** 返回按钮 */
		backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
		backButton.setBackgroundDrawable(getThemeDrawable(
				R.drawable.store_top_button_bg_selector,
				R.drawable.top_panel_button_bg_selector));
		/** 标题字色 */
		titleView.setTextColor(getThemeColor(R.color.top_panel_title_color,
				R.color.default_color));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class gets the first chance to handle the result. Only an unhandled 1002 result
		// with code 123 is copied into this activity's own result, then the activity finishes, so
		// a selection made on the detail screen reaches the original caller. Here data is read
		// without a null check.
		if (!handleActivityResult(requestCode, resultCode, data))
		{
			if (requestCode == 1002)
			{
				if (resultCode == 123)
				{
					Intent intent = new Intent();
					String name = data.getStringExtra("extra_name");
					String pkgName = data.getStringExtra("extra_package_name");
					int type = data.getIntExtra("extra_return_type", -1);
					intent.putExtra("extra_name", name);
					intent.putExtra("extra_package_name", pkgName);
					intent.putExtra("extra_return_type", type);
					setResult(123, intent);
					finish();
				}
			}
		}
	}

	public boolean getIsFromEdit() {
		return startFromEdit;
	}

	public boolean getIsFromCamera() {
		return startFromCamera;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the content view tear down its pages after the base class finishes.
		contentView.destory();
	}

	/**
	 * Starts the screen selecting the initial section by name. The edit and camera flags are left
	 * false.
	 */
	public static void startStoreMoreActivity(Context from, int parent,
			String name, boolean fromWecloud) {
		Intent intent = new Intent(from, StoreMoreActivity.class);
		intent.putExtra("extra_module_name", name);
		intent.putExtra("extra_parent_module_id", parent);
		intent.putExtra("extra_is_wecloud_enter", fromWecloud);
		from.startActivity(intent);
	}

	/**
	 * For-result variant, which also passes the edit and camera flags used to route installed
	 * stickers.
	 */
	public static void startStoreMoreActivityForResult(Activity from, int parent,
			String name, int requestCode, boolean fromWecloud, 
			boolean startFromEdit, boolean startFromCamera) {
		Intent intent = new Intent(from, StoreMoreActivity.class);
		intent.putExtra("extra_module_name", name);
		intent.putExtra("extra_parent_module_id", parent);
		intent.putExtra("extra_is_wecloud_enter", fromWecloud);
		intent.putExtra("extra_start_from_edit",startFromEdit);
		intent.putExtra("extra_start_from_camera",startFromCamera);
		from.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Starts the screen selecting the initial section by id; moduleName stays null, so the id is
	 * what is matched.
	 */
	public static void startStoreMoreActivity(Context from, int parent,
			int module, boolean fromWecloud) {
		Intent intent = new Intent(from, StoreMoreActivity.class);
		intent.putExtra("extra_module_id", module);
		intent.putExtra("extra_parent_module_id", parent);
		intent.putExtra("extra_is_wecloud_enter", fromWecloud);
		from.startActivity(intent);
	}
}
