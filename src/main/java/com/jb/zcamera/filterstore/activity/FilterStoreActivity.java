/*
 * Runs a store screen with four bottom tabs (filter, sticker, theme, PiP). The filter tab holds a
 * two-page ViewPager whose lists are filled by paged network requests, and the other three tabs
 * hand loading to their own page views. HttpUtil.requestModuleList posts replies to the activity's
 * Handler, which merges each page into shared lists, stores a paging key per page and refreshes
 * the adapters; onLoadMore reads those keys to ask for the next page. A broadcast receiver, three
 * purchase listeners and the theme callbacks update unlock and install state in the same lists.
 * onCreate registers everything and then, for each of the four page constants, finishes and opens
 * StoreNavigator; finish() opens MainActivity when no entry flag was passed.
 */
package com.jb.zcamera.filterstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.jb.zcamera.CameraApp;
import com.jb.zcamera.ad.AdManager;
import com.jb.zcamera.ad.AdRequest;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.purchase.PurchaseDialog;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.module.ExtraGroup;
import com.jb.zcamera.extra.module.ExtraItem;
import com.jb.zcamera.extra.util.DataCallback;
import com.jb.zcamera.extra.util.EditPrefs;
import com.jb.zcamera.extra.util.ExtraNetUtil;
import com.jb.zcamera.extra.util.ExtraPayManager;
import com.jb.zcamera.filterstore.adapter.CommunityPagerAdapter;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.FilterEntry;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.FilterList;
import com.jb.zcamera.filterstore.PayableFilter;
import com.jb.zcamera.filterstore.download.DownloadManager;
import com.jb.zcamera.filterstore.download.FilterListAdapter;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.imageloade.ImageLoader;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.data.FilterStore;
import com.jb.zcamera.filterstore.manager.FilterManager;
import com.jb.zcamera.filterstore.pip.PipPageView;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.filterstore.sticker.StickerPageView;
import com.jb.zcamera.filterstore.theme.ThemeItem;
import com.jb.zcamera.filterstore.theme.ThemePageView;
import com.jb.zcamera.filterstore.utils.CacheManager;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.filterstore.xlistview.XListView;
import com.jb.zcamera.image.edit.CheckableImageView;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.store.module.StoreNetUtil;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.ZipInstalledNotifyActivity;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.utils.ShareRecorder;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.jb.zcamera.vip.subscription.SubscriptionUtil;
import com.jb.zcamera.wecloudpush.PushHelper;
import com.jiubang.commerce.ad.AdSdkApi;
import com.jiubang.commerce.ad.bean.AdModuleInfoBean;
import com.jiubang.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.jiubang.commerce.ad.manager.AdSdkManager;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.jiubang.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.rey.material.widget.ProgressView;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterStoreActivity extends ZipInstalledNotifyActivity implements View.OnClickListener, XListView.XListViewListener {

	/**
	 * Intent extra read into entryFlag in onCreate; when it is absent the default -1 makes
	 * finish() start MainActivity.
	 */
	public static final String INTO_FILTER_STORE_FLAG = "into_filter_store_flag";

	public static final String INTO_FILTER_NAME_FLAG = "into_filter_name_flag";

	public static final String INTO_FILTER_PACKAGE_NAME_FLAG = "into_filter_package_name_flag";
	public static final String INTO_TYPE_FLAG = "into_type_flag";

	public static final int INTO_FILTER_STORE_CODE = 2001;

	/**
	 * When this value is the entry flag, importLocalFilters shows a toast and resyncs zip filters
	 * found on disk.
	 */
	public static final int INTO_FILTER_ERROR_CODE = 2002;
	public static final int TYPE_NETWORK = 0;

	public static final int TYPE_LOCAL = 1;

	/**
	 * The page constants index both the four bottom tabs (currentTab) and the positions of the
	 * filter ViewPager, where only 0 and 1 exist.
	 */
	public static final int PAGE_FILTER = 0;

	public static final int PAGE_STICKER = 1;

	public static final int PAGE_THEME = 2;

	public static final int PAGE_PIP = 3;

	/**
	 * Checked in onActivityResult together with 3001 from the local-filter screen: result 123 from
	 * either is passed back to this activity's caller.
	 */
	public static final int APPLY_REQUEST_CODE = 1002;

	public static final int EDIT_PIP_REQUESTCODE = 1007;

	public static final int EDIT_FILTER_REQUESTCODE = 1006;

	/**
	 * Both actions go to downloadReceiver: a finished download is queued in pendingFilters, an
	 * unlock marks the package unlocked in the lists.
	 */
	public static final String ACTION_DOWNLOAD_FINISH = "com.jb.zcamera.filterstore.downloadfinish";

	public static final String ACTION_DOWNLOAD_UNLOCK = "com.jb.zcamera.filterstore.unlock";

	/**
	 * CacheManager key for the last filter group list, which onStart replays through the handler
	 * before the network reply arrives.
	 */
	public static final String CACHE_FILTER_ROOT = "cache_filter_root";

	/**
	 * Intent extra that picks the first bottom tab; PAGE_FILTER when absent.
	 */
	public static final String EXTRA_FIRST_PAGE = "extra_first_page";

	/**
	 * Boolean extra copied into the static startedFromEdit and read back through getIsFromEdit.
	 */
	public static final String EXTRA_START_FROM_EDIT = "extra_start_from_edit";

	public static final int TYPE_FLAG_FILTER = 0;

	public static final int TYPE_FLAG_PIP = 1;

	/**
	 * Module id for the first filter-list request; in the reply, the group with this id supplies
	 * moduleGroups and any other group becomes selectedGroup.
	 */
	public static final int MODULE_ID = 206;

	/**
	 * Static, so getIsFromEdit can answer without an instance; each onCreate overwrites it with
	 * its own intent's value.
	 */
	private static boolean startedFromEdit;

	private Activity activity;

	private LinearLayout tabContainer;
	private HorizontalScrollView tabScroll;
	private ArrayList<String> tabTitles = new ArrayList<String>();
	private ArrayList<FilterList> cachedGroups;
	/**
	 * Tab count of the filter ViewPager header; tabWidth and each header tab width are the screen
	 * width divided by it.
	 */
	private int tabCount = 2;
	private ImageView indicator;
	private ViewPager viewPager;
	/**
	 * Indicator offsets in pixels; at rest each equals tabWidth * page, and PageChangeListener
	 * animates from indicatorLastX to indicatorX.
	 */
	private int tabWidth;
	private int indicatorX;
	private int indicatorLastX;
	/**
	 * ViewPager position of the filter tab (0 or 1), separate from currentTab, which tracks the
	 * bottom tab.
	 */
	private int currentPage;
	/**
	 * Set true on ViewPager scroll state 2 (settling) and false on state 1 (dragging); while true,
	 * onPageScrolled stops moving the indicator.
	 */
	private boolean dragging;
	private CacheManager filterCache;

	/**
	 * Child modules of the MODULE_ID group; onTabSwitched shows the empty state for page 1 when
	 * this is empty and takes the second entry's module id when there are exactly two.
	 */
	private ArrayList<PayableFilter> moduleGroups = new ArrayList<PayableFilter>();
	/**
	 * The last group in a filter reply whose module id is not MODULE_ID; its paging fields fill
	 * pageKeys and its entries feed filters.
	 */
	private FilterList selectedGroup;
	/**
	 * Content for page 0: network entries kept unique by package name plus local filters whose
	 * name is not already listed. A reply for server page 1 starts it over.
	 */
	private ArrayList<ContentInfo> filters = new ArrayList<ContentInfo>();
	/**
	 * Set by refreshDownloadState and cleared by every handler message; onResume repaints the
	 * visible list only while it is false.
	 */
	private boolean downloadsIdle = true;
	/**
	 * INTO_FILTER_STORE_FLAG from the intent, -1 when absent; decides the import in
	 * importLocalFilters and the MainActivity start in finish().
	 */
	private int entryFlag = -1;
	// Per tab: "totalPage_currentPage_moduleId" of the last loaded page
	HashMap<Integer, String> pageKeys = new HashMap<Integer, String>();

	/**
	 * Bottom tab chosen by selectTab; decides which page is visible, which label is highlighted
	 * and which page loadExtraTab and the async callbacks fill.
	 */
	private int currentTab = PAGE_FILTER;
	/**
	 * Module list shared by the sticker, theme and PiP tabs; stays null until a load returns more
	 * than three items in its first group.
	 */
	private ArrayList<ExtraGroup> extraGroups;
	/**
	 * True while an ExtraNetUtil load is running, so loadExtraTab does not start a second one.
	 */
	private boolean extraLoading = false;


	/**
	 * Pages of the filter ViewPager in position order (0 filter list, 1 hot list); null until
	 * initPager, which stopRefreshing checks before indexing it.
	 */
	private ArrayList<View> pageViews;

	private ImageView backButton;
	private TextView titleView;
	private ImageView unlockButton;
	private ImageView localButton;
	private View filterPage;
	private StickerPageView stickerPage;
	private ThemePageView themePage;
	private PipPageView pipPage;
	private View topPanel;
	private View bottomBanner;
	private CheckableImageView filterTab;
	private CheckableImageView stickerTab;
	private CheckableImageView themeTab;
	private CheckableImageView pipTab;
	private TextView filterLabel;
	private TextView stickerLabel;
	private TextView themeLabel;
	private TextView pipLabel;
	private ImageView filterRedDot;
	private ImageView stickerRedDot;
	private ImageView themeRedDot;
	private ImageView pipRedDot;
	/**
	 * Payment helpers created on first use by pay and payCoin, and released in onDestroy if they
	 * exist.
	 */
	private ExtraPayManager extraPayHelper;
	private PurchaseHelper filterPayHelper;
	private PurchaseDialog coinPayHelper;
	private SVipDialog subscriptionDialog;
	/**
	 * Created and registered once in onStart; onDestroy unregisters it only when it is non-null.
	 */
	private BroadcastReceiver downloadReceiver;

	/**
	 * Filters reported by ACTION_DOWNLOAD_FINISH, unique by trimmed, case-insensitive package
	 * name; entries deleted on the local-filter screen are removed again.
	 */
	private ArrayList<ContentInfo> pendingFilters = new ArrayList<ContentInfo>();

	private LayoutInflater inflater;
	private View filterPageView = null;
	/**
	 * Every entry received for page 1, appended page after page without checking for duplicates.
	 */
	private ArrayList<FilterEntry> hotItems = new ArrayList<FilterEntry>();
	/**
	 * Created by initFilterPage; while it is null, onStart knows the tabs are not built, and the
	 * color and theme handlers skip the header labels.
	 */
	private FilterListAdapter filterAdapter;
	private FilterListAdapter hotAdapter;
	private XListView filterList = null;
	private int screenWidth;
	/**
	 * Spinner from the activity layout, not from a page; null before initFilterPage, so
	 * startLoading and stopLoading check it.
	 */
	private ProgressView loadingView;
	private LinearLayout emptyView;

	/**
	 * Ad state filled by adLoadListener: the NativeAd shown as a list header, plus the wrapper and
	 * module bean used for show and click statistics.
	 */
	private NativeAd nativeAd;
	private SdkAdSourceAdWrapper adWrapper;
	private BaseModuleDataItemBean adModuleBean;
	/**
	 * True while a filter-list request is pending; onLoadMore and onTabSwitched skip new requests
	 * while it is set. It starts true.
	 */
	private boolean loadingFilters = true;
	private boolean loadingHot = false;

	/**
	 * Reads the intent, measures the screen, finds every view and wires the top buttons, then
	 * imports local filters, starts the ad and preload, applies the theme, selects the first tab
	 * and registers three static listeners before handing off to StoreNavigator.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc);
		activity = this;
		downloadsIdle = true;
		ProStatistics.logEvent("fstore_main");

		filterCache = CacheManager.getInstance(CameraApp.getApplication());
		Intent intent = getIntent();
		currentTab = intent.getIntExtra(EXTRA_FIRST_PAGE, PAGE_FILTER);
		entryFlag = intent.getIntExtra(INTO_FILTER_STORE_FLAG, -1);
		startedFromEdit = intent.getBooleanExtra(EXTRA_START_FROM_EDIT, false);

		inflater = getLayoutInflater();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		tabScroll = (HorizontalScrollView) findViewById(R.id.sv);
		tabContainer = (LinearLayout) findViewById(R.id.sw);

		indicator = (ImageView) findViewById(R.id.sx);
		// Integer division runs before the 0.5 is added: a 1081 px screen gives 1081 / 2 = 540,
		// and 540.5 casts to 540.
		tabWidth = (int) (screenWidth / tabCount + 0.5f);
		indicator.getLayoutParams().width = tabWidth;

		viewPager = (ViewPager) findViewById(R.id.m8);
		topPanel = findViewById(R.id.sl);
		filterPage = findViewById(R.id.su);
		stickerPage = (StickerPageView) findViewById(R.id.a9g);
		themePage = (ThemePageView) findViewById(R.id.aaq);
		pipPage = (PipPageView) findViewById(R.id.a6o);
		bottomBanner = findViewById(R.id.t0);
		filterTab = (CheckableImageView) findViewById(R.id.t2);
		stickerTab = (CheckableImageView) findViewById(R.id.t6);
		themeTab = (CheckableImageView) findViewById(R.id.t_);
		pipTab = (CheckableImageView) findViewById(R.id.td);
		filterLabel = (TextView) findViewById(R.id.t4);
		stickerLabel = (TextView) findViewById(R.id.t8);
		themeLabel = (TextView) findViewById(R.id.tb);
		pipLabel = (TextView) findViewById(R.id.tf);
		filterRedDot = (ImageView) findViewById(R.id.t3);
		stickerRedDot = (ImageView) findViewById(R.id.t7);
		themeRedDot = (ImageView) findViewById(R.id.ta);
		pipRedDot = (ImageView) findViewById(R.id.te);

		// The four bottom tab containers; onClick maps each id to a PAGE_ constant through
		// selectTab.
		findViewById(R.id.t1).setOnClickListener(this);
		findViewById(R.id.t5).setOnClickListener(this);
		findViewById(R.id.t9).setOnClickListener(this);
		findViewById(R.id.tc).setOnClickListener(this);

		// Opens MyFilterActivity on the current bottom tab with request code 3001;
		// onActivityResult handles its results 123, 3002 and 3003.
		localButton = (ImageView) findViewById(R.id.th);
		localButton.setVisibility(View.VISIBLE);
		localButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MyFilterActivity.class);
				intent.putExtra(EXTRA_FIRST_PAGE, currentTab);
				startActivityForResult(intent, 3001);
			}
		});
		unlockButton = (ImageView) findViewById(R.id.tg);
		// The unlock button is made visible and clickable only when none of the paid, VIP, SVIP,
		// subscribed or all-unlocked checks pass; otherwise it is left as the layout has it.
		if (!(PaymentUtil.isPaid() || CameraFeatures.isVip() || CameraFeatures.isSvip()
				|| SubscriptionUtil.isSubscribed() || CameraFeatures.isAllUnlocked())) {
			unlockButton.setVisibility(View.VISIBLE);
			unlockButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (subscriptionDialog == null) {
						subscriptionDialog = new SVipDialog(FilterStoreActivity.this);
					}
					// The int argument differs per call site in this class: 5 for this button, 9
					// from the coin dialog, 6 for the exit prompt.
					subscriptionDialog.showSubscription(5 );
				}
			});
		}

		backButton = (ImageView) findViewById(R.id.sm);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the one-time exit subscription prompt is shown, this press shows it and
				// does not close the screen.
				if (!tryShowExitSubscribe()) {
					finish();
				}
			}
		});
		titleView = (TextView) findViewById(R.id.sn);

		importLocalFilters();
		DownloadManager.getInstance().init();
		if (AdSwitch.isAdEnabled()) {
			loadAd();
		}
		StoreNetUtil.getInstance().preload();
		// Must come after every findViewById above: it uses topPanel, the header views and all tab
		// views without null checks.
		onThemeChanged();
		// For sticker, theme or PiP this already starts loadExtraTab.
		selectTab(currentTab);
		// Each listener is removed in onDestroy; the static registries would otherwise keep
		// references to this activity through the anonymous classes.
		ExtraPayManager.addInstallListener(extraPayListener);
		PurchaseHelper.addListener(filterPayCallbackListener);
		PurchaseDialog.addResultListener(coinPayListener);

		// This store is replaced by the new store screen for every known page
		if (currentTab == PAGE_FILTER) {
			finish();
			StoreNavigator.openStore(this, 1);
		} else if (currentTab == PAGE_STICKER) {
			finish();
			StoreNavigator.openStore(this, 2);
		} else if (currentTab == PAGE_THEME) {
			finish();
			StoreNavigator.openStore(this, 3);
		} else if (currentTab == PAGE_PIP) {
			finish();
			StoreNavigator.openStore(this, 4);
		}
	}

	/**
	 * filterAdapter is null until initTabs has run, so tab setup, receiver registration, cache
	 * replay and the first request happen on the first onStart only; the red dots are refreshed on
	 * every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (filterAdapter == null) {
			initTabs();

			if (downloadReceiver == null) {
				registerDownloadReceiver();
			}
			if (filterCache != null) {
				// Cached groups are posted as a successful 1001 message with arg2 left at 0, so
				// page 0 is filled before the network reply arrives.
				cachedGroups = (ArrayList<FilterList>) filterCache.getObject(CACHE_FILTER_ROOT);
				if (cachedGroups != null && cachedGroups.size() > 0) {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.what = 1001;
					msg.obj = cachedGroups;
					handler.sendMessage(msg);
				}
			}
			// currentPage was set to PAGE_FILTER by initTabs just above, so this asks for server
			// page 1 of the filter list for ViewPager position 0.
			startLoading();
			requestFilters(1, currentPage, MODULE_ID);
		}
		updateRedDots();
	}

	/**
	 * Only the filter and PiP tabs react to resume: the filter tab repaints its visible ViewPager
	 * page when downloadsIdle is false, and the PiP page reloads.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (currentTab == PAGE_FILTER) {
			refreshDownloadState();
			if (downloadsIdle != true) {
				if (viewPager.getCurrentItem() == PAGE_FILTER) {
					refreshFilterPage();
				} else if (viewPager.getCurrentItem() == PAGE_STICKER) {
					refreshHotPage();
				}
			}
			PushHelper.notifyEvent(this, "2");
		} else if (currentTab == PAGE_PIP) {
			pipPage.refresh();
		}
	}

	/**
	 * downloadsIdle becomes false as soon as one tracked package has a DownloadManager state other
	 * than 1, and true when none does or the map is empty or null. Example: states {a:1, b:4} stop
	 * at b and give false.
	 */
	private void refreshDownloadState() {
		Map<String, Integer> downloads = DownloadManager.getInstance().getDownloadStates();
		if (downloads != null && downloads.size() > 0) {
			boolean downloadingFlag = false;
			Iterator<String> it = downloads.keySet().iterator();
			String pkgName;
			Integer state;
			while (it.hasNext()) {
				pkgName = it.next();
				state = downloads.get(pkgName);
				if (DownloadManager.getInstance().getState(pkgName) != 1) {
					downloadingFlag = true;
					break;
				}
			}
			downloadsIdle = downloadingFlag ? false : true;
		} else {
			downloadsIdle = true;
		}
	}

	/**
	 * Only for entry flag INTO_FILTER_ERROR_CODE: shows a toast, lists the filter root folder,
	 * keeps names ending in .zip without that suffix and passes them to
	 * FilterStore.syncZipFilters. A null listing sends an empty list; any exception is printed and
	 * swallowed.
	 */
	private void importLocalFilters() {
		try {
			if (entryFlag == INTO_FILTER_ERROR_CODE ) {
				Toast.makeText(this, R.string.gf, Toast.LENGTH_LONG).show();
				String filterRootPath = BitmapFileSaver.getFilterRootPath();
				File f = new File(filterRootPath);
				String[] lists = f.list();
				ArrayList<String> zipList = new ArrayList<String>();
				if (lists != null) {
					for (String n : lists) {
						if (!TextUtils.isEmpty(n) && n.endsWith(".zip")) {
							// indexOf finds the first ".zip", so "abc.zip" gives "abc" and
							// "a.zip.zip" gives "a".
							String name = n.substring(0, n.indexOf(".zip"));
							zipList.add(name);
						}
					}
				}
				FilterStore.getInstance().syncZipFilters(zipList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the filter list busy and asks for one page; the reply reaches handler as what 1001.
	 * Callers pass the page number to fetch as reqType (1 at first, current + 1 from onLoadMore)
	 * and the ViewPager position as pageType.
	 */
	private void requestFilters(int reqType, int pageType, int moduleId) {
		loadingFilters = true;
		if (DebugLog.isEnabled()) {
			DebugLog.info("HttpUtil_GetData", "getFilterNewList  reqCode");
		}
		HttpUtil.requestModuleList(activity, handler, moduleId, reqType, 1001,
				pageType);
	}

	/**
	 * Same as requestFilters for the hot list: it sets loadingHot and the reply comes back as what
	 * 1003.
	 */
	private void requestHot(int reqType, int pageType, int moduleId) {
		loadingHot = true;
		if (DebugLog.isEnabled()) {
			DebugLog.info("HttpUtil_GetData", "getFilterHotList  reqCode");
		}
		HttpUtil.requestModuleList(activity, handler, moduleId, reqType, 1003, pageType);
	}

	private void startLoading() {
		if (loadingView != null) {
			loadingView.start();
		}
	}

	private void stopLoading() {
		if (loadingView != null) {
			loadingView.stop();
		}
	}

	/**
	 * Looks up the empty view again on each call and changes only its icon, so message text set
	 * earlier by showEmptyState stays.
	 */
	private void showNetworkError() {
		emptyView = (LinearLayout) findViewById(R.id.sr);
		if (emptyView != null) {
			ImageView icon = (ImageView) emptyView.findViewById(R.id.ss);
			icon.setImageResource(R.drawable.filter_store_no_network);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the no-more-filters icon and message in the shared empty view; both pages use this one
	 * view.
	 */
	private void showEmptyState() {
		emptyView = (LinearLayout) findViewById(R.id.sr);
		if (emptyView != null) {
			ImageView icon = (ImageView) emptyView.findViewById(R.id.ss);
			icon.setImageResource(R.drawable.filter_store_no_more_filters);
			TextView message = (TextView) emptyView.findViewById(R.id.st);
			message.setText(activity.getResources().getString(R.string.gk));

			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void hideEmptyState() {
		emptyView = (LinearLayout) findViewById(R.id.sr);
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stops the spinner and hides the empty view whenever the screen leaves the foreground;
	 * handler replies and onTabSwitched show them again as needed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stopLoading();
		hideEmptyState();
	}

	/**
	 * Undoes what onCreate and onStart set up: dismisses the dialog, removes the three listeners,
	 * releases the pay helpers, drops queued filter replies, clears the lists, releases the
	 * singletons and the ad, and unregisters the receiver if it exists.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (subscriptionDialog != null) {
			subscriptionDialog.dismiss();
		}
		ExtraPayManager.removeInstallListener(extraPayListener);
		PurchaseHelper.removeListener(filterPayCallbackListener);
		PurchaseDialog.removeResultListener(coinPayListener);
		if (extraPayHelper != null) {
			extraPayHelper.release();
		}
		if (filterPayHelper != null) {
			filterPayHelper.release();
		}
		if (coinPayHelper != null) {
			coinPayHelper.release();
		}

		// Only what 1001 is removed here; it happens before the lists are cleared.
		handler.removeMessages(1001);
		filters.clear();
		tabTitles.clear();
		pendingFilters.clear();

		DownloadManager.getInstance().release();

		if (nativeAd != null) {
			nativeAd.destroy();
		}

		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}

		ImageLoader.getInstance().release();

		FilterManager.getInstance().release();
	}

	// what: 1001 = filter list, 1003 = hot list; arg1: 1 = success, -1 = failure; arg2 = tab index
	private Handler handler = new Handler() {
		// Every message first stops the visible page's spinners and sets downloadsIdle false. A
		// success (arg1 1) stops loading and hides the empty view, then fills the filter or hot
		// list; a failure (arg1 -1) shows the network error and repaints what is already loaded.
		@Override
		public void handleMessage(Message msg) {
			stopRefreshing();
			downloadsIdle = false;
			if (msg.arg1 == 1) {
				stopLoading();
				hideEmptyState();
				if (msg.what == 1001) {
					loadingFilters = false;
					ArrayList<FilterList> filterLists = (ArrayList<FilterList>) msg.obj;
					if (filterLists != null && filterLists.size() > 0) {
						for (FilterList groups : filterLists) {
							// Within one reply the last group that is not MODULE_ID wins. An empty
							// or null reply leaves selectedGroup from an earlier reply, whose
							// entries are then processed again.
							if (groups.getModuleId() == MODULE_ID) {
								moduleGroups = groups.getChildModules();
							} else {
								selectedGroup = groups;
							}
						}
					}
					if (selectedGroup != null) {
						ArrayList<FilterEntry> filterItems = selectedGroup.getEntries();
						int flag = msg.arg2;
						// Key format total_current_module. Example: total 5, current 2, module 300
						// gives "5_2_300", and onLoadMore splits it to ask for page 3.
						pageKeys.put(flag, selectedGroup.getTotalPage() + "_" + selectedGroup.getCurrentPage() + "_"
								+ selectedGroup.getRequestModuleId());
						HttpUtil.processEntries(filterItems);
						// Server page 1 starts a fresh list, so a repeated first request does not
						// append to old data; later pages append.
						if (selectedGroup.getCurrentPage() == 1) {
							filters = new ArrayList<ContentInfo>();
						}
						addFilterItems(filterItems);
						refreshFilterPage();
					} else {
						showEmptyState();
					}
				} else if (msg.what == 1003) {
					loadingHot = false;
					ArrayList<FilterList> filterLists = (ArrayList<FilterList>) msg.obj;
					// The hot reply must hold exactly one group; with any other count nothing more
					// happens, since the spinner and empty view were already handled above.
					if (filterLists != null && filterLists.size() == 1) {
						FilterList group = filterLists.get(0);
						if (group == null) {
							showEmptyState();
						} else {
							ArrayList<FilterEntry> hotlist = group.getEntries();
							if (hotlist == null || hotlist.size() <= 0) {
								showEmptyState();
							} else {
								int flag = msg.arg2;
								pageKeys.put(flag,
										group.getTotalPage() + "_" + group.getCurrentPage() + "_"
												+ group.getRequestModuleId());
								// Appends to hotItems; refreshHotPage then rebuilds the adapter
								// data from all of them.
								addHotItems(hotlist);
								refreshHotPage();
							}
						}
					}
				}
			} else if (msg.arg1 == -1) {
				// A failed filter or hot request clears its busy flag so a later switch or pull
				// can retry, and repaints the list with what it already holds.
				if (msg.what == 1001) {
					loadingFilters = false;
					stopLoading();
					showNetworkError();
					refreshFilterPage();
				} else if (msg.what == 1003) {
					loadingHot = false;
					stopLoading();
					showNetworkError();
					refreshHotPage();
				}
			}
		}
	};

	public void onRefresh() {
	}

	/**
	 * Called by either XListView on a pull to load more. Reads the paging key of the visible page;
	 * without one, total and current both default to 1, so only the spinners stop. Otherwise it
	 * starts that page's footer spinner and asks for current + 1 for position 0 or 1, unless that
	 * list already has a request pending.
	 */
	@Override
	public void onLoadMore() {
		int position = viewPager.getCurrentItem();
		String pageKey = pageKeys.get(position);
		int totalPage = 1;
		// This local currentPage is the server page number and shadows the field holding the
		// ViewPager position.
		int currentPage = 1;
		int moduleId = 1;
		if (!TextUtils.isEmpty(pageKey)) {
			// Example: "3_3_206" gives total 3 and current 3, so the else branch below just stops
			// refreshing.
			totalPage = Integer.parseInt(pageKey.split("_")[0]);
			currentPage = Integer.parseInt(pageKey.split("_")[1]);
			moduleId = Integer.parseInt(pageKey.split("_")[2]);
		}
		if (currentPage < totalPage) {
			View currentPageView = pageViews.get(position);
			if (currentPageView != null) {
				ProgressView pr = (ProgressView) currentPageView.findViewById(R.id.sp);
				if (pr != null) {
					pr.start();
				}
			}

			if (position == 0) {
				if (!loadingFilters) {
					requestFilters(currentPage + 1, position, moduleId);
				}
			} else if (position == 1) {
				if (!loadingHot) {
					requestHot(currentPage + 1, position, moduleId);
				}
			}
		} else {
			stopRefreshing();
		}
	}

	/**
	 * Works on the visible ViewPager page only; findViewById returns null for ids that page's
	 * layout lacks, and those views are skipped.
	 */
	private void stopRefreshing() {
		if (pageViews != null) {
			int currentItemPos = viewPager.getCurrentItem();
			View currentPageView = pageViews.get(currentItemPos);
			XListView currentList = (XListView) currentPageView.findViewById(R.id.sq);
			ProgressView pg = (ProgressView) currentPageView.findViewById(R.id.sp);
			if (pg != null) {
				pg.stop();
			}
			if (currentList != null) {
				currentList.stopRefresh();
				currentList.stopLoadMore();
			}
		}
	}

	/**
	 * Removes the first entry whose package name equals the trimmed argument, ignoring case.
	 */
	private void removePending(String packageName) {
		for (ContentInfo bo : pendingFilters) {
			if (bo.getPackageName().equalsIgnoreCase(packageName.trim())) {
				// The break right after remove stops the for-each loop before its iterator would
				// step over the changed list.
				pendingFilters.remove(bo);
				break;
			}
		}
	}

	/**
	 * Adds the item only if no entry has the same trimmed package name ignoring case, so a
	 * repeated finish broadcast for one package adds it once.
	 */
	private void addPending(ContentInfo bo) {
		boolean exists = false;
		for (ContentInfo pbo : pendingFilters) {
			if (pbo.getPackageName().equalsIgnoreCase(bo.getPackageName().trim())) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			pendingFilters.add(bo);
		}
	}

	/**
	 * Turns entries into ContentInfo and appends them to filters, then adds local filters through
	 * mergeLocalFilters. On an empty list everything is copied; otherwise only package names not
	 * yet present (exact match) are kept. Example: filters [a, b] plus [b, c] gives [a, b, c].
	 */
	private void addFilterItems(ArrayList<FilterEntry> items) {
		if (filters.size() == 0) {
			for (FilterEntry filterEntry : items) {
				ContentInfo bo = filterEntry.getContentInfo();
				filters.add(bo);
			}
		} else {
			// New items are collected in temp and compared only with the list as it was before
			// this batch, so two entries with one package name inside the same batch are both
			// kept.
			ArrayList<ContentInfo> temp = new ArrayList<ContentInfo>();
			for (FilterEntry filterEntry : items) {
				ContentInfo bo = filterEntry.getContentInfo();
				boolean exists = false;
				for (int i = 0; i < filters.size(); ) {
					ContentInfo existing = filters.get(i);
					if (bo.getPackageName().equals(existing.getPackageName())) {
						exists = true;
						break;
					}
					i++;
				}
				if (!exists) {
					temp.add(bo);
				}
			}
			filters.addAll(temp);
		}
		mergeLocalFilters();
	}

	/**
	 * Equality comes from ContentInfo's equals and hashCode; going through a HashSet also drops
	 * the list order.
	 */
	public void removeDuplicate() {
		HashSet h = new HashSet(filters);
		filters.clear();
		filters.addAll(h);
	}

	/**
	 * Makes a ContentInfo of type FilterItem.TYPE_LOCAL for each local filter whose name is not
	 * yet in filters and appends them. Where a field is set twice, the later setter wins: imageUrl
	 * ends up as the preview URL and title as the subtitle.
	 */
	private void mergeLocalFilters() {
		ArrayList<FilterItem> localFilters = FilterStore.getInstance().getLocalFilters();
		ArrayList<ContentInfo> localBos = new ArrayList<ContentInfo>();
		for (FilterItem item : localFilters) {
			if (!containsFilter(item)) {
				ContentInfo bo = new ContentInfo();
				bo.setMapId(item.getMapId());
				bo.setName(item.getName());
				bo.setTitle(item.getTitle());
				bo.setImageUrl(item.getIconUrl());
				bo.setType(FilterItem.TYPE_LOCAL);
				bo.setUnlocked(item.isUnlocked());
				bo.setPackageName(item.getPackageName());
				bo.setImageUrl(item.getPreviewUrl());
				bo.setTitle(item.getSubtitle());
				bo.setPayType(item.getPayType());
				bo.setSize(item.getSize());
				bo.setDescription(item.getDescription());
				// Inserting at index 0 reverses the order, so local items [x, y] are appended as
				// [y, x].
				localBos.add(0, bo);
			}
		}
		filters.addAll(localBos);
	}

	/**
	 * Linear, case-insensitive match on name rather than package name; mergeLocalFilters uses it
	 * to skip local filters that are already listed.
	 */
	private boolean containsFilter(FilterItem item) {
		boolean result = false;
		for (ContentInfo bo : filters) {
			if (bo.getName().equalsIgnoreCase(item.getName())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Builds the two-page filter ViewPager: titles, header tabs, pages, then colors. The order
	 * matters: addTabViews loops over tabTitles, and updateTabColors reads the views addTabViews
	 * created.
	 */
	private void initTabs() {
		tabTitles.add(getResources().getString(R.string.gm));
		tabTitles.add(getResources().getString(R.string.gn));

		// Set before initPager, which opens the ViewPager on this page.
		currentPage = PAGE_FILTER;
		addTabViews();
		initPager();
		updateTabColors();
	}

	/**
	 * initFilterPage and then initHotPage fill pageViews in the position order that onLoadMore,
	 * stopRefreshing and refreshHotPage use as indices.
	 */
	private void initPager() {
		pageViews = new ArrayList<View>();
		initFilterPage();
		initHotPage();
		viewPager.setAdapter(new CommunityPagerAdapter(pageViews));
		viewPager.setCurrentItem(currentPage);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * The page 0 list starts with pull-to-load off; refreshFilterPage turns it on once there is
	 * data to show.
	 */
	private void initFilterPage() {
		filterPageView = inflater.inflate(R.layout.da, null);
		filterList = (XListView) filterPageView.findViewById(R.id.sq);
		filterAdapter = new FilterListAdapter(this, new ArrayList<ContentInfo>());
		filterList.setAdapter(filterAdapter);
		pageViews.add(filterPageView);
		// The spinner comes from the activity layout, not from the inflated page.
		loadingView = (ProgressView) findViewById(R.id.sy);
		filterList.setPullLoadEnable(false);
		filterList.setXListViewListener(this);
		filterList.setDivider(null);
		filterList.setPullRefreshEnable(false);
	}

	/**
	 * The hot list enables pull-to-load at once and shares this activity as listener, so
	 * onLoadMore tells the two lists apart by ViewPager position.
	 */
	private void initHotPage() {
		View layout = inflater.inflate(R.layout.d_, null);
		hotAdapter = new FilterListAdapter(this, new ArrayList<ContentInfo>());
		XListView list = (XListView) layout.findViewById(R.id.so);
		list.setAdapter(hotAdapter);
		pageViews.add(layout);

		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		list.setDivider(null);
		list.setPullRefreshEnable(false);
	}

	/**
	 * Merges local filters again, then shows the empty state only when filters is empty and
	 * ViewPager page 0 is selected; otherwise turns on load-more, hands filters to the adapter and
	 * tries to add the native ad header.
	 */
	private void refreshFilterPage() {
		mergeLocalFilters();
		if (filters.size() < 1 && currentPage == PAGE_FILTER) {
			showEmptyState();
		} else {
			filterList.setPullLoadEnable(true);
			hideEmptyState();
			filterAdapter.setData(filters);
			showNativeAd();
		}
	}

	/**
	 * Both actions share one receiver, created once and reused.
	 */
	private void registerDownloadReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DOWNLOAD_FINISH);
		filter.addAction(ACTION_DOWNLOAD_UNLOCK);
		if (downloadReceiver == null) {
			downloadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (ACTION_DOWNLOAD_FINISH.equals(intent.getAction())) {
						// The contentInfoBO extra is used without a null check. PiP items only
						// reload the PiP page; other items join pendingFilters and get download
						// state 4.
						ContentInfo contentInfo = (ContentInfo) intent.getSerializableExtra("contentInfoBO");
						if (contentInfo.isPip()) {
							pipPage.refresh();
						} else {
							addPending(contentInfo);
							DownloadManager.getInstance().setState(contentInfo.getPackageName(), 4);
						}
					} else if (ACTION_DOWNLOAD_UNLOCK.equals(intent.getAction())) {
						String packageName = intent.getStringExtra("packageName");
						markUnlocked(packageName);
					}
				}
			};
		}
		registerReceiver(downloadReceiver, filter);
	}

	/**
	 * Marks the first filter with exactly this package name unlocked with pay type 0, and the
	 * first matching hot item unlocked with its pay type unchanged. Any exception, such as a null
	 * package name in a list, is printed and swallowed.
	 */
	private void markUnlocked(String packageName) {
		try {
			if (filters != null && filters.size() > 0) {
				for (ContentInfo filter : filters) {
					if (filter.getPackageName().equals(packageName)) {
						filter.setUnlocked(true);
						filter.setPayType(0);
						break;
					}
				}
			}
			if (hotItems != null && hotItems.size() > 0) {
				for (FilterEntry hotItem : hotItems) {
					if (hotItem.getContentInfo().getPackageName().equals(packageName)) {
						hotItem.getContentInfo().setUnlocked(true);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty pages are ignored; others are appended in arrival order.
	 */
	private void addHotItems(ArrayList<FilterEntry> hotlist) {
		if (hotlist != null && hotlist.size() > 0) {
			hotItems.addAll(hotlist);
		}
	}

	/**
	 * Rebuilds a plain ContentInfo list from every hot entry on each call and hands it to
	 * hotAdapter.
	 */
	private void refreshHotPage() {
		ArrayList<ContentInfo> hots = new ArrayList<ContentInfo>();
		for (FilterEntry e : hotItems) {
			hots.add(e.getContentInfo());
		}
		int currentItemPos = viewPager.getCurrentItem();
		View currentPageView = pageViews.get(currentItemPos);
		XListView currentList = (XListView) currentPageView.findViewById(R.id.so);
		// The empty state shows only with no hot items while ViewPager page 1 is selected.
		if (hotItems.size() < 1 && currentPage == PAGE_STICKER) {
			showEmptyState();
		} else {
			if (currentList != null) {
				currentList.setPullLoadEnable(true);
			}
			hideEmptyState();
			hotAdapter.setData(hots);
		}

	}

	/**
	 * One RelativeLayout per title with a centered white label, sized to the same divided screen
	 * width as the indicator. The tag holds the index, which onClick uses for setCurrentItem.
	 */
	private void addTabViews() {
		for (int i = 0; i < tabTitles.size(); i++) {
			RelativeLayout tab = new RelativeLayout(this);
			TextView label = new TextView(this);
			label.setText(tabTitles.get(i));
			label.setTextSize(15.0f);
			label.setTextColor(getResources().getColor(R.color.white));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			tab.addView(label, params);

			int height = getResources().getDimensionPixelOffset(R.dimen.fu);
			tabContainer.addView(tab, (int) (screenWidth / tabCount + 0.5f), height);
			tab.setOnClickListener(this);
			tab.setTag(i);
		}
	}

	/**
	 * The selected page's label gets the emphasis color and the rest the theme text color; size 14
	 * replaces the 15 set in addTabViews.
	 */
	private void updateTabColors() {
		for (int n = 0; n < tabTitles.size(); n++) {
			RelativeLayout rl = (RelativeLayout) tabContainer.getChildAt(n);
			TextView label = (TextView) rl.getChildAt(0);
			if (n == currentPage) {
				label.setTextColor(getEmphasisColor());
			} else {
				label.setTextColor(getThemeColor(R.color.store_select_banner_text_color));
			}
			label.setTextSize(14.0f);
		}
	}

	private void onPageSettled() {
	}

	/**
	 * Runs after each ViewPager page change and header tab click. Page 0 asks for the first filter
	 * page when nothing is loaded and no request is pending, or repaints. Page 1 first needs
	 * moduleGroups, then asks for or repaints hot items. While a request is pending it only
	 * restarts the spinner if the list is empty.
	 */
	private void onTabSwitched() {
		updateTabColors();
		stopLoading();
		hideEmptyState();
		int currentItem = viewPager.getCurrentItem();
		if (currentItem == PAGE_FILTER) {
			if (!loadingFilters) {
				if (filters == null || filters.size() < 1) {
					startLoading();
					requestFilters(1, currentItem, MODULE_ID);
				} else {
					refreshFilterPage();
				}
			} else {
				if (filters == null || filters.size() < 1) {
					startLoading();
				}
			}
		} else if (currentItem == PAGE_STICKER) {
			if (moduleGroups == null || moduleGroups.size() < 1) {
				showEmptyState();
				return;
			}
			if (!loadingHot) {
				if (hotItems == null || hotItems.size() < 1) {
					startLoading();
					// -1 is sent unless selectedGroup exists and moduleGroups holds exactly two
					// entries; then the second entry's module id is used.
					int moduleId = -1;
					if (selectedGroup != null && moduleGroups != null && moduleGroups.size() == 2) {
						moduleId = moduleGroups.get(1).getModuleId();
					}
					requestHot(1, currentItem, moduleId);
				} else {
					refreshHotPage();
				}
			} else {
				if (hotItems == null || hotItems.size() < 1) {
					startLoading();
				}
			}
		}
		// Logs the page as a 1-based number.
		ProStatistics.logTabEvent("fstore_tab", "-1", currentPage + 1);
	}

	/**
	 * The four bottom containers change currentTab; any other click comes from a header tab made
	 * in addTabViews, whose Integer tag is its page index.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.t1) {
			selectTab(PAGE_FILTER);
		} else if (viewId == R.id.t5) {
			selectTab(PAGE_STICKER);
		} else if (viewId == R.id.t9) {
			selectTab(PAGE_THEME);
		} else if (viewId == R.id.tc) {
			selectTab(PAGE_PIP);
		} else {
			viewPager.setCurrentItem((Integer) v.getTag());
			onTabSwitched();
		}
	}

	/**
	 * Clears the stored red dot for the tab, shows only that tab's page, checks only its icon,
	 * sets the title and highlights its label. Sticker, theme and PiP call loadExtraTab first, and
	 * each branch logs its own check event.
	 */
	private void selectTab(int tab) {
		currentTab = tab;
		clearRedDot(currentTab);
		if (currentTab == PAGE_FILTER) {
			filterPage.setVisibility(View.VISIBLE);
			stickerPage.setVisibility(View.GONE);
			themePage.setVisibility(View.GONE);
			pipPage.setVisibility(View.GONE);
			filterTab.setChecked(true);
			stickerTab.setChecked(false);
			themeTab.setChecked(false);
			pipTab.setChecked(false);
			titleView.setText(R.string.pa);
			filterRedDot.setVisibility(View.GONE);
			// The default theme highlights with the emphasis color; other themes use getThemeColor
			// with the accent color as its second argument.
			if (isDefaultTheme()) {
				int color = getResources().getColor(R.color.store_bottom_banner_text_color);
				filterLabel.setTextColor(getEmphasisColor());
				stickerLabel.setTextColor(color);
				themeLabel.setTextColor(color);
				pipLabel.setTextColor(color);
			} else {
				int color1 = getThemeColor(R.color.store_bottom_banner_text_color);
				int color2 = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
				filterLabel.setTextColor(color2);
				stickerLabel.setTextColor(color1);
				themeLabel.setTextColor(color1);
				pipLabel.setTextColor(color1);
			}
			ProStatistics.logCheckEvent("store_check_filter");
		} else if (currentTab == PAGE_STICKER) {
			loadExtraTab();
			stickerPage.setVisibility(View.VISIBLE);
			filterPage.setVisibility(View.GONE);
			themePage.setVisibility(View.GONE);
			pipPage.setVisibility(View.GONE);
			filterTab.setChecked(false);
			stickerTab.setChecked(true);
			themeTab.setChecked(false);
			pipTab.setChecked(false);
			titleView.setText(R.string.po);
			stickerRedDot.setVisibility(View.GONE);
			if (isDefaultTheme()) {
				int color = getResources().getColor(R.color.store_bottom_banner_text_color);
				filterLabel.setTextColor(color);
				stickerLabel.setTextColor(getEmphasisColor());
				themeLabel.setTextColor(color);
				pipLabel.setTextColor(color);
			} else {
				int color1 = getThemeColor(R.color.store_bottom_banner_text_color);
				int color2 = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
				filterLabel.setTextColor(color1);
				stickerLabel.setTextColor(color2);
				themeLabel.setTextColor(color1);
				pipLabel.setTextColor(color1);
			}
			ProStatistics.logCheckEvent("store_check_sticker");
		} else if (currentTab == PAGE_THEME) {
			loadExtraTab();
			themePage.setVisibility(View.VISIBLE);
			stickerPage.setVisibility(View.GONE);
			filterPage.setVisibility(View.GONE);
			pipPage.setVisibility(View.GONE);
			filterTab.setChecked(false);
			stickerTab.setChecked(false);
			themeTab.setChecked(true);
			pipTab.setChecked(false);
			titleView.setText(R.string.ps);
			themeRedDot.setVisibility(View.GONE);
			if (isDefaultTheme()) {
				int color = getResources().getColor(R.color.store_bottom_banner_text_color);
				filterLabel.setTextColor(color);
				stickerLabel.setTextColor(color);
				themeLabel.setTextColor(getEmphasisColor());
				pipLabel.setTextColor(color);
			} else {
				int color1 = getThemeColor(R.color.store_bottom_banner_text_color);
				int color2 = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
				filterLabel.setTextColor(color1);
				stickerLabel.setTextColor(color1);
				themeLabel.setTextColor(color2);
				pipLabel.setTextColor(color1);
			}
			ProStatistics.logCheckEvent("store_check_theme");
		} else if (currentTab == PAGE_PIP) {
			loadExtraTab();
			stickerPage.setVisibility(View.GONE);
			filterPage.setVisibility(View.GONE);
			themePage.setVisibility(View.GONE);
			pipPage.setVisibility(View.VISIBLE);

			filterTab.setChecked(false);
			stickerTab.setChecked(false);
			themeTab.setChecked(false);
			pipTab.setChecked(true);
			titleView.setText(R.string.pl);
			pipRedDot.setVisibility(View.GONE);
			if (isDefaultTheme()) {
				int color = getResources().getColor(R.color.store_bottom_banner_text_color);
				filterLabel.setTextColor(color);
				stickerLabel.setTextColor(color);
				themeLabel.setTextColor(color);
				pipLabel.setTextColor(getEmphasisColor());
			} else {
				int color1 = getThemeColor(R.color.store_bottom_banner_text_color);
				int color2 = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
				filterLabel.setTextColor(color1);
				stickerLabel.setTextColor(color1);
				themeLabel.setTextColor(color1);
				pipLabel.setTextColor(color2);
			}
			ProStatistics.logCheckEvent("store_check_pip");
		}
	}

	/**
	 * Fetches the shared module list once and then asks the visible page for its own module: items
	 * 1, 2 and 3 of the first group feed sticker, theme and PiP. A reply with three or fewer
	 * items, or a failure, leaves extraGroups null with loading cleared, so the next call fetches
	 * again.
	 */
	private void loadExtraTab() {
		if (!extraLoading && extraGroups == null) {
			extraLoading = true;
			if (currentTab == PAGE_STICKER) {
				stickerPage.startCenterProgressView();
			} else if (currentTab == PAGE_THEME) {
				themePage.startCenterProgressView();
			} else if (currentTab == PAGE_PIP) {
				pipPage.startCenterProgressView();
			}
			ExtraNetUtil.getInstance().loadModules(new DataCallback<ArrayList<ExtraGroup>>() {

				@Override
				public void onResult(int state, ArrayList<ExtraGroup> data, int totalCount, int perPage, int totalPage,
						boolean refresh) {
					// The callback acts on whichever tab is current when the reply arrives, and
					// that may not be the tab that started the load.
					extraLoading = false;
					if (currentTab == PAGE_STICKER) {
						stickerPage.stopCenterProgressView();
					} else if (currentTab == PAGE_THEME) {
						themePage.stopCenterProgressView();
					} else if (currentTab == PAGE_PIP) {
						pipPage.stopCenterProgressView();
					}
					if (state == 1) {
						if (data != null && !data.isEmpty()) {
							ArrayList<ExtraItem> items = data.get(0).getItems();
							// Example: items [a, b, c, d] give sticker b, theme c and PiP d; item
							// 0 is not used here.
							if (items != null && items.size() > 3) {
								extraGroups = data;
								if (currentTab == PAGE_STICKER) {
									stickerPage.getData(items.get(1).getModuleId(), 1, 0, true);
								} else if (currentTab == PAGE_THEME) {
									themePage.getData(items.get(2).getModuleId(), 1, 0, true);
								} else if (currentTab == PAGE_PIP) {
									pipPage.getData(items.get(3).getModuleId(), 1, 0, true);
								}
							}
						}
					} else {
						if (currentTab == PAGE_STICKER) {
							stickerPage.showErrorView();
						} else if (currentTab == PAGE_THEME) {
							themePage.showErrorView();
						} else if (currentTab == PAGE_PIP) {
							pipPage.showErrorView();
						}
					}
				}

			}, this);
		} else {
			// A list is already stored, or a load is running: stored data goes straight to the
			// current page; during a load only the spinner is restarted.
			if (extraGroups != null) {
				ArrayList<ExtraItem> items = extraGroups.get(0).getItems();
				if (items != null && items.size() > 3) {
					if (currentTab == PAGE_STICKER) {
						stickerPage.getData(items.get(1).getModuleId(), 1, 0, true);
					} else if (currentTab == PAGE_THEME) {
						themePage.getData(items.get(2).getModuleId(), 1, 0, true);
					} else if (currentTab == PAGE_PIP) {
						pipPage.getData(items.get(3).getModuleId(), 1, 0, true);
					}
				}
			} else {
				if (extraLoading) {
					if (currentTab == PAGE_STICKER) {
						stickerPage.startCenterProgressView();
					} else if (currentTab == PAGE_THEME) {
						themePage.startCenterProgressView();
					} else if (currentTab == PAGE_PIP) {
						pipPage.startCenterProgressView();
					}
				} else {
					if (currentTab == PAGE_STICKER) {
						stickerPage.showErrorView();
					} else if (currentTab == PAGE_THEME) {
						themePage.showErrorView();
					} else if (currentTab == PAGE_PIP) {
						pipPage.showErrorView();
					}
				}
			}
		}
	}

	/**
	 * Sends a finished purchase to the sticker or theme page by item type; failures, null items
	 * and other StoreItem types are ignored.
	 */
	private ExtraPayManager.InstallListener extraPayListener = new ExtraPayManager.InstallListener() {
		@Override
		public void onPurchaseResult(boolean purchased, StoreItem contentInfO) {
			if (purchased && contentInfO != null) {
				if (contentInfO instanceof StickerItem) {
					stickerPage.dealPayOver(contentInfO);
				} else if (contentInfO instanceof ThemeItem) {
					themePage.dealPayOver(contentInfO);
				}
			}
		}
	};

	/**
	 * After a successful filter purchase, marks the package unlocked in both lists and redraws
	 * both adapters.
	 */
	private PurchaseHelper.PurchaseListener filterPayCallbackListener = new PurchaseHelper.PurchaseListener() {

		@Override
		public void onPurchaseResult(boolean success, ContentInfo bo) {
			if (success && bo != null) {
				markUnlocked(bo.getPackageName());
				if (filterAdapter != null) {
					filterAdapter.notifyDataSetChanged();
				}
				if (hotAdapter != null) {
					hotAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * A StoreItem result goes to the sticker or theme page; a ContentInfo result is unlocked in
	 * the filter lists, and PiP content also refreshes its coin state on the PiP page. Failures
	 * are ignored.
	 */
	private PurchaseDialog.ResultListener coinPayListener = new PurchaseDialog.ResultListener() {
		@Override
		public void onSuccess(final Object object) {
			// Pages and adapters are touched only inside runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (object != null) {
						if (object instanceof StoreItem) {
							if (object instanceof StickerItem) {
								stickerPage.dealPayOver((StoreItem)object);
							} else if (object instanceof ThemeItem) {
								themePage.dealPayOver((StoreItem)object);
							}
						} else if (object instanceof ContentInfo) {
							markUnlocked(((ContentInfo)object).getPackageName());
							if (filterAdapter != null) {
								filterAdapter.notifyDataSetChanged();
							}
							if (hotAdapter != null) {
								hotAdapter.notifyDataSetChanged();
							}
							if (pipPage != null) {
								ContentInfo contentInfo = (ContentInfo)object;
								if (contentInfo.isPip()) {
									pipPage.refreshCoin(contentInfo.getPackageName());
								}
							}
						}
					}
				}
			});
		}


		@Override
		public void onFailure(Object object) {

		}
	};

	// position 0: open the subscription page, 1: pay for the item
	private PurchaseDialog.OptionListener coinPayCallback = new PurchaseDialog.OptionListener() {
		// With position 1 the item type picks the purchase path: a StoreItem goes through
		// ExtraPayManager and logs an event for stickers and themes, a ContentInfo goes through
		// PurchaseHelper.
		@Override
		public void onOptionSelected(int position, Object bo) {
			if (position == 0) {
				if (subscriptionDialog == null) {
					subscriptionDialog = new SVipDialog(FilterStoreActivity.this);
				}
				subscriptionDialog.showSubscription(9 );
			} else if (position == 1) {
				if (bo instanceof StoreItem) {
					pay((StoreItem) bo);
					if (bo instanceof StickerItem) {
						ProStatistics.logEvent("custom_s_cli_b_sticker");
					} else if (bo instanceof ThemeItem) {
						ProStatistics.logEvent("custom_s_cli_b_theme");
					}
				} else if (bo instanceof ContentInfo) {
					pay((ContentInfo) bo);
				}
			}
		}
	};

	/**
	 * Back is consumed when the exit subscription prompt is shown; otherwise the default key
	 * handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tryShowExitSubscribe()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps the header indicator in step with the filter ViewPager while it scrolls and runs
	 * onTabSwitched when a page is selected.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Jumps from the last tracked offset to the new tab's start, with duration 0; tabWidth
			// 540 and position 1 target 540 px.
			Animation animation = new TranslateAnimation(indicatorX, tabWidth * position, 0, 0);
			indicatorLastX = tabWidth * position;
			currentPage = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				indicator.startAnimation(animation);
				// Scrolls the header so the tab left of the current one is at the left edge; for
				// page 0 the target is -tabWidth.
				tabScroll.smoothScrollTo((currentPage - 1) * tabWidth, 0);
				onPageSettled();
			}
			onTabSwitched();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// With currentPage 0, position 0, offset 0.5 and tabWidth 540, indicatorX = 0 + 270.
			// With currentPage 1, position 0 and offset 0.25, the second branch gives 540 - 405 =
			// 135.
			if (!dragging) {
				if (currentPage == position) {
					indicatorX = tabWidth * currentPage + (int) (tabWidth * positionOffset);
				}
				if (currentPage == position + 1) {
					indicatorX = tabWidth * currentPage - (int) (tabWidth * (1 - positionOffset));
				}
				Animation animation = new TranslateAnimation(indicatorLastX, indicatorX, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(0);
				indicator.startAnimation(animation);
				tabScroll.invalidate();
				indicatorLastX = indicatorX;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// On settling, tracking stops and, if the pager is already on currentPage, the
			// indicator is snapped to currentPage * tabWidth with a 1 ms animation.
			if (state == 1) {
				dragging = false;
			} else if (state == 2) {
				dragging = true;
				indicatorLastX = currentPage * tabWidth;
				if (viewPager.getCurrentItem() == currentPage) {
					indicator.clearAnimation();
					Animation animation = new TranslateAnimation(indicatorX, currentPage * tabWidth, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					indicator.startAnimation(animation);
					tabScroll.invalidate();
					indicatorX = currentPage * tabWidth;
				}
			}
		}
	}

	/**
	 * Each finish, including the ones in onCreate and onActivityResult, also starts MainActivity
	 * when the intent carried no INTO_FILTER_STORE_FLAG.
	 */
	@Override
	public void finish() {
		super.finish();
			if (entryFlag == -1) {
		  Intent intent = new Intent(this, MainActivity.class);
		  startActivity(intent); }
 
	}

	/**
	 * The subscription dialog handles results first. Result 123 from apply or the local screen is
	 * passed on to this activity's caller with name, package and return type, and the store
	 * closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (subscriptionDialog != null
				&& subscriptionDialog.handleActivityResult(requestCode, resultCode,
				data)) {
			return;
		}
		if ((requestCode == APPLY_REQUEST_CODE || requestCode == 3001) && resultCode == 123) {
			Intent intent = new Intent();
			String filterName = data.getStringExtra("extra_name");
			String packageName = data.getStringExtra("extra_package_name");
			int type = data.getIntExtra("extra_return_type", -1);
			intent.putExtra("extra_name", filterName);
			intent.putExtra("extra_package_name", packageName);
			intent.putExtra(INTO_TYPE_FLAG, type);
			setResult(123, intent);
			finish();
		} else if (requestCode == 3001 && (resultCode == 3002 || resultCode == 3003)) {
			ArrayList<FilterItem> deleteList = (ArrayList<FilterItem>) data
					.getSerializableExtra("mDeleteLocalFilterList");
			if (resultCode == 3002) {
				if (deleteList != null && deleteList.size() > 0) {
					for (FilterItem bo : deleteList) {
						removePending(bo.getPackageName());
					}
					refreshFilterPage();
				}
			} else if (resultCode == 3003) {
				if (deleteList != null && deleteList.size() > 0) {

					pipPage.refresh();
				}
			}
		} else if (requestCode == 1009) {
			if (extraPayHelper != null && payType == 1) {
				extraPayHelper.handleActivityResult(requestCode, resultCode, data);
			} else if (filterPayHelper != null && payType == 0) {
				filterPayHelper.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Only called when ads are enabled; results arrive at adLoadListener, and any exception while
	 * requesting is printed and swallowed.
	 */
	private void loadAd() {
		try {
			AdRequest adRequest = new AdRequest(adLoadListener);
			AdManager.getInstance().requestAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Of the listener callbacks, only onAdInfoFinish and onAdClicked do anything.
	 */
	private AdSdkManager.ILoadAdvertDataListener adLoadListener = new AdSdkManager.ILoadAdvertDataListener() {

		@Override
		public void onAdShowed(Object bean) {
		}

		@Override
		public void onAdInfoFinish(boolean success, AdModuleInfoBean adModuleInfoBean) {
			if (adModuleInfoBean != null) {
				int adType = adModuleInfoBean.getAdType();
				if (adType == 2) {
					SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
					adModuleBean = adModuleInfoBean.getModuleDataItemBean();
					// Only ad type 2 with a non-empty view list is read, and only its first
					// wrapper; the ad object is kept only if it is a NativeAd.
					if (sdkAdSourceAdInfoBean != null && sdkAdSourceAdInfoBean.getAdViewList() != null && !sdkAdSourceAdInfoBean.getAdViewList().isEmpty()) {
						List<SdkAdSourceAdWrapper> adViewList = sdkAdSourceAdInfoBean.getAdViewList();
						adWrapper = adViewList.get(0);
						Object adObject = adWrapper.getAdObject();
						if (adObject instanceof NativeAd) {
							if (DebugLog.isEnabled()) {
								DebugLog.debug(getClass().getSimpleName(), "my GALLERY Native广告位FB广告加载成功");
							}
							nativeAd = (NativeAd) adObject;
						}
					}
				}
				// Runs whenever nativeAd is set, so a later callback also posts showNativeAd; the
				// adShown flag there prevents a second header.
				if (nativeAd != null && !isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showNativeAd();
						}
					});
				}
			}
		}

		@Override
		public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
		}

		@Override
		public void onAdFail(int code) {
		}

		@Override
		public void onAdClicked(Object bean) {
			if (adWrapper != null && adModuleBean != null) {
				AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleBean, adWrapper, null);
			}
		}

		@Override
		public void onAdClosed(Object bean) {
		}
	};

	/**
	 * Set after the header is added, so at most one ad header goes in per activity instance.
	 */
	private boolean adShown = false;

	/**
	 * Called from the ad callback and from refreshFilterPage. It needs a non-empty filters list
	 * and an ad with a title, so whichever of the two comes later adds the header. It logs a show,
	 * binds title, cover image and call-to-action, and registers the layout for clicks.
	 */
	private void showNativeAd() {
		try {
			if (filters == null || filters.size() <= 0 || adShown) {
				return;
			}
			if (nativeAd != null && nativeAd != null && !TextUtils.isEmpty(nativeAd.getAdTitle())) {
				if (adWrapper != null && adModuleBean != null) {
					AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleBean, adWrapper, null);
				}
				final View adView = LayoutInflater.from(this).inflate(R.layout.d6, null);
				TextView adTitle = (TextView) adView.findViewById(R.id.sb);
				KPNetworkImageView adIcon = (KPNetworkImageView) adView.findViewById(R.id.s8);
				ImageView adFlag = (ImageView) adView.findViewById(R.id.sc);
				Button adButton = (Button) adView.findViewById(R.id.s2);
				RelativeLayout adLayout = (RelativeLayout) adView.findViewById(R.id.s_);

				adTitle.setText(nativeAd.getAdTitle());
				NativeAd.Image image = nativeAd.getAdCoverImage();
				String imgUrl = (image != null ? image.getUrl() : null);
				adIcon.setImageUrl(imgUrl);
				adFlag.setImageResource(R.drawable.filter_store_ad_flag);
				adButton.setText(nativeAd.getAdCallToAction());
				adButton.setBackgroundResource(R.drawable.filter_store_download_finish);
				nativeAd.registerViewForInteraction(adLayout);
				nativeAd.setAdListener(new AdListener() {
					@Override
					public void onError(Ad ad, AdError error) {
					}

					@Override
					public void onAdLoaded(Ad ad) {
					}

					// A click removes the header; adShown stays true, so the header is not added
					// again.
					@Override
					public void onAdClicked(Ad ad) {
						filterList.removeHeaderView(adView);
					}

				});
				filterList.addHeaderView(adView);
				adShown = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * EditPrefs stores the tab 1-based, so subtracting 1 maps it to the PAGE_ constants: a stored
	 * 2 lights the sticker dot. The separate new-filter flag can also light the filter dot. Dots
	 * are only turned on here.
	 */
	private void updateRedDots() {
		if (EditPrefs.hasNewStoreItem()) {
			int type = EditPrefs.getNewStoreItemTab() - 1;
			if (type == PAGE_FILTER) {
				filterRedDot.setVisibility(View.VISIBLE);
			} else if (type == PAGE_STICKER) {
				stickerRedDot.setVisibility(View.VISIBLE);
			} else if (type == PAGE_THEME) {
				themeRedDot.setVisibility(View.VISIBLE);
			} else if (type == PAGE_PIP) {
				pipRedDot.setVisibility(View.VISIBLE);
			}
		}
		if (FilterUtils.hasNewFilter()) {
			filterRedDot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the stored flag only when it points at this page, and the new-filter flag only for
	 * page 0; selectTab hides the dot views themselves.
	 */
	private void clearRedDot(int page) {
		if (EditPrefs.hasNewStoreItem() && EditPrefs.getNewStoreItemTab() - 1 == page) {
			EditPrefs.setHasNewStoreItem(false);
		}
		if (page == 0 && FilterUtils.hasNewFilter()) {
			FilterUtils.clearNewFilter();
		}
	}

	// 1: last purchase went through extraPayHelper, 0: through filterPayHelper
	private int payType = -1;

	/**
	 * Creates ExtraPayManager on first use and sets payType 1, so a 1009 result is routed to it.
	 */
	public void pay(StoreItem item) {
		if (extraPayHelper == null) {
			extraPayHelper = new ExtraPayManager(this);
		}
		payType = 1;
		extraPayHelper.purchase(item);
	}

	/**
	 * Creates PurchaseHelper on first use and sets payType 0, so a 1009 result is routed to it.
	 */
	public void pay(ContentInfo item) {
		if (filterPayHelper == null) {
			filterPayHelper = new PurchaseHelper(this);
		}
		payType = 0;
		filterPayHelper.purchase(item);
	}

	/**
	 * Creates the coin dialog once with coinPayCallback as its option listener and then shows the
	 * item; results come back to coinPayListener, registered in onCreate.
	 */
	public void payCoin(Object item) {
		if (coinPayHelper == null) {
			coinPayHelper = new PurchaseDialog(this);
			coinPayHelper.setSelectListener(coinPayCallback);
		}
		coinPayHelper.show3(item);
	}

	/**
	 * Reflects the extra of the most recently created instance, since the field is static.
	 */
	public static boolean getIsFromEdit() {
		return startedFromEdit;
	}

	/**
	 * Repaints the header, top panel, pages, tab icons and bottom labels with the current primary
	 * and emphasis colors; header labels are recolored only after initTabs has made them.
	 */
	@Override
	public void onColorChanged() {
		super.onColorChanged();
		if (filterAdapter != null) {
			updateTabColors();
		}
		tabScroll.setBackgroundColor(getPrimaryColor());
		indicator.setBackgroundColor(getEmphasisColor());
		topPanel.setBackgroundColor(getPrimaryColor());
		stickerPage.doColorUIChange(getPrimaryColor(), getEmphasisColor());
		themePage.doColorUIChange(getPrimaryColor(), getEmphasisColor());
		pipPage.doColorUIChange(getPrimaryColor(), getEmphasisColor());

		filterTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
		stickerTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
		themeTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
		pipTab.doColorUIChange(getPrimaryColor(), getEmphasisColor());
		int textNormal = getThemeColor(R.color.store_bottom_banner_text_color);
		int textSelect = getEmphasisColor();
		if (filterLabel != null) {
			if (currentTab == PAGE_FILTER) {
				filterLabel.setTextColor(textSelect);
			} else {
				filterLabel.setTextColor(textNormal);
			}
		}
		if (stickerLabel != null) {
			if (currentTab == PAGE_STICKER) {
				stickerLabel.setTextColor(textSelect);
			} else {
				stickerLabel.setTextColor(textNormal);
			}
		}
		if (themeLabel != null) {
			if (currentTab == PAGE_THEME) {
				themeLabel.setTextColor(textSelect);
			} else {
				themeLabel.setTextColor(textNormal);
			}
		}
		if (pipLabel != null) {
			if (currentTab == PAGE_PIP) {
				pipLabel.setTextColor(textSelect);
			} else {
				pipLabel.setTextColor(textNormal);
			}
		}
	}

	/**
	 * Applies themed drawables and colors to every panel, button and tab. onCreate calls it before
	 * selectTab, so every view used here must already be found; header labels change only once
	 * filterAdapter exists, and bottom labels follow currentTab.
	 */
	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_panel_bg, R.drawable.primary_color));
		indicator.setBackgroundColor(getThemeColor(R.color.store_select_banner_indicator_color, R.color.accent_color));
		tabScroll.setBackgroundDrawable(getThemeDrawable(R.drawable.store_select_banner_bg, R.drawable.primary_color));
		backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
		backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
		titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
		unlockButton.setImageDrawable(getThemeDrawable(R.drawable.store_unlock_icon));
		unlockButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
		localButton.setImageDrawable(getThemeDrawable(R.drawable.store_local_icon));
		localButton.setBackgroundDrawable(getThemeDrawable(R.drawable.store_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));
		// Header labels exist only after initTabs, and filterAdapter being set shows that it has
		// run.
		if (filterAdapter != null) {
			for (int n = 0; n < tabTitles.size(); n++) {
				RelativeLayout rl = (RelativeLayout) tabContainer.getChildAt(n);
				TextView label = (TextView) rl.getChildAt(0);
				if (n == currentPage) {
					label.setTextColor(getThemeColor(R.color.store_select_banner_selected_text_color, R.color.accent_color));
				} else {
					label.setTextColor(getThemeColor(R.color.store_select_banner_text_color));
				}
			}
		}
		bottomBanner.setBackgroundDrawable(getThemeDrawable(R.drawable.store_bottom_banner_bg, R.drawable.default_color));
		filterTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_filter_icon), getThemeDrawable(R.drawable.store_filter_selected_icon));
		stickerTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_sticker_icon), getThemeDrawable(R.drawable.store_sticker_selected_icon));
		themeTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_theme_icon), getThemeDrawable(R.drawable.store_theme_selected_icon));
		pipTab.setThemeImageDrawable(getThemeDrawable(R.drawable.store_pip_icon), getThemeDrawable(R.drawable.store_pip_selected_icon));
		int textNormal = getThemeColor(R.color.store_bottom_banner_text_color);
		int textSelect = getThemeColor(R.color.store_bottom_banner_checked_text_color, R.color.accent_color);
		if (filterLabel != null) {
			if (currentTab == PAGE_FILTER) {
				filterLabel.setTextColor(textSelect);
			} else {
				filterLabel.setTextColor(textNormal);
			}
		}
		if (stickerLabel != null) {
			if (currentTab == PAGE_STICKER) {
				stickerLabel.setTextColor(textSelect);
			} else {
				stickerLabel.setTextColor(textNormal);
			}
		}
		if (themeLabel != null) {
			if (currentTab == PAGE_THEME) {
				themeLabel.setTextColor(textSelect);
			} else {
				themeLabel.setTextColor(textNormal);
			}
		}
		if (pipLabel != null) {
			if (currentTab == PAGE_PIP) {
				pipLabel.setTextColor(textSelect);
			} else {
				pipLabel.setTextColor(textNormal);
			}
		}
		stickerPage.doThemeChanged(getPrimaryColor(), getEmphasisColor());
		themePage.doThemeChanged(getPrimaryColor(), getEmphasisColor());
		pipPage.doThemeChanged(getPrimaryColor(), getEmphasisColor());
	}

	@Override
	public void onCurrentThemeUpdated(String packageName) {
		super.onCurrentThemeUpdated(packageName);
	}

	/**
	 * The install and uninstall callbacks pass the package to the matching page so it can update
	 * that item's state.
	 */
	@Override
	public void onThemeUninstalled(String packageName, boolean current) {
		super.onThemeUninstalled(packageName, current);
		themePage.dealUninstall(packageName);
	}

	@Override
	public void onThemeInstalled(String packageName, boolean current) {
		super.onThemeInstalled(packageName, current);
		themePage.dealInstall(packageName);
	}

	@Override
	public void onStickerUninstalled(String packageName, boolean current) {
		super.onStickerUninstalled(packageName, current);
		stickerPage.dealUninstall(packageName);
	}

	@Override
	public void onStickerInstalled(String packageName, boolean current) {
		super.onStickerInstalled(packageName, current);
		stickerPage.dealInstall(packageName);
	}

	/**
	 * Shows the subscription dialog with argument 6 only when ShareRecorder says it has not been
	 * shown, ads are enabled and its timing check passes. It records the shown flag and the
	 * current time first, and returns true so callers do not close the screen.
	 */
	private boolean tryShowExitSubscribe() {
		boolean result = false;
		if (!ShareRecorder.isExitSubscribeShown() && AdSwitch.isAdEnabled() && ShareRecorder.shouldShowExitSubscribe()) {
			ShareRecorder.setExitSubscribeShown(true);
			ShareRecorder.setExitSubscribeTime(System.currentTimeMillis());
			if (subscriptionDialog == null) {
				subscriptionDialog = new SVipDialog(this);
			}
			subscriptionDialog.showSubscription(6 );
			result = true;
		}
		return result;
	}

}
