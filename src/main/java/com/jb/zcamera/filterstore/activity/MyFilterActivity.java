/*
 * Hosts a four-page pager of the user's owned filters, stickers, themes and picture-in-picture
 * items. A tab strip is kept in step with the pager, and the title follows the current page. The
 * launching intent picks the first page and records where the screen was opened from. The pages
 * are inflated once in initViews and then get lifecycle, install, uninstall and payment events
 * from the activity. Purchases go through a lazily created ExtraPayManager or a coin
 * PurchaseDialog, whose static listeners are added in onCreate and removed in onDestroy. Leaving
 * by the back button or back key returns RESULT_OK with data filled in by the filter and pip
 * pages.
 */
package com.jb.zcamera.filterstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CustomTabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.purchase.PurchaseDialog;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.ExtraPayManager;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.filterstore.pip.MyPipPage;
import com.jb.zcamera.filterstore.sticker.LocalStickerBean;
import com.jb.zcamera.filterstore.sticker.MyStickerPage;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.filterstore.store.MyFilterPage;
import com.jb.zcamera.filterstore.theme.MyThemePage;
import com.jb.zcamera.filterstore.theme.ThemeItem;
import com.jb.zcamera.gallery.view.ImagePagerAdapter;
import com.jb.zcamera.image.PreViewPager;
import com.jb.zcamera.store.module.StoreNetUtil;
import com.jb.zcamera.theme.ZipInstalledNotifyActivity;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

public class MyFilterActivity extends ZipInstalledNotifyActivity {

	public static final String CACHE_ALL_FILTER = "cache_all_filter";

	/**
	 * These indexes match the order in which initViews adds both tabs and pages, so a tab
	 * position, a pager position and these constants can be used interchangeably.
	 */
	public static final int PAGE_FILTER = 0;
	public static final int PAGE_STICKER = 1;
	public static final int PAGE_THEME = 2;
	public static final int PAGE_PIP = 3;

	/**
	 * Index of the visible page. It starts from the intent, then the tab listener and the pager
	 * listener both overwrite it, and updateTitle reads it.
	 */
	protected int currentPage = PAGE_FILTER;

	protected PreViewPager pager;
	protected ImagePagerAdapter adapter;
	protected CustomTabLayout tabLayout;
	protected ViewPager.OnPageChangeListener pageChangeListener;

	private MyFilterPage filterPage;
	private MyStickerPage stickerPage;
	private MyThemePage themePage;
	private MyPipPage pipPage;
	private View topPanel;
	private ImageView backButton;
	private TextView titleView;

	private ExtraPayManager payHelper;
	private SVipDialog subscription;

	private PurchaseDialog coinPayer;

	private Context context;

	private boolean fromWecloud;
	private boolean fromCamera;
	private boolean fromEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d7);

		context = this;

		ProStatistics.logEvent("fstore_my");

		// With no extra the screen opens on stickers, not on PAGE_FILTER. Both this value and
		// fromCamera must be read before initViews, which uses them.
		currentPage = getIntent().getIntExtra("extra_first_page", PAGE_STICKER);
		fromCamera = getIntent().getBooleanExtra("extra_start_from_camera", false);
		fromEdit = getIntent().getBooleanExtra("extra_start_from_edit", false);

		initViews();
		// Registered after initViews because these callbacks dereference stickerPage and
		// themePage.
		ExtraPayManager.addInstallListener(payListener);
		PurchaseDialog.addResultListener(coinCallback);

		StoreNetUtil.getInstance().refresh();

		fromWecloud = getIntent().getBooleanExtra("extra_is_wecloud_enter", false);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each of these pages refreshes its local count on every pause.
		filterPage.updateLocalNum();
		stickerPage.updateLocalNum();
		pipPage.updateLocalNum();
	}

	/**
	 * Binds the top bar, then builds four tabs and four pages in the same order and links tab
	 * selection and paging both ways.
	 */
	private void initViews() {
		topPanel = findViewById(R.id.se);
		backButton = (ImageView) findViewById(R.id.sm);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The filter and pip pages write their results into one intent before it is
				// returned; onKeyDown repeats the same steps for the back key.
				Intent intent = new Intent();
				filterPage.backAction(intent);
				pipPage.backAction(intent);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.sn);

		pager = (PreViewPager) findViewById(R.id.m8);
		tabLayout = (CustomTabLayout) findViewById(R.id.sf);
		// Tab order (filter, sticker, theme, pip) must match the page order below, because a tab
		// position is passed straight to setCurrentItem.
		tabLayout.addTab(tabLayout.newTab().setText(R.string.pa));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.po));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.ps));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.pl));
		tabLayout.setOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(CustomTabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(CustomTabLayout.Tab tab) {
				// Moves the pager with smooth scrolling. The pager's own listener then sets
				// currentPage to the same index again.
				currentPage = tab.getPosition();
				pager.setCurrentItem(currentPage, true);
				updateTitle();
			}

			@Override
			public void onTabUnselected(CustomTabLayout.Tab tab) {
			}
		});
		// This listener lets the tab strip follow swipes. It is added to the pager below as a
		// second listener.
		pageChangeListener = tabLayout.createOnPageChangeListener();

		ArrayList<View> pages = new ArrayList<View>(4);
		// Inflated without a parent; the adapter shows these views by list index, so index 0 to 3
		// equals PAGE_FILTER to PAGE_PIP.
		filterPage = (MyFilterPage) getLayoutInflater().inflate(R.layout.ey, null, false);
		pages.add(filterPage);

		//贴纸页面
		stickerPage = (MyStickerPage) getLayoutInflater().inflate(R.layout.f0, null, false);
		// Must come after fromCamera is read in onCreate, which is why initViews runs after the
		// intent extras.
		stickerPage.setIsFromCamera(fromCamera);
		pages.add(stickerPage);
		
		//主题页面
		themePage = (MyThemePage) getLayoutInflater().inflate(R.layout.f1, null, false);
		pages.add(themePage);

		pipPage = (MyPipPage) getLayoutInflater().inflate(R.layout.ez, null, false);
		pages.add(pipPage);

		adapter = new ImagePagerAdapter(pages);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				updateTitle();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		pager.addOnPageChangeListener(pageChangeListener);
		// Marks currentPage as selected on the tab strip, so the strip starts on the page chosen
		// by the intent.
		pageChangeListener.onPageSelected(currentPage);

		// Applied here because onThemeChanged dereferences topPanel, backButton, titleView and
		// tabLayout, which are bound only above.
		onThemeChanged();
	}

	/**
	 * Maps currentPage to its title string; a value outside the four PAGE_ constants leaves the
	 * title as it was.
	 */
	public void updateTitle() {
		if (currentPage == PAGE_FILTER) {
			titleView.setText(R.string.pf);
		} else if (currentPage == PAGE_STICKER) {
			titleView.setText(R.string.ph);
		} else if (currentPage == PAGE_THEME) {
			titleView.setText(R.string.pi);
		} else if (currentPage == PAGE_PIP) {
			titleView.setText(R.string.pg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The subscription dialog and then the sticker page get the first chance at the result;
		// the first one that handles it ends the method.
		if (subscription != null && subscription.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		if (stickerPage != null && stickerPage.dealOnActivityResult(requestCode, resultCode, data)) {
			return;
		}
		// Request 1002 with result 123 copies name, package name and return type (default -1) into
		// a new intent. It then finishes with 123, passing the selection on to this screen's
		// caller.
		if (requestCode == 1002) {
			if (resultCode == 123) {
				Intent intent = new Intent();
				// data is dereferenced without a check whenever the result code is 123.
				String name = data.getStringExtra("extra_name");
				String packageName = data.getStringExtra("extra_package_name");
				int selectType = data.getIntExtra("extra_return_type", -1);
				intent.putExtra("extra_name", name);
				intent.putExtra("extra_package_name", packageName);
				intent.putExtra("extra_return_type", selectType);
				setResult(123, intent);
				finish();
				return;
			}
		} else if (requestCode == 1009) {
			// Request 1009 is forwarded only when payHelper exists; otherwise the result is
			// dropped.
			if (payHelper != null) {
				payHelper.handleActivityResult(requestCode, resultCode, data);
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both listener lists are static, so removing this activity's listeners here stops them
		// from holding the activity after it is gone.
		ExtraPayManager.removeInstallListener(payListener);
		PurchaseDialog.removeResultListener(coinCallback);
		// payHelper and coinPayer are created only on the first payment, so either may still be
		// null.
		if (payHelper != null) {
			payHelper.release();
		}
		if (coinPayer != null) {
			coinPayer.release();
		}
		stickerPage.destory();
		themePage.destory();
		if (subscription != null) {
			subscription.dismiss();
		}
	}

	private ExtraPayManager.InstallListener payListener = new ExtraPayManager.InstallListener() {

		@Override
		public void onPurchaseResult(boolean result, StoreItem storeItem) {
			// Only a successful result with a non-null item is routed, by item type; other
			// StoreItem types are ignored.
			if (result && storeItem != null) {
				if (storeItem instanceof StickerItem) {
					stickerPage.dealPayOver(storeItem);
				} else if (storeItem instanceof ThemeItem) {
					themePage.dealPayOver(storeItem);
				}

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same result intent as the back button, and the event is
		// still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			filterPage.backAction(intent);
			pipPage.backAction(intent);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates the ExtraPayManager on first use and reuses it afterwards; onActivityResult forwards
	 * request 1009 to it.
	 */
	public void pay(StoreItem storeItem) {
		if (payHelper == null) {
			payHelper = new ExtraPayManager(this);
		}
		payHelper.purchase(storeItem);
	}

	public void payCoin(StoreItem storeItem) {
		// The dialog and its option listener are set up once; later calls only show it again for
		// the new item.
		if (coinPayer == null) {
			coinPayer = new PurchaseDialog(this);
			coinPayer.setSelectListener(coinPayListener);
		}
		coinPayer.show3(storeItem);
	}

	private PurchaseDialog.ResultListener coinCallback = new PurchaseDialog.ResultListener() {
		@Override
		public void onSuccess(Object storeItem) {
			// The item is copied to a final local so the Runnable can use it. Page updates are
			// posted with runOnUiThread because they touch views.
			final Object item = storeItem;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (item != null && item instanceof StoreItem) {
						if (item instanceof StickerItem) {
							stickerPage.dealPayOver((StoreItem) item);
						} else if (item instanceof ThemeItem) {
							themePage.dealPayOver((StoreItem) item);
						}

					}
				}
			});
		}

		@Override
		public void onFailure(Object storeItem) {

		}
	};

	private PurchaseDialog.OptionListener coinPayListener = new PurchaseDialog.OptionListener() {
		@Override
		public void onOptionSelected(int optionId, Object extra) {
			// Option 0 opens the subscription dialog, created once, with argument 13. Option 1
			// pays through pay when extra is a StoreItem and logs the click.
			if (optionId == 0) {
				if (subscription == null) {
					subscription = new SVipDialog(MyFilterActivity.this);
				}
				subscription.showSubscription(13);
			} else if (optionId == 1) {
				if (extra instanceof StoreItem) {
					pay((StoreItem) extra);
					ProStatistics.logEvent("custom_my_cli_b_theme");
				}

			}
		}
	};

	@Override
	public void onColorChanged() {
		super.onColorChanged();
		int accentColor = getEmphasisColor();
		int primaryColor = getPrimaryColor();
		// Primary color fills the top panel and tab background; emphasis color marks the selected
		// tab text and indicator.
		topPanel.setBackgroundColor(primaryColor);
		tabLayout.setTabSelectedTextColor(accentColor);
		tabLayout.setSelectedIndicatorColor(accentColor);
		tabLayout.setBackgroundColor(primaryColor);
	}

	@Override
	public void onThemeChanged() {
		// Reapplies themed drawables and colors to the top bar and tabs. It also runs once from
		// initViews, so the views must be bound before that call.
		super.onThemeChanged();
		topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.my_store_top_panel_bg, R.drawable.primary_color));
		backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
		backButton.setBackgroundDrawable(getThemeDrawable(R.drawable.my_store_top_button_bg_selector,
				R.drawable.top_panel_button_bg_selector));
		titleView.setTextColor(getThemeColor(R.color.top_panel_title_color, R.color.default_color));
		tabLayout.setBackgroundDrawable(getThemeDrawable(R.drawable.my_store_select_banner_bg, R.drawable.primary_color));
		tabLayout.setTabTextColor(getThemeColor(R.color.my_store_select_banner_text_color));
		tabLayout.setTabSelectedTextColor(getThemeColor(R.color.my_store_select_banner_selected_text_color, R.color.accent_color));
		tabLayout.setSelectedIndicatorColor(getThemeColor(R.color.my_store_select_banner_indicator_color,
				R.color.accent_color));
	}

	@Override
	public void onCurrentThemeUpdated(String themeName) {
		super.onCurrentThemeUpdated(themeName);
	}

	@Override
	public void onThemeUninstalled(String packageName, boolean isSucceed) {
		super.onThemeUninstalled(packageName, isSucceed);
		// After the base class handles the event, the package name is passed on to the page that
		// lists that kind of item.
		themePage.dealUninstall(packageName);
	}

	@Override
	public void onThemeInstalled(String packageName, boolean isSucceed) {
		super.onThemeInstalled(packageName, isSucceed);
		themePage.dealInstall(packageName);
	}

	@Override
	public void onStickerUninstalled(String packageName, boolean isSucceed) {
		super.onStickerUninstalled(packageName, isSucceed);
		stickerPage.dealUninstall(packageName);
	}

	@Override
	public void onStickerInstalled(String packageName, boolean isSucceed) {
		super.onStickerInstalled(packageName, isSucceed);
		stickerPage.dealInstall(packageName);
	}

	public boolean isFromWecloud() {
		return fromWecloud;
	}

	// 编辑界面跳转
	public boolean isFromEdit() {
		return fromEdit;
	}

	public interface ItemPickListener {
		void onItemPicked(FilterItem item);
	}

	public interface StickerPickListener {
		void onStickerPicked(LocalStickerBean stickerBean);
	}

}
