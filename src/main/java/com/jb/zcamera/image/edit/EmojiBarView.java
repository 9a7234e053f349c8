/*
 * Drives the image editor's sticker bar: a horizontal row of package buttons, a store button, and
 * a lazily inflated panel that holds a ViewPager of sticker pages with a dot indicator. init wires
 * the canvas listener and builds the bar once local sticker data has loaded; if it has not, a
 * waiting dialog is shown and that dialog's dismiss listener does the build instead. Server
 * sticker entries are merged into EmojiManager's shared key list and source map, and then the
 * adapters and pager are rebuilt while keeping the current package and page. packageTabs maps each
 * package to its start page and page count in the flat page list, and all indicator and tab-jump
 * code reads it. Tapping an unpurchased sticker goes through a confirm dialog into a
 * PurchaseDialog whose result listeners mark the source purchased. setCanvasEditEmojiView and
 * setContentView must be called before init, and destory undoes the listener registrations made in
 * the constructor.
 */
package com.jb.zcamera.image.edit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.photostick.model.PhotoSticker;
import com.jb.zcamera.camera.photostick.model.PhotoStickerSource;
import com.jb.zcamera.camera.photostick.util.PhotoStickerConfig;
import com.jb.zcamera.camera.photostick.util.PhotoStickerParser;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.ExtraPayManager;
import com.jb.zcamera.extra.util.ExtraPayManager.InstallListener;
import com.jb.zcamera.filterstore.sticker.LocalStickerBean;
import com.jb.zcamera.image.compose.CanvasEditEmojiViewListener;
import com.jb.zcamera.image.emoji.CanvasEditEmojiView;
import com.jb.zcamera.image.emoji.EmojiCheckableItem;
import com.jb.zcamera.image.emoji.EmojiItem;
import com.jb.zcamera.image.emoji.EmojiManager;
import com.jb.zcamera.image.emoji.adapter.EmojiButtonAdapter;
import com.jb.zcamera.image.emoji.adapter.EmojiPagerAdapter;
import com.jb.zcamera.image.emoji.bean.EmojiDownloadInfo;
import com.jb.zcamera.image.emoji.bean.EmojiItemData;
import com.jb.zcamera.image.emoji.bean.EmojiPackageTab;
import com.jb.zcamera.image.emoji.source.EmojiData;
import com.jb.zcamera.image.emoji.source.ResourceEmojiSource;
import com.jb.zcamera.image.emoji.util.EmojiPackageScanner;
import com.jb.zcamera.purchase.PurchaseDialog;
import com.jb.zcamera.purchase.PurchaseDialog.OptionListener;
import com.jb.zcamera.purchase.PurchaseDialog.ResultListener;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.ThemeAware;
import com.jb.zcamera.ui.HorizontalListView;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class EmojiBarView extends LinearLayout implements ThemeAware {
	private ImageEditActivity activity;
	/**
	 * 顶部贴图列表的视图
	 */
	private HorizontalListView emojiListView;
	/**
	 * 顶部贴图标签按钮的adapter
	 */
	private EmojiButtonAdapter buttonAdapter;
	/**
	 * 贴图面板
	 */
	private View emojiPanel;
	// 是否需要保存内容
	private boolean emojiNeedSave;
	// 贴图Pager
	private ViewPager viewPager;
	// 贴图Pager的Adapter
	private EmojiPagerAdapter pagerAdapter;
	// 下载信息容器
	private ArrayList<EmojiDownloadInfo> downloadInfos;
	
	// 包含贴图面板ViewStub的根View
	private View contentView;
	private LinearLayout indicatorLayout;
	private LinearLayout barLayout;
	// 管理标签信息的容器，保存贴图分包，页，位置的对应关系
	private LinkedHashMap<String, EmojiPackageTab> packageTabs;
	// 编辑贴图View
	private CanvasEditEmojiView canvasEmojiView;
	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * Set in onFinishInflate; refreshEmoji refreshes the recent page only after this is true.
	 */
	private boolean viewInflated = false;

	private ProgressDialog waitingDialog;
	/**
	 * Counts outstanding show requests. dismissWaitingDailog closes the dialog only when the count
	 * drops back to zero. For example, after two shows the first dismiss takes it from 2 to 1 and
	 * keeps the dialog, and the second takes it to 0 and closes it.
	 */
	private AtomicInteger waitingCount = new AtomicInteger(0);
	private ImageView stickerStoreButton;
	/**
	 * Set when checkEmojiData runs while this view is hidden, so that the refresh is replayed in
	 * setVisibility once the view becomes visible.
	 */
	private boolean pendingRefresh = false;
	
	private AlertDialog payConfirmDialog;
	/**
	 * Source of the last unpurchased sticker the user tapped; the confirm dialog's positive button
	 * reads it at click time.
	 */
	private EmojiData pendingEmojiData;
	private ExtraPayManager payManager;
	private SVipDialog svipDialog;
	private PurchaseDialog purchaseDialog;
	
	/**
	 * On a successful purchase of a known item, marks the EmojiManager source with the same
	 * package name as purchased. The next tap on that package then adds the sticker to the canvas
	 * instead of prompting.
	 */
	private InstallListener installListener = new InstallListener() {
		@Override
		public void onPurchaseResult(boolean success, StoreItem item) {
			if (success && item != null) {
				EmojiData emoji = EmojiManager.getInstance().getSource(item.getPackageName());
				if (emoji != null) {
					emoji.setPurchased(true);
				}
			}
		}
	};
	
	private ResultListener purchaseResultListener = new ResultListener() {
		@Override
		public void onSuccess(final Object result) {
			// The flag change is posted to the UI thread, where the sticker click handler reads
			// isPurchased.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result != null && result instanceof LocalStickerBean) {
						LocalStickerBean emojiItemBean = (LocalStickerBean) result;
						emojiItemBean.setPurchased(true);
						
						EmojiData emoji = EmojiManager.getInstance().getSource(emojiItemBean.getPackageName());
						if (emoji != null) {
							emoji.setPurchased(true);
						}
					}
				}
			});
		}
		
		@Override
		public void onFailure(Object result) {
			
		}
	};
	
	private OptionListener purchaseOptionListener = new OptionListener() {
		@Override
		public void onOptionSelected(int option, Object data) {
			// Option 0 opens the subscription dialog, which is created once and reused. Option 1
			// buys the single package through an ExtraPayManager that is also created once; data
			// must be a LocalStickerBean or nothing happens.
			if (option == 0) {
				if (svipDialog == null) {
					svipDialog = new SVipDialog(activity);
				}
				svipDialog.showSubscription(14);
			} else if (option == 1) {
				if (data != null && data instanceof LocalStickerBean) {
					if (payManager == null) {
						payManager = new ExtraPayManager(activity);
					}
					payManager.purchase((LocalStickerBean) data);
					
					ProStatistics.uploadCustomEvent("custom_edit_cli_b_sticker");
				}
			}
		}
	};

	public EmojiButtonAdapter getButtonAdapter() {
		return buttonAdapter;
	}

	public EmojiBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an ImageEditActivity, or this cast throws. packageTabs must exist
		// before bindEmojiPanel, because buildEmojiPages fills it in place.
		activity = (ImageEditActivity) context;
		packageTabs = new LinkedHashMap<String, EmojiPackageTab>();
		// These registrations are undone in destory.
		ExtraPayManager.addInstallListener(installListener);
		PurchaseDialog.addResultListener(purchaseResultListener);
	}

	public EmojiBarView(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		viewInflated = true;

		barLayout = (LinearLayout) findViewById(R.id.yy);
		emojiListView = (HorizontalListView) findViewById(R.id.yz);
		//添加推荐贴图商店的入口按钮
		stickerStoreButton = (ImageView) findViewById(R.id.z0);
		
	}

	/**
	 * Requires setCanvasEditEmojiView to have been called, since canvasEmojiView is used below. It
	 * also requires onFinishInflate to have run, so that stickerStoreButton is found.
	 */
	public void init() {
		emojiNeedSave = false;
		
		stickerStoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StoreNavigator.openStore(activity, 1006, 2, true);
				
				// 进入贴纸商店
				ProStatistics.uploadEvent("click_fstore", "-1", 7);
				
				ProStatistics.uploadCustomEvent("custom_click_edit_fstore");
			}
		});
		
		// 贴纸View的监听
		CanvasEditEmojiViewListener stickListener = new CanvasEditEmojiViewListener() {
			@Override
			public void onNeedSaveChanged(boolean needSave) {
				// The activity's confirm button tracks whether the canvas has unsaved sticker
				// edits.
				emojiNeedSave = needSave;
				if (emojiNeedSave) {
					activity.setConfirmEnable(true);
				} else {
					activity.setConfirmEnable(false);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onMoveX(float x) {
			}

			@Override
			public void onMoveY(float y) {
			}

			@Override
			public void onMoveEnd(float y) {
				// 隐藏贴纸面板
				setEmojiPanelVisible(false, true);
				// Clears the button selection without scrolling the list back to the start.
				restore(false);
			}

		};

		canvasEmojiView.setListener(stickListener);
		initEmojiBar();
	}

	private void initEmojiBar() {
		// When local data is not ready, only the waiting dialog is shown; its dismiss listener
		// later repeats the build below. Saved server data is merged before the adapter is
		// created, so the merged keys are present at construction.
		if(activity.getLoadEmojiFinish()) {
			// 本地贴纸数据已加载完成
			if(PhotoStickerConfig.needRequest()) {
				// 结果通过mStickerhandler回调
				PhotoStickerConfig.request(mStickerhandler);
			} else {
				// 直接使用已保存的数据
				asyServerData();
			}
			
			// asyServerData edits the list returned by getSourceKeys in place.
			buttonAdapter = new EmojiButtonAdapter(activity, EmojiManager.getInstance().getSourceKeys());
			emojiListView.setAdapter(buttonAdapter);
			
			
			OnItemClickListener clickListener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
					if (convertView instanceof EmojiCheckableItem) {
						EmojiCheckableItem emojiItem = (EmojiCheckableItem) convertView;
						String packageName = emojiItem.getPackageName();
						// isHide is false here, so no list scroll is posted; the list is already
						// positioned by setSelection.
						buttonAdapter.setCheckedItem(convertView, position);
						emojiListView.setSelection(position);
						getEmojiPanel();
						dealSelectEmojiTab(packageName, false);	
					}
				}};
			emojiListView.setOnItemClickListener(clickListener);
			
			// The panel must be bound before selecting a tab, because packageTabs is only filled
			// by bindEmojiPanel; selecting earlier would find no tab.
			getEmojiPanel();
			if (EmojiManager.getInstance().getSourceKeys().size() != 0) {
				// A package requested by the activity is opened if it has a tab, otherwise the
				// first key is opened. The request is then cleared, so it is honoured only once.
				if (activity.needGoToPkg()) {
					String packageName = activity.getStickerPkgName();
					EmojiPackageTab tab = packageTabs.get(packageName);
					if (tab != null) {
						dealSelectEmojiTab(packageName, true);
					} else {
						dealSelectEmojiTab(EmojiManager.getInstance().getSourceKeys().get(0), true);
					}
					activity.setCheckedStickerPkgNameNull();
				} else {
					dealSelectEmojiTab(EmojiManager.getInstance().getSourceKeys().get(0), true);
				}
			}
			
			doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
			
			if (activity.isDefaultTheme()) {
				doColorUIChange(activity.getPrimaryColor(), activity.getEmphasisColor());
			}
		}else {
			showWaitingDialog();
		}
	}
	
	public void asyServerData() {
		String result = PhotoStickerConfig.getString("photosticker_req_data");
		if (!result.equals("")) {
			try {
				ArrayList<PhotoSticker> stickers = PhotoStickerParser.parse(result);
				HashMap<String, EmojiData> map = EmojiManager.getInstance().getSourceMap();
				if (stickers.size() > 0) {
					ArrayList<String> keys = EmojiManager.getInstance().getSourceKeys();
					// Removing keys in a second loop avoids a ConcurrentModificationException from
					// changing the list while iterating over it.
					ArrayList<String> removedKeys = new ArrayList<String>();
					for(String key:keys) {
						if (key.startsWith("http")){
							removedKeys.add(key);
						}
					}
					for(String key:removedKeys) {
						keys.remove(key);
						map.remove(key);
					}
				
					for (PhotoSticker sticker : stickers) {
						String pathstr = sticker.getPackageName();
						String pathurl = sticker.getName();
						// Skips a sticker already present under either its package name or its
						// name, so repeated merges add no duplicates.
						if (!keys.contains(pathstr) && !keys.contains(pathurl)) {
							keys.add(sticker.getPackageName());
							map.put(sticker.getPackageName(), new PhotoStickerSource(
								sticker.getPackageName(), sticker));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Three cases: visible and loaded refreshes the buttons and pager; visible but not loaded
	 * waits on the dialog; hidden defers the refresh until setVisibility makes the view visible.
	 */
	public void checkEmojiData() {
		if (getVisibility() == View.VISIBLE) {
			pendingRefresh = false;
			
			if (activity.getLoadEmojiFinish()) {
				buttonAdapter.notifyDataSetChanged();
				
				refreshEmoji();
				
			} else {
				showWaitingDialog();
			}
		} else {
			pendingRefresh = true;
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		// Only a change to VISIBLE replays a deferred refresh.
		if (visibility == View.VISIBLE) {
			if (pendingRefresh) {
				checkEmojiData();
			}
		}
	}
	
	/**
	 * Every call increments the counter, whether it creates the dialog or reshows it. Any
	 * exception while building or showing the dialog is swallowed, so callers get no signal of
	 * failure.
	 */
	public void showWaitingDialog() {
		try {
			if (waitingDialog == null) {
				waitingCount.incrementAndGet();
				
				View content = activity.getLayoutInflater().inflate(R.layout.h3, null, false);
				waitingDialog = new ProgressDialog(activity, ProgressDialog.THEME_TRADITIONAL);
				waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Not cancelable, so only dismissWaitingDailog can close it.
				waitingDialog.setCancelable(false);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.height = LayoutParams.WRAP_CONTENT;
				lp.width = LayoutParams.MATCH_PARENT;
				lp.gravity = Gravity.CENTER;
				waitingDialog.show();
				waitingDialog.setContentView(content, lp);
				
				waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Nothing happens if loading is still unfinished when the dialog closes. A
						// null adapter means initEmojiBar ran before the data was ready, so the
						// full build is done here; unlike initEmojiBar, this path does not merge
						// server data first.
						if (activity.getLoadEmojiFinish()) {
							if (buttonAdapter == null) {
								buttonAdapter = new EmojiButtonAdapter(activity, EmojiManager.getInstance().getSourceKeys());
								emojiListView.setAdapter(buttonAdapter);
								emojiListView.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View convertView, int position, long id) {
										if (convertView instanceof EmojiCheckableItem) {
											EmojiCheckableItem emojiItem = (EmojiCheckableItem) convertView;
											String packageName = emojiItem.getPackageName();
											buttonAdapter.setCheckedItem(convertView, position);
											emojiListView.setSelection(position);
											getEmojiPanel();
											dealSelectEmojiTab(packageName, false);	
										}
									}
								});
								
								getEmojiPanel();
								if (EmojiManager.getInstance().getSourceKeys().size() != 0) {
									if (activity.needGoToPkg()) {
										String packageName = activity.getStickerPkgName();
										EmojiPackageTab tab = packageTabs.get(packageName);
										if (tab != null) {
											dealSelectEmojiTab(packageName, true);
										} else {
											dealSelectEmojiTab(EmojiManager.getInstance().getSourceKeys().get(0), true);
										}
										activity.setCheckedStickerPkgNameNull();
									} else {
										dealSelectEmojiTab(EmojiManager.getInstance().getSourceKeys().get(0), true);
									}
								}
								
								doThemeChanged(activity.getPrimaryColor(), activity.getEmphasisColor());
								
								if (activity.isDefaultTheme()) {
									doColorUIChange(activity.getPrimaryColor(), activity.getEmphasisColor());
								}
							} else {
								// When the bar was already built, this refreshes it in place;
								// bindEmojiPanel keeps the current page.
								buttonAdapter.notifyDataSetChanged();
								
								refreshEmoji();
								
								if (EmojiManager.getInstance().getSourceKeys().size() != 0) {
									// Only a pending package request moves the pager here;
									// otherwise the page restored by bindEmojiPanel stays
									// selected.
									if (activity.needGoToPkg()) {
										String packageName = activity.getStickerPkgName();
										EmojiPackageTab tab = packageTabs.get(packageName);
										if (tab != null) {
											dealSelectEmojiTab(packageName, true);
										} else {
											dealSelectEmojiTab(EmojiManager.getInstance().getSourceKeys().get(0), true);
										}
										activity.setCheckedStickerPkgNameNull();
									}
								}
							}
						}
					}
				});
				
			} else {
				waitingCount.incrementAndGet();
				waitingDialog.show();
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Decrements only while the dialog is showing, so a call while it is hidden does not change
	 * the count.
	 */
	public void dismissWaitingDailog() {
		if (waitingDialog != null) {
			if (waitingDialog.isShowing()) {
				if (waitingCount.decrementAndGet() == 0) {
					waitingDialog.dismiss();
				}
			}
		}
	}

	/**
	 * 获取贴图的相关视图，第一次使用时初始化表情的ViewPager，TabBar和TabButton
	 */
	private View getEmojiPanel() {
		// A ViewStub leaves the hierarchy once it is inflated, so the panel has to be cached; a
		// second lookup of the stub would return null. contentView must be set before the first
		// call.
		if (emojiPanel == null) {
			ViewStub stub = (ViewStub) contentView.findViewById(R.id.yx);
			emojiPanel = stub.inflate();
			bindEmojiPanel(emojiPanel);
		}
		return emojiPanel;
	}

	/**
	 * 初始化表情的ViewPager，TabBar和TabButton，且在表情列表改变后，重新加载信息
	 */
	private void bindEmojiPanel(View emojiPanel) {
		// The first call wires views and builds the pager. Later calls rebuild the page list and
		// restore the previous package and page.
		if (viewPager == null) {
			viewPager = (ViewPager) emojiPanel.findViewById(R.id.tz);
			indicatorLayout = (LinearLayout) emojiPanel.findViewById(R.id.a0d);
			indicatorLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes every touch on the indicator so that it does not reach views
					// beneath it.
					return true;
				}
			});
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// onPageChanged reads currentPageIndex as the previous page, so the index is
					// updated only afterwards.
					onPageChanged(position);
					currentPageIndex = position;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			OnItemClickListener clickListener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (view instanceof EmojiItem) {
						EmojiItem emojiItem = (EmojiItem) view;
						EmojiItemData emojiItemData = emojiItem.getItemData();
						EmojiData emoji = EmojiManager.getInstance().getSource(emojiItemData.getPackageName());
						// A purchased sticker is added to the canvas. Only items of type 1 or 2,
						// tapped outside page 0, also go into the recent list, and page 0 is then
						// refreshed.
						if (emoji.isPurchased()) {
							canvasEmojiView.addEmoji(emojiItemData);
							//	判断是否需要更新贴图选择面板上最近选中的贴图
							if ((viewPager.getCurrentItem() != 0) && (emojiItemData.isType(1) || emojiItemData.isType(2))) {
								setEmojiItemData(EmojiManager.getInstance().addRecentEmoji(downloadInfos.get(0).getEntries(), emojiItemData));
							}
						} else {
							pendingEmojiData = emoji;
							showConfirmPayDialog();
						}
					}
				}
			};
			
			// buildEmojiPages returns the flat page list and fills packageTabs with each package's
			// start page and page count. Page 0's entries feed the recent list above.
			downloadInfos = EmojiManager.getInstance().buildEmojiPages(EmojiPackageScanner.scanPackages(activity), packageTabs);
			EmojiManager.getInstance().getEmojiEntries(downloadInfos.get(0));
			pagerAdapter = new EmojiPagerAdapter(getContext(), downloadInfos, clickListener);

			viewPager.setAdapter(pagerAdapter);
			
		} else {
			// 1.获取当前的包名，及页码
			int curItem = viewPager.getCurrentItem();
			String curPackageName = downloadInfos.get(curItem).getPackageName();
			int subPageIndex = curItem - packageTabs.get(curPackageName).getStartPage();
			
			// 2.刷新贴图信息，绑定贴图资源包到Pager
			downloadInfos = EmojiManager.getInstance().buildEmojiPages(EmojiPackageScanner.scanPackages(activity), packageTabs);
			// Detaching and reattaching the adapter makes the ViewPager discard its current page
			// views and build them again from the new list.
			viewPager.setAdapter(null);
			pagerAdapter.setDownloadInfos(downloadInfos);
			viewPager.setAdapter(pagerAdapter);
			
			// 3.跳转到原来的包名及页码
			EmojiPackageTab curTab = packageTabs.get(curPackageName);
			if (curTab != null) {
				selectTabPage(curPackageName, curTab.getStartPage() + subPageIndex);
			} else {
				// 原来的包已不存在时，跳转到第一个包
				String tempPackageName = activity.getPackageName();
				EmojiPackageTab temp = packageTabs.get(tempPackageName);
				
				if (temp == null) {
					for (String name : packageTabs.keySet()) {
						tempPackageName = name;
						temp = packageTabs.get(tempPackageName);
						break;
					}
					if (temp != null) {
						selectTabPage(tempPackageName, 0);
					}
				} else {
					selectTabPage(tempPackageName, 0);
				}
			}
			
			canvasEmojiView.refreshUselessEmoji();
		}
		
	}

	/**
	 * 表情列表改变时，需要重新初始化ViewPager相关的内容
	 */
	public void refreshEmoji() {
		// The recent page needs pagerAdapter, which exists only after the panel has been bound;
		// the rebind is likewise skipped until the panel exists.
		if (viewInflated) {
			setEmojiItemData(true);
		}
		if (emojiPanel != null) {
			bindEmojiPanel(emojiPanel);
		}
	}

	/**
	 * 为true时刷新第一页（recent）
	 * @param needUpdate 是否需要刷新
	 */
	private void setEmojiItemData(boolean needUpdate) {
		if (needUpdate) {
			pagerAdapter.refreshPage(0);
		}
	}

	/**
	 * 根据顶部按钮控制贴图面板是否显示
	 * 
	 * @param visible
	 *            : 需要显示还是隐藏
	 * @param animaction
	 *            : 是否显示动画
	 */
	public void setEmojiPanelVisible(boolean visible, boolean animaction) {
		// Acts only when the visibility actually changes, so repeated calls neither restart
		// animations nor toggle setHasPopView twice. Hiding uses INVISIBLE, so the panel keeps its
		// layout space. Each animation is loaded once and reused.
		if (visible) {
			// 获取贴图面板相关视图的根View
			View panel = getEmojiPanel();
			if (panel.getVisibility() != View.VISIBLE) {
				// 初始化显示的动画
				if (showAnimation == null) {
					showAnimation = AnimationUtils.loadAnimation(getContext(),
							R.anim.slide_in_bottom);
				}
				panel.setVisibility(View.VISIBLE);
				if (animaction) {
					panel.startAnimation(showAnimation);
				}
				canvasEmojiView.setHasPopView(true);
			}
		} else {
			// 获取贴图面板相关视图的根View
			View panel = getEmojiPanel();
			if (panel.getVisibility() == View.VISIBLE) {
				// 初始化隐藏的动画
				if (hideAnimation == null) {
					hideAnimation = AnimationUtils.loadAnimation(getContext(),
							R.anim.slide_out_bottom);
				}
				panel.setVisibility(View.INVISIBLE);
				if (animaction) {
					panel.startAnimation(hideAnimation);
				}
				canvasEmojiView.setHasPopView(false);
			}
		}
	}

	public void setCanvasEditEmojiView(CanvasEditEmojiView canvasEmojiView) {
		this.canvasEmojiView = canvasEmojiView;
	}

	public void setContentView(View content) {
		this.contentView = content;
	}

	public boolean getEmojiIsNeedSave() {
		return emojiNeedSave;
	}

	public View getEmojiPanelButNotInit() {
		return emojiPanel;
	}

	/**
	 * Stays -1 until the first page selection.
	 */
	private int currentPageIndex = -1;

	/**
	 * 调整指示器的创建和更新逻辑，只有大页的变化才创建和刷新指示图片
	 * @param index 选中的页
	 */
	private void onPageChanged(int index) {
		// On the first selection, only the dot images change; the dots are expected to have been
		// built already by dealSelectEmojiTab or selectTabPage.
		if (currentPageIndex < 0) {
			EmojiDownloadInfo downloadInfo = downloadInfos.get(index);
			updateIndicatorImages(index - packageTabs.get(downloadInfo.getPackageName()).getStartPage());
		} else {
			// A previous index past the end means the list shrank in a rebind, so the dots are
			// rebuilt for the new package.
			if (currentPageIndex >= downloadInfos.size()) {
				EmojiDownloadInfo downloadInfo = downloadInfos.get(index);
				updateIndicator(downloadInfo.getPackageName(), index - packageTabs.get(downloadInfo.getPackageName()).getStartPage(), true);
			} else {
				EmojiDownloadInfo preDownloadInfo = downloadInfos.get(currentPageIndex);
				EmojiDownloadInfo downloadInfo = downloadInfos.get(index);		
				// Equal start pages mean both pages belong to the same package, so only the images
				// are swapped. Example: A covers pages 1-3 and B covers pages 4-5. Moving from
				// page 3 to page 4 compares start pages 1 and 4, so two dots are rebuilt with dot
				// 0 current.
				if ((packageTabs.get(preDownloadInfo.getPackageName())).getStartPage() == (packageTabs.get(downloadInfo.getPackageName())).getStartPage()) {
					updateIndicatorImages(index - packageTabs.get(downloadInfo.getPackageName()).getStartPage());
				} else {
					updateIndicator(downloadInfo.getPackageName(), index - packageTabs.get(downloadInfo.getPackageName()).getStartPage(), true);
				}
			}
		}			
	}
	
	/**
	 * 只修改指示器图片的resource id
	 * @param index 当前包内选中的页
	 */
	private void updateIndicatorImages(int index){
		// The package of the pager's current page decides the styling. Dot 0 uses the recent
		// drawables when that package is the fixed extra-emoji package or the app's own package.
		int len = indicatorLayout.getChildCount();
		int curItem = viewPager.getCurrentItem();
		String curPackageName = downloadInfos.get(curItem).getPackageName();
		boolean isCurRecentPage = false;
		if (curPackageName.equals("com.jb.zcamera.extra.emoji") 
				|| curPackageName.equals(activity.getPackageName())) {
			isCurRecentPage = true;
		}
		for (int i = 0; i < len; i++) {
			if (i == index) {
				if (isCurRecentPage && i == 0) {
					((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.indicator_recent_current);
				} else {
					((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.indicator_current);
				}
			} else {
				if (isCurRecentPage && i == 0) {
					((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.indicator_recent_not_current);
				} else {
					((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.indicator_not_current);
				}
			}
		}
	}

	/**
	 *
	 * @param packageName 贴图包名
	 * @param isHide 是否显示滑动选中的效果
	 */
	public void dealSelectEmojiTab(String packageName, boolean isHide) {
		// Resets the dots to sub-page 0, shows the panel, then smoothly scrolls the pager to the
		// package's first page. The page-change listener then runs onPageChanged.
		updateIndicator(packageName, 0, isHide);
		setEmojiPanelVisible(true, true);
		int moveto = packageTabs.get(packageName).getStartPage();
		viewPager.setCurrentItem(moveto, true);
	}
	
	public void checkListButton(String packageName) {	
		// Posting runs the lookup and selection after the current message, once pending list work
		// has been processed.
		emojiListView.post(new Runnable() {
			@Override
			public void run() {
				int pos = buttonAdapter.getPositionOf(packageName);
				emojiListView.setSelection(pos);
			}
		});
	}

	private void selectTabPage(String packageName, int position) {
		updateIndicator(packageName, position - packageTabs.get(packageName).getStartPage(), true);
		// Jumps without animation, so no intermediate pages are selected on the way.
		viewPager.setCurrentItem(position, false);
	}
	
	private void updateIndicator(String packageName, int curSubPageIndex, boolean isHide) {
		if (isHide) {
			checkListButton(packageName);
		}
		int needMove = curSubPageIndex;
		// One dot per page is created; a package with exactly one page gets no dots, because the
		// layout is cleared first.
		int currentPageCount = packageTabs.get(packageName).getPageCount();
		indicatorLayout.removeAllViews();
		
		boolean isCurRecentPage = false;
		if (packageName.equals("com.jb.zcamera.extra.emoji") 
				|| packageName.equals(activity.getPackageName())) {
			isCurRecentPage = true;
		}
		
		if (currentPageCount != 1) {
			int gap = getResources().getDimensionPixelSize(R.dimen.f9);
			for (int x = 0; x < currentPageCount; x++) {
				// Every dot except the last gets a right margin, so the row has no trailing gap.
				// Example: 3 pages with curSubPageIndex 1 gives dots not-current, current,
				// not-current, with a gap after the first two.
				if (x != (currentPageCount - 1)) {
					ImageView imageView = new ImageView(getContext());
					imageView.setScaleType(ScaleType.CENTER);
					if (x == needMove) {
						if (isCurRecentPage && x == 0) {
							imageView.setImageResource(R.drawable.indicator_recent_current);
						} else {
							imageView.setImageResource(R.drawable.indicator_current);
						}
					} else {
						if (isCurRecentPage && x == 0) {
							imageView.setImageResource(R.drawable.indicator_recent_not_current);
						} else {
							imageView.setImageResource(R.drawable.indicator_not_current);
						}
					}

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.rightMargin = gap;
					indicatorLayout.addView(imageView, lp);
				} else {
					ImageView imageView = new ImageView(getContext());
					imageView.setScaleType(ScaleType.CENTER);
					if (x == needMove) {
						if (isCurRecentPage && x == 0) {
							imageView.setImageResource(R.drawable.indicator_recent_current);
						} else {
							imageView.setImageResource(R.drawable.indicator_current);
						}
					} else {
						if (isCurRecentPage && x == 0) {
							imageView.setImageResource(R.drawable.indicator_recent_not_current);
						} else {
							imageView.setImageResource(R.drawable.indicator_not_current);
						}
					}

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					indicatorLayout.addView(imageView, lp);
				}
			}
		}
	}

	@Override
	public void doColorUIChange(int primaryColor, int emphasisColor) {
		// Unlike doThemeChanged, this recolours only the button adapter.
		if (buttonAdapter != null) {
			buttonAdapter.doColorUIChange(primaryColor, emphasisColor);
		}
	}

	public void doThemeChanged(int primaryColor, int emphasisColor) {
		if (barLayout != null) {
			barLayout.setBackgroundDrawable(activity.getThemeDrawable((R.drawable.image_edit_sencond_bg), (R.drawable.main_bg_color)));
		}
		if (stickerStoreButton != null) {
			stickerStoreButton.setImageDrawable(activity.getThemeDrawable(R.drawable.image_edit_tool_sticker_store_selector));
		}
		if (buttonAdapter != null) {
			buttonAdapter.applyThemeColors(primaryColor, emphasisColor);
		}
	}

	public void restore(boolean restList) {
		if (buttonAdapter != null) {
			// -1 clears the selected button; restList also scrolls the list back to its first
			// item.
			buttonAdapter.setSelectedIndex(-1);
			if (restList) {
				emojiListView.setSelection(0);
			}
		}
	}
	
	public void showConfirmPayDialog() {
		// Built once; later calls reshow the same dialog. The positive button reads
		// pendingEmojiData when it is clicked, so it uses the most recently tapped sticker.
		if (payConfirmDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.qa);
			builder.setMessage(R.string.pp);
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					payConfirmDialog.dismiss();
				}
			});
			builder.setPositiveButton(R.string.ed, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (purchaseDialog == null) {
						purchaseDialog = new PurchaseDialog(activity);	
						purchaseDialog.setSelectListener(purchaseOptionListener);
					}
					// Resource-based sources also pass their resource id into the purchase info;
					// all other sources use the shorter form.
					if (pendingEmojiData instanceof ResourceEmojiSource) {
						LocalStickerBean bean = new LocalStickerBean(ExtraEmojiInfo.create(pendingEmojiData.getName(), pendingEmojiData.getPackageName(), pendingEmojiData.isApk() ? 1 : 0, pendingEmojiData.getIcon(), 1, 1, ((ResourceEmojiSource)pendingEmojiData).getResourceId()));
						purchaseDialog.show3(bean);
					} else {
						LocalStickerBean bean = new LocalStickerBean(ExtraEmojiInfo.create(pendingEmojiData.getName(), pendingEmojiData.getPackageName(), pendingEmojiData.isApk() ? 1 : 0, pendingEmojiData.getIcon()));
						purchaseDialog.show3(bean);
					}
					
					payConfirmDialog.dismiss();
				}
			});
			payConfirmDialog = builder.create();
			// Back cancels the dialog, but touches outside it do not.
			payConfirmDialog.setCancelable(true);
			payConfirmDialog.setCanceledOnTouchOutside(false);
			payConfirmDialog.show();
		} else {
			payConfirmDialog.show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// payManager exists only after a single-package purchase was started, so earlier results
		// are ignored.
		if (payManager != null) {
			payManager.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	public boolean onSVipDialogActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true only when the subscription dialog exists and handled the result.
		if (svipDialog != null && svipDialog.handleActivityResult(requestCode, resultCode, data)) {
			return true;
		}
		return false;
	}
	
	public void destory() {
		// Pairs with the registrations in the constructor; both listeners are inner classes that
		// reference this view.
		ExtraPayManager.removeInstallListener(installListener);
		PurchaseDialog.removeResultListener(purchaseResultListener);
		
		if (payManager != null) {
			payManager.release();
		}
		if (purchaseDialog != null) {
			purchaseDialog.release();
		}
		if (svipDialog != null) {
			svipDialog.dismiss();
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this view. Both
	 * message codes merge the saved server data and rebuild the bar, but only once local loading
	 * has finished.
	 */
	public Handler mStickerhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 200:
	            case 404:
	            {
	            	if (activity.getLoadEmojiFinish()) {
	            		asyServerData();
	            		buttonAdapter.notifyDataSetChanged();
	            		refreshEmoji();
	            	}
	            	break;
	            }
            }
        }
    };
}
