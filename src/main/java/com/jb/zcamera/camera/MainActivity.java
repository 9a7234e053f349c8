/*
 * Hosts a two-page pager with the home fragment at index 0 and the camera fragment at index 1, and
 * sends key, touch, menu, click and activity-result events to whichever page is showing. onCreate
 * reuses fragments the fragment manager restored, or creates new ones. It then picks the starting
 * page from a stored flag, the launching intent's action and a page extra, shows startup dialogs
 * and hands the intent to dispatchIntent. onNewIntent either switches page, forwards the intent to
 * the camera fragment, or records a sticker package to jump to. Sticker data in a StickerManager
 * is refreshed after downloads, installs, uninstalls and returned results, and saved in onDestroy.
 */
package com.jb.zcamera.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.jb.zcamera.adloader.AdInfo2;
import com.jb.zcamera.adloader.AdLoader;
import com.jb.zcamera.background.BackgroundConfig;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.fragment.CameraFragment;
import com.jb.zcamera.camera.fragment.HomePageFragment;
import com.jb.zcamera.camera.photostick.manager.StickerManager;
import com.jb.zcamera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.jb.zcamera.camera.photostick.view.StickBarView;
import com.jb.zcamera.extra.util.EditPrefs;
import com.jb.zcamera.gift.GiftHelper;
import com.jb.zcamera.guide.AdLogger;
import com.jb.zcamera.image.emoji.EmojiDismissListener;
import com.jb.zcamera.image.emoji.util.EmojiDownloadNotifier;
import com.jb.zcamera.image.emoji.util.EmojiLoadListener;
import com.jb.zcamera.pip.activity.pip.PipRealTimeCameraActivity;
import com.jb.zcamera.rate.RateDialogHelper;
import com.jb.zcamera.recommend.RecommendManager;
import com.jb.zcamera.report.ReportManager;
import com.jb.zcamera.theme.ZipInstalledNotifyActivity;
import com.jb.zcamera.ui.EdgeDragViewPager;
import com.jb.zcamera.utils.AppInstallChecker;
import com.jb.zcamera.utils.ShareRecorder;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.jb.zcamera.wecloudpush.core.WecloudPushManager;
import com.seals.camera360.selfie.beauty.R;
import com.whappy.LoadEnterAdUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class MainActivity extends ZipInstalledNotifyActivity {
    /**
     * These indexes must match the order in which MainPagerAdapter.getItem returns fragments: 0 is
     * home, 1 is camera.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_CAMERA = 1;
    /**
     * Set when a sticker-edit intent reaches onNewIntent and cleared by setNeedGoToPkgFalse;
     * needGoToPkg is true only while this is set and stickerPkgName is non-empty.
     */
    private boolean goToPkg = false;
    private String stickerPkgName;
    
    /**
     * When the launching intent carries this entrance value, onCreate logs an extra statistics
     * event.
     */
    public static final String ENTRANCE_SHORTCUT = "shortcut"; 

    private SVipDialog resultHandler;
    private HomePageFragment homeFragment;
    public CameraFragment mCameraFragment;
    private EdgeDragViewPager viewPager;
    /**
     * Read once in onCreate. When true, a launch that is not a camera intent opens on the home
     * page, and edge dragging starts disabled.
     */
    private boolean cameraFirst;
    /**
     * Stays null until setStickBarView is called, so each use below checks for null first.
     */
    private StickBarView stickBarView;
    private PhotoStickerCanvasEditEmojiView canvasEditEmojiView;
    /**
     * Created in onCreate, refreshed whenever sticker packages may have changed, and saved in
     * onDestroy.
     */
    public StickerManager mStickerManager;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fc);

        mStickerManager = new StickerManager(this);
        // When the emoji UI is dismissed, the stick bar's waiting dialog is closed too, if a stick
        // bar has been attached.
        mStickerManager.setDismissListener(new EmojiDismissListener() {
			
			@Override
			public void onDismiss() {
				if (stickBarView != null) {
					stickBarView.dismissWaitingDailog();
				}
			}
		});

        cameraFirst = ShareRecorder.isHomepageHome();

        // 查看是否已有Fragment
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // After a configuration change or process restore, the fragment manager already holds the
        // pager's fragments. Reusing them keeps the adapter and the restored fragments as the same
        // objects, and setActivity links them to this new activity.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {

                    if (fragment instanceof HomePageFragment) {
                        homeFragment = (HomePageFragment) fragment;
                        homeFragment.setActivity(this);
                    } else if (fragment instanceof CameraFragment) {
                        mCameraFragment = (CameraFragment) fragment;
                        mCameraFragment.setActivity(this);
                        
                    }
                }
            }
        }

        // A fragment missing from the restored set is created fresh.
        if (homeFragment == null) {
            homeFragment = new HomePageFragment();
            homeFragment.setActivity(this);
        }
        if (mCameraFragment == null) {
            mCameraFragment = new CameraFragment();
            mCameraFragment.setActivity(this);
        }

        viewPager = (EdgeDragViewPager) findViewById(R.id.m8);
        adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(pageChangeListener);
        // Edge dragging starts enabled only when cameraFirst is false and the background config
        // allows it; onPageSelected resets it on every page change.
        viewPager.setEdgesDragEnable(!cameraFirst && BackgroundConfig.getInstance().isEnabled());
        viewPager.setCurrentItem(getInitialPage());

        registerDownloadListener();
        
        AppInstallChecker.checkOnCreate(this);
        
        ProStatistics.logCustomEvent("custom_main_create");

        Intent intent = getIntent();
        if (intent != null && ENTRANCE_SHORTCUT.equals(intent.getStringExtra("com.jb.zcamera.extra.ENTRANCE"))) {
            ProStatistics.logCustomEvent("custom_main_c_f_sc");
        }
        AppInstallChecker.checkPending();
        
        showStartupDialogs();
        
        dispatchIntent(this, getIntent());
        
        ReportManager.getInstance().reportLaunch();

        LoadEnterAdUtil.checkShowAble(this);
    }
    
    /**
     * EditPrefs gets only a WeakReference. Holding the listener in a field keeps it strongly
     * reachable for as long as this activity is.
     */
    private void registerDownloadListener() {
        EditPrefs.addDownloadListener(new WeakReference<EditPrefs.EmojiDownloadListener>(downloadListener));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProStatistics.logEntry("1");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isCameraPage()) {
            if (mCameraFragment.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // On the camera page the fragment handles the key first. An unhandled Back returns to
        // home, unless the camera was opened for an external capture, in which case Back falls
        // through to the default handling.
        if (isCameraPage()) {
            if (mCameraFragment.onKeyDown(keyCode, event)) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && !mCameraFragment.isExternalCapture()) {
            	ProStatistics.logClickEvent("pic_back_to_home");
                showHomePage();
                return true;
            }
        } else if (isHomePage()) {
            // On the home page the home fragment handles the key first.
            if (homeFragment.handleKeyDown(keyCode, event)) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a drag on the camera filter bar is in progress, the event is consumed here, so
        // neither the pager nor its child views receive it.
        if (isCameraPage() && mCameraFragment.isMovingOnFilterBar(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (isCameraPage()) {
            // Returning false keeps the menu closed when the camera fragment rejects it.
            if (!mCameraFragment.onMenuKey(featureId, menu)) {
                return false;
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stick bar first gets a chance to consume the result of its subscription dialog. Only
        // results it does not claim are routed by request code below.
        if (stickBarView == null || !stickBarView.onSVipDialogActivityResult(requestCode, resultCode, data)) {
            if (requestCode == 1006) {
            	if (data != null) {
            		int type = data.getIntExtra("extra_return_type", -1);
            		// Return type 4 ends handling here. On the camera page only a toast is shown;
            		// otherwise a PiP camera opens with the returned package name. The camera
            		// fragment and sticker data are not updated in this case.
            		if (type == 4) {
            			if (isCameraPage()) {
            				Toast.makeText(this, R.string.v2, Toast.LENGTH_SHORT).show();
            			} else {
                            String pipPkgName = data.getStringExtra("extra_package_name");
                            PipRealTimeCameraActivity.startWithPipPackName(this, pipPkgName);
            			}
            			return;
            		} else if (data.getStringExtra("extra_name") != null) {
                		showCameraPageNow();
            		}
            	}
                mCameraFragment.onActivityResult(requestCode, resultCode, data);
                
              //update photo sticker datas.
                if (mStickerManager != null) {
                	mStickerManager.refreshData();
                }
                
                if (stickBarView != null) {
                	stickBarView.checkEmojiData();
                }
                
            } else if (requestCode == 1001) {
                mCameraFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 1009) {
            	if (stickBarView != null) {
            		stickBarView.onActivityResult(requestCode, resultCode, data);
            	}
            } else if (requestCode == 1007) {
                if (data != null) {
                    int fromContext = data.getIntExtra("fail_entrance", 0);
                    if (fromContext == 1008) {
                        Toast.makeText(this, R.string.sc, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private boolean isCameraPage() {
        return viewPager.getCurrentItem() == 1;
    }

    private boolean isHomePage() {
        return viewPager.getCurrentItem() == 0;
    }

    private void showHomePage() {
        viewPager.setCurrentItem(PAGE_HOME, true, 3f);
    }

    private void showCameraPage() {
        viewPager.setCurrentItem(MainActivity.PAGE_CAMERA, true, 3f);
    }

    /**
     * Jumps to the camera page without the animated transition used by showCameraPage.
     */
    private void showCameraPageNow() {
        viewPager.setCurrentItem(MainActivity.PAGE_CAMERA);
    }

    /**
     * Three ids return to home, which is blocked with a toast during an external capture. One id
     * opens the camera page, and one opens PiP through the camera fragment. Every other id goes to
     * the fragment of the page showing.
     */
    public void clickedButton(View v) {
        switch (v.getId()) {
        case R.id.v_:
        case R.id.vo:
        case R.id.v4:
            if (mCameraFragment.isExternalCapture()) {
                Toast.makeText(this, R.string.v2, Toast.LENGTH_SHORT).show();
                return;
            }

            ProStatistics.logClickEvent("pic_cli_home");
            showHomePage();
            return;
        case R.id.w0: // HomePage进入拍照
            ProStatistics.logClickEvent("home_cli_camera");
            showCameraPage();
            return;
        case R.id.wh: //pip icon
            ProStatistics.logCustomEvent("pip_home_icon_cli");
            mCameraFragment.openPip();
            return;
        default:
            if (isCameraPage()) {
                mCameraFragment.clickedButton(v);
            } else if (isHomePage()) {
                homeFragment.clickedButton(v);
            }
            break;
        }
    }

    public void setStickBarView(StickBarView stickBarView) {
        this.stickBarView = stickBarView;
    }
    
    public void setCanvasEditEmojiView(PhotoStickerCanvasEditEmojiView canvasEditEmojiView) {
        this.canvasEditEmojiView = canvasEditEmojiView;
    }
    /**
     * Only the flag is cleared; stickerPkgName keeps its value until the next sticker-edit intent
     * replaces it.
     */
    public void setNeedGoToPkgFalse() {
        goToPkg = false;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Paging is turned off for camera-capture launches, so the user cannot leave the camera
        // page.
        viewPager.setEnableScroll(!isCameraIntent());
        
        // The callback is registered only while the activity is started, matching the unregister
        // in onStop. If an ad is already loaded it is shown now, and adShowing keeps the callback
        // from showing another.
        AdLoader.getInstance().registerCallback(adCallback);
        if (AdLoader.getInstance().isReady() && !adShowing) {
            adShowing = AdLoader.getInstance().showAd(this);
        }
        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        AdLoader.getInstance().unregisterCallback(adCallback);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (resultHandler != null) {
            resultHandler.dismiss();
        }
        
        //photo sticker data save.
        if (mStickerManager != null) {
        	// Sticker state is written out before the activity is gone.
        	mStickerManager.saveData();
        }
        
        EmojiDownloadNotifier.release();
        if (stickBarView != null) {
            stickBarView.destory();
        }
    }

    /**
     * Set from the result of showAd, in onStart or in the load callback. Once it is true, no
     * further showAd calls are made from this class.
     */
    private boolean adShowing = false;
    private AdLoader.AdLoadCallback adCallback = new AdLoader.AdLoadCallback() {

        @Override
        public void onLoaded(AdInfo2 adInfo, int adType) {
            // Only enter-type ads are shown. The show runs through runOnUiThread, and adShowing is
            // checked there, so it is read and written on the same thread as in onStart.
            if (adType == AdLoader.AD_TYPE_ENTER) {
                MainActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!adShowing) {
                            adShowing = AdLoader.getInstance().showAd(MainActivity.this);
                        }
                    }
                });
            }
        }

        @Override
        public void onLoadState(int adType) {
        }

    };
    
    /**
     * Covers the system camera and capture actions and the app's own capture actions. Such launches open on
     * the camera page, disable paging and skip the startup dialogs.
     */
    private boolean isCameraIntent() {
        String action = getIntent().getAction();
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)
                || MediaStore.ACTION_VIDEO_CAPTURE.equals(action) || MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action)
                || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action) || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || "com.jb.zcamera.action.CAPTURE_TO_EDIT_AND_PUBLISH".equals(action)
                || "com.jb.zcamera.action.IMAGE_CAPTURE_AND_SHARE".equals(action)
                || "com.jb.zcamera.action.IMAGE_CAPTURE_AND_EDIT".equals(action)
                || "com.jb.zcamera.action.MOTION_CAPTURE_AND_SHARE".equals(action)
                || "com.jb.zcamera.action.MOTION_CAPTURE".equals(action);
    }

    /**
     * Example: with cameraFirst true, a plain launch defaults to 0 (home), and a PAGE extra of 1
     * overrides it to camera. An extra of 5 is out of range and falls back to the default. A
     * camera intent defaults to 1.
     */
    private int getInitialPage() {
        int defaultPage = cameraFirst && !isCameraIntent() ? PAGE_HOME : PAGE_CAMERA;
        int targetPage = getIntent().getIntExtra("com.jb.zcamera.extra.PAGE", defaultPage);
        if (targetPage != PAGE_HOME && targetPage != PAGE_CAMERA) {
            targetPage = defaultPage;
        }
        return targetPage;
    }

    /**
     * At most one of the rate dialog and the ad logger screen is shown. Push-entered and
     * camera-capture launches show neither.
     */
    private void showStartupDialogs() {
        if (getIntent().getBooleanExtra("extra_is_wecloud_enter", false) || isCameraIntent()) {
            return;
        }
        if (!RateDialogHelper.hasRated() && RateDialogHelper.shouldShow(this)) {
            RateDialogHelper.show(this);
        } else {
            AdLogger.show(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent, including isCameraIntent in
        // onStart and the push handler in dispatchIntent.
        setIntent(intent);
        // -1 means no page was requested.
        int targetPage = intent.getIntExtra("com.jb.zcamera.extra.PAGE", -1);
        // Example: PAGE 1 while on home only switches pages. PAGE 1 while already on camera goes
        // to handleIntent instead, so the camera fragment can act on the intent.
        boolean pageTransitted = (targetPage == PAGE_HOME && !isHomePage())
                || (targetPage == PAGE_CAMERA && !isCameraPage());
        if (targetPage >= 0 && pageTransitted) {
            viewPager.setCurrentItem(targetPage);
        } else if (targetPage == PAGE_CAMERA) {
            // 拍照页面
            mCameraFragment.handleIntent(intent);
        } else {
        	String action = intent.getAction();
        	// The package is remembered in every case, so needGoToPkg can report it later. The
        	// stick bar selects it at once only when sticker loading has finished and a stick bar
        	// is attached.
        	if (action != null && action.equals("com.jb.zcamera.action.TO_CAMERA_ADD_STICKER_EDIT")) {
        	    goToPkg = true;
                stickerPkgName = intent.getStringExtra("com.jb.zcamera.extra.PACKAGE_NAME");
        		if (!TextUtils.isEmpty(stickerPkgName) && getLoadEmojiFinish() && stickBarView != null) {
        			stickBarView.dealSelectEmojiTab(stickerPkgName, true);
        		}
        	}
        }
        
        dispatchIntent(this, intent);
    }

    private EdgeDragViewPager.OnPageChangeListener pageChangeListener = new EdgeDragViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // Home fragment updates run only once scrolling settles on the home page, not during
            // the drag.
            if (isHomePage() && state == ViewPager.SCROLL_STATE_IDLE) {
                homeFragment.refreshStoreIcon();
                homeFragment.updateSvipBadge();
                homeFragment.showGuideTip();
            }
        }

        @Override
        public void onPageSelected(int page) {
            // Each selection pauses one fragment and resumes the other. Edge dragging is off on
            // home and follows the background config on camera.
            if (page == PAGE_HOME) {
                mCameraFragment.onPauseFragment();
                homeFragment.onShow();
                viewPager.setEdgesDragEnable(false);
            } else {
                homeFragment.onPauseFragment();

                mCameraFragment.onResumeFragment();
                viewPager.setEdgesDragEnable(BackgroundConfig.getInstance().isEnabled());
            }
        }
    };

    /**
     * Combined with SINGLE_TOP, CLEAR_TOP lets an existing instance receive the intent in
     * onNewIntent. There, the camera PAGE extra either switches pages or reaches the camera
     * fragment.
     */
    public static void startCameraWithBeauty(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.jb.zcamera.extra.PAGE", MainActivity.PAGE_CAMERA);
        intent.putExtra("com.jb.zcamera.extra.BEAUTY_ON", true);
        context.startActivity(intent);
    }

    /**
     * Same launch as startCameraWithBeauty, but it carries a filter name instead of the beauty
     * flag.
     */
    public static void startCameraWithFilter(Context context, String filter) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.jb.zcamera.extra.PAGE", MainActivity.PAGE_CAMERA);
        intent.putExtra("com.jb.zcamera.extra.FILTER_NAME", filter);
        context.startActivity(intent);
    }

    /**
     * getItem only looks up the two fragments the activity already holds; FragmentPagerAdapter
     * calls it when no fragment is attached at a position.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? homeFragment : mCameraFragment;
        }
    }

    private PagerAdapter adapter;
    /**
     * Updates the home fragment's store images and makes the camera fragment's stick bar recheck
     * its data. It reads the fragment's own stickBarView, not this activity's field.
     */
    private EditPrefs.EmojiDownloadListener downloadListener = new EditPrefs.EmojiDownloadListener() {
        @Override
        public void onDownloadResult(int res, String packages) {
            if (homeFragment != null) {
                homeFragment.loadStoreImage(res, packages);
            }
            if (mCameraFragment != null && mCameraFragment.stickBarView != null) {
                mCameraFragment.stickBarView.checkEmojiData();
            }
        }
    };
    
    /**
     * False before onCreate creates the sticker manager; after that, it reports whether sticker
     * loading has completed.
     */
    public boolean getLoadEmojiFinish() {
    	if (mStickerManager == null) {
    		return false;
    	}
        
        return mStickerManager.isLoadFinished();
    }
    
    /**
     * Attached to download tasks by setDownloadSuccessListener. Failed loads are ignored;
     * successful ones refresh sticker data and the stick bar on the UI thread.
     */
    private EmojiLoadListener emojiListener = new EmojiLoadListener() {

		@Override
		public void onEmojiLoaded(boolean isSuccess) {
			if (isSuccess) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					    if (mStickerManager != null) {
	                        mStickerManager.refreshData();
	                    }
	                    
	                    if (mCameraFragment.stickBarView != null) {
	                        mCameraFragment.stickBarView.checkEmojiData();
	                    }
					}
				});
			}
			
		}
    };

    public boolean needGoToPkg() {
        return (goToPkg && !TextUtils.isEmpty(stickerPkgName));
    }

    public String getStickerPkgName() {
        return stickerPkgName;
    }

    public void setDownloadSuccessListener(EmojiDownloadNotifier.DownloadTask emojiLoadListener) {
    	emojiLoadListener.addLoadListener(emojiListener);
    }

    /**
     * No PAGE extra is set, so in onNewIntent targetPage is -1 and the sticker-edit action branch
     * runs instead of a page switch.
     */
    public static void startMainActivityGoToAddEmojiNewIntent(Activity act, String pkgName) {
        Intent intent =new Intent(act, MainActivity.class);
        intent.setAction("com.jb.zcamera.action.TO_CAMERA_ADD_STICKER_EDIT");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.jb.zcamera.extra.PACKAGE_NAME",pkgName);
        act.startActivity(intent);
    }

    /**
     * Install and uninstall notices both reload sticker data and make the stick bar recheck, after
     * the base class's own handling.
     */
    @Override
    public void onStickerInstalled(String pkgName, boolean isInstalled) {
        super.onStickerInstalled(pkgName, isInstalled);
        if (mStickerManager != null) {
            mStickerManager.refreshData();
        }
        if (stickBarView != null) {
            stickBarView.checkEmojiData();
        }
    }

    @Override
    public void onStickerUninstalled(String pkgName, boolean isInstalled) {
        super.onStickerUninstalled(pkgName, isInstalled);
        if (mStickerManager != null) {
            mStickerManager.refreshData();
        }
        if (stickBarView != null) {
            stickBarView.checkEmojiData();
        }
    }

    /**
     * Handlers are tried in order, and evaluation stops at the first that returns true. The push
     * handler gets getIntent(), which equals intent both from onCreate and after setIntent in
     * onNewIntent.
     */
    private boolean dispatchIntent(Activity activity, Intent intent) {
        return RecommendManager.getInstance().handleIntent(activity, intent)
                || WecloudPushManager.getInstance().handleIntent(activity, this.getIntent())
                || GiftHelper.handleIntent(activity, intent);
    }
}
