/*
 * Drives the main camera screen by connecting the on-screen controls to a CameraController.
 * Clicks, key presses, swipes and tab changes become controller calls, and the controller reports
 * back through the public update methods here, which set toggles, icons and overlays. Setup
 * happens in onActivityCreated, which needs setActivity to have run first and creates the
 * controller that most other methods use. The lifecycle callbacks then start and stop sensors,
 * location, the broadcast receiver and the controller in matching pairs. Optional panels come from
 * ViewStubs inflated on first use, so their fields stay null until then. Short-lived UI work goes
 * through a weakly referencing Handler keyed by message codes.
 */
package com.jb.zcamera.camera.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.CustomTabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.activity.CameraSettingActivity;
import com.jb.zcamera.ad.AdSwitch;
import com.jb.zcamera.background.BackgroundConfig;
import com.jb.zcamera.background.FilterBarHelper;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.camera.CameraConstants;
import com.jb.zcamera.camera.CameraController;
import com.jb.zcamera.camera.CameraFeatures;
import com.jb.zcamera.camera.GuideHelper;
import com.jb.zcamera.camera.LocationProvider;
import com.jb.zcamera.camera.MainActivity;
import com.jb.zcamera.camera.SensorTracker;
import com.jb.zcamera.camera.TipPrefs;
import com.jb.zcamera.camera.photostick.PhotoStickManager;
import com.jb.zcamera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.jb.zcamera.camera.photostick.view.StickBarView;
import com.jb.zcamera.camera.size.PreviewSize;
import com.jb.zcamera.camera.view.ZoomBarLayout;
import com.jb.zcamera.charge.ChargeConfig;
import com.jb.zcamera.pref.ConfigPrefs;
import com.jb.zcamera.entry.EntryHelper;
import com.jb.zcamera.extra.util.EditPrefs;
import com.jb.zcamera.filterstore.FilterItem;
import com.jb.zcamera.gallery.encrypt.EncryptGallery;
import com.jb.zcamera.image.BitmapBean;
import com.jb.zcamera.image.ImageCacheManager;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.MediaTypes;
import com.jb.zcamera.image.collage.view.ShapeImageView;
import com.jb.zcamera.image.edit.FilterAdapter;
import com.jb.zcamera.image.filter.FilterUtils;
import com.jb.zcamera.image.filter.RandomIndexPicker;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.pip.activity.pip.PipRealTimeCameraActivity;
import com.jb.zcamera.rate.RateDialogHelper;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.ui.CollageView;
import com.jb.zcamera.ui.HorizontalListView;
import com.jb.zcamera.ui.MainRelativeLayout;
import com.jb.zcamera.ui.MultiToggleImageButton;
import com.jb.zcamera.ui.MySeekBar;
import com.jb.zcamera.ui.ParameterAdvanceSettingView2;
import com.jb.zcamera.ui.PreviewMaskView;
import com.jb.zcamera.ui.SlidingGestureHelper;
import com.jb.zcamera.ui.arcseekbar.ArcSeekBarAdapter;
import com.jb.zcamera.ui.dialog.LoadingDialog;
import com.jb.zcamera.utils.DeviceUtils;
import com.jb.zcamera.utils.DimenUtils;
import com.jb.zcamera.utils.FeatureUtils;
import com.jb.zcamera.utils.ShareRecorder;
import com.jb.zcamera.utils.ViewRotationUtils;
import com.jb.zcamera.view.ChristmasDragView;
import com.jb.zcamera.vip.subscription.SVipActivity;
import com.jb.zcamera.wecloudpush.PushHelper;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment assumes its host is a MainActivity: setActivity casts to that type. The activity
 * field is read from onActivityCreated onward, so it must be set before the fragment reaches that
 * callback.
 */
public class CameraFragment extends BaseCameraFragment {

	/**
	 * This is a position in the filter adapter, not a controller filter index. With the new filter
	 * bar, position 0 means no filter. With the old bar, position 1 means no filter and position 0
	 * opens the filter store. That is why the controller receives the position minus 1 or minus 2,
	 * depending on the layout.
	 */
	public int currentFilterIndex = 1;
	/**
	 * refreshFilterList uses this name to find the position again after the adapter's items are
	 * reloaded. If the name is not found, the selection falls back to the no-filter position and
	 * the name becomes "Original" again.
	 */
	public String currentFilterName = "Original";
	private CameraController cameraController = null;

	/**
	 * timerIndex indexes this array, and the same index is the delay toggle's state. clickedTimer
	 * steps through it in a cycle and saves the chosen string through CameraFeatures.
	 */
	private static final String[] timerDelays = { "0", "3", "5", "10" };

	private MainActivity activity;
	private SensorTracker sensorTracker;
	private LocationProvider locationProvider;

	private View rootView;
	private ImageView homeButton;
	private ImageView shutterButtonAlt;
	private ImageView shutterBackgroundAlt;

	/**
	 * Set once in onActivityCreated before setupWindowFlags reads it. When true, the window shows
	 * over the lock screen and screenOffReceiver is registered. onDestroyView unregisters the
	 * receiver only in that case.
	 */
	private boolean secureCamera;
	/**
	 * Holds the device orientation snapped to 0, 90, 180 or 270 by handleOrientation. layoutUi
	 * combines it with the display rotation to rotate the controls.
	 */
	private int orientation = 0;

	private ImageView settingsButton;
	private MultiToggleImageButton gridToggle;
	private MultiToggleImageButton touchToggle;
	private MultiToggleImageButton hdrToggle;
	private TextView countdownText = null;
	private ShapeImageView galleryThumbLeft = null;
	private ShapeImageView galleryThumbRight = null;
	private boolean hasGalleryPhoto;

	private ImageView expandButton;
	private View settingsPanel;
	private MultiToggleImageButton flashToggle;
	private MultiToggleImageButton delayToggle;
	private ImageView switchCameraButton;
	private ImageView filterIcon;
	private ImageView randomFilterButton;
	private ImageView recordTimeIcon = null;
	private TextView recordTimeText = null;
	private ImageView stickerButtonIcon;
	private View stickerButton;

	private ImageView topSwitchIcon;
	private ImageView topSwitchCameraButton;
	private MultiToggleImageButton topFlashToggle;
	private ImageView topSettingIcon;

	private ImageView shutterButton;
	private ImageView shutterBackground;
	private ImageView videoButton;
	private ImageView dynamicButton;
	private ImageView pauseButton;
	private ImageView pauseBackground;

	private ImageView motionSwitchIcon;
	private ImageView motionSwitchCameraButton;
	private MultiToggleImageButton motionFlashToggle;
	private ImageView motionSettingIcon;
	private ProgressBar motionProgressBar;
	private View motionBar;

	private RelativeLayout collagePanel;
	private RelativeLayout collagePanelBackground;
	private ImageView ratioIcon;
	private ImageView ratioIconSecond;
	private ImageView ratioIconThird;
	private View ratioDivider;
	private LinearLayout collageOptionsLayout;
	private MultiToggleImageButton delayToggleCollage;
	private MultiToggleImageButton collageSwitchToggle;

	private ViewStub filterBarStub;
	private ViewStub stickBarStub;
	private ViewStub videoTopBarStub;
	private ViewStub motionTopBarStub;
	private ViewStub zoomBarStub;
	private ViewStub motionHintStub;
	private ViewStub collageStub;
	private CollageView collageView;

	private View topPanel;
	private MultiToggleImageButton beautyToggle;
	private MultiToggleImageButton vignetteToggle;
	private MultiToggleImageButton tiltShiftToggle;
	private View bottomBar;

	private MainRelativeLayout mainLayout;
	private RelativeLayout filterBarLayout;
	private RelativeLayout filterBarLayoutRight;
	private RelativeLayout cameraPreviewLayout;
	private PreviewMaskView previewMaskTop;
	private PreviewMaskView previewMaskBottom;
	private PreviewMaskView previewMaskLeft;
	private PreviewMaskView previewMaskRight;
	private ZoomBarLayout zoomBarLayout;
	private ParameterAdvanceSettingView2 advanceSettingView;

	private ViewGroup cameraContainer;

	private View firstRunTip;
	private View pipPanel;
	private View pipPanelLeft;
	private View pipPanelRight;
	private LoadingDialog loadingDialog;
	private FilterBarHelper filterTabsHelper;
	private AnimationDrawable saleVipAnimation;
	private AnimationDrawable stickerAnimation;
	private GuideHelper guideHelper;

	private int screenWidth;
	private int screenHeight;
	private float screenDensity;
	private int screenDensityDpi;
	private int dpBorderPx;
	private int dpFilterSizePx;
	/**
	 * Chooses between the "new" and "normal" filter icon drawables. It starts from
	 * FilterUtils.isNewStyle() and is cleared whenever the user is sent to the filter store.
	 */
	private boolean hasNewFilterStyle;
	/**
	 * Created on the first random pick and then reused, so any state the picker keeps survives
	 * between taps.
	 */
	private RandomIndexPicker randomFilterPicker;

	public StickBarView stickBarView;
	public PhotoStickerCanvasEditEmojiView emojiEditView;

	/**
	 * Built during field initialisation, so it is bound to the thread that constructs the
	 * fragment. The other threads in this class reach the UI through it or through runOnUiThread.
	 */
	private Handler uiHandler = new CameraUIHanlder(this);

	/**
	 * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
	 * fragment is resumed.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			if ("action_update_gallary_icon".equals(intent.getAction())) {
				// Only one gallery-refresh message is kept pending. A burst of broadcasts
				// therefore triggers a single thumbnail reload.
				if (!uiHandler.hasMessages(5)) {
					uiHandler.sendEmptyMessage(5);
				}
			} else if ("action_activity_result".equals(intent.getAction())) {
				// A URI delivered here becomes this activity's own result, and the activity then
				// finishes. A broadcast without a URI is ignored.
				Uri uri = (Uri) intent.getParcelableExtra("data");
				if (uri != null) {
					Intent data = new Intent();
					data.setData(uri);
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
				}
			}
		}
	};

	/**
	 * Registered only for a secure camera, in setupWindowFlags. It closes the activity when the
	 * screen turns off, so the camera shown over the lock screen does not reappear on the next
	 * wake.
	 */
	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			activity.finish();
		}
	};

	/**
	 * Holds the set that animateSlide is running. A new slide ends any running set first, so views
	 * reach their final positions before their y values are read again.
	 */
	private AnimatorSet panelAnimatorSet;
	/**
	 * Animates the four preview masks. It is ended before a new mask animation starts, so the new
	 * one begins from the sizes the previous one was heading to.
	 */
	private AnimatorSet playAnimatorSet = new AnimatorSet();

	private ImageView watermarkLeft;
	private ImageView watermarkMiddle;
	private ImageView watermarkRight;

	private View tiltShiftHintView;
	private TextView tiltShiftHintText;
	private ImageView tiltShiftHintIcon;
	private View.OnTouchListener tiltShiftTouchListener;

	private CustomTabLayout filterTabs;
	private CustomTabLayout.Tab tabPhoto;
	private CustomTabLayout.Tab tabVideo;
	private CustomTabLayout.Tab tabMotion;
	private ViewPager.OnPageChangeListener tabPageChangeListener;
	private View motionTopBar;
	private View motionHintView;
	private ImageView motionHintIcon;
	private TextView motionHintText;

	private boolean isPanelAnimating = false;
	private boolean isStickerAnimating = false;
	private View coverView;
	private ObjectAnimator fadeInAnimator;
	private ObjectAnimator fadeOutAnimator;

	private OrientationEventListener orientationListener = null;
	/**
	 * Receives swipe gestures that MainRelativeLayout's detector has accepted through canSlide.
	 * Each method returns true when it consumed the gesture and false to let it pass.
	 */
	private SlidingGestureHelper.SlidingListener slidingListener = new SlidingGestureHelper.SlidingListener() {

		@Override
		public boolean onSlidePrevious() {
			if (!BackgroundConfig.getInstance().isSwipeSwitchEnabled()) {
				return false;
			}
			// isVideoMode holds the last value passed to hideFilterPanelAnimated: the filter icon
			// sets it to true, and the close button, back key and a photo tap set it to false.
			// While it is true, horizontal swipes step through filters instead of capture tabs.
			if (isVideoMode) {
				cameraController.prepareFilterSwitch();
				selectPreviousFilter();
				ProStatistics.statClick("pic_switch_filter");
				return true;
			}
			if (!isStickerMode) {
				// The neighbouring tab is chosen by calling the tab layout's page-change listener,
				// as a pager would. At the first tab the swipe is not consumed.
				if (filterTabs.getSelectedTabPosition() > 0) {
					tabPageChangeListener.onPageSelected(filterTabs.getSelectedTabPosition() - 1);
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public boolean onSlideNext() {
			if (!BackgroundConfig.getInstance().isSwipeSwitchEnabled()) {
				return false;
			}
			if (isVideoMode) {
				cameraController.prepareFilterSwitch();
				selectNextFilter();
				ProStatistics.statClick("pic_switch_filter");
				return true;
			}
			if (!isStickerMode) {
				// This mirrors onSlidePrevious. At the last tab, index getTabCount() - 1, the
				// swipe is not consumed.
				if (filterTabs.getSelectedTabPosition() < (filterTabs.getTabCount() - 1)) {
					tabPageChangeListener.onPageSelected(filterTabs.getSelectedTabPosition() + 1);
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public boolean onSlideSwitchCamera() {
			// Switching cameras by swipe is refused while a video is being recorded, and false
			// lets the gesture pass on.
			if (!cameraController.isVideoRecording()) {
				clickedSwitchCamera(null);
				ProStatistics.statClick("pic_swipe_front");
				return true;
			}
			return false;
		}

		@Override
		public boolean onSlideAdvancedParams() {
			showAdvanceSetting();
			ProStatistics.statClick("pic_swipe_advan_param");
			return true;
		}
	};

	private HorizontalListView filterListView = null;
	private View filterPanel = null;
	private View filterPanelHidden = null;
	private View videoTopBar = null;
	private ImageView filterCloseButton = null;
	private ImageView stickerCloseButton = null;
	private FilterAdapter filterAdapter = null;
	/**
	 * Index into timerDelays, read from CameraFeatures in onActivityCreated and advanced by
	 * clickedTimer.
	 */
	private int timerIndex = 0;
	private boolean isVideoMode = false;
	private boolean isStickerMode = false;

	private float dpFilterSize = 55.0f;
	private float dpFilterOffset = 90.0f;

	/**
	 * Tab tags set in setupTabs (0, 1 and 2) decide which controller mode switch runs. Every
	 * switch is wrapped in showCoverAndRun, so the preview is covered while the camera is
	 * reconfigured.
	 */
	private CustomTabLayout.OnTabSelectedListener tabSelectedListener = new CustomTabLayout.OnTabSelectedListener() {

		@Override
		public void onTabUnselected(CustomTabLayout.Tab tab) {
		}

		@Override
		public void onTabSelected(CustomTabLayout.Tab tab) {
			// lastTabTag is -1 only before the first selection, which happens while rebuildTabs
			// adds the tabs. That first selection changes no controller mode, because the
			// controller was already created with the mode taken from the intent.
			if (lastTabTag != -1) {
				if (((Integer) tab.getTag()).intValue() == 0) {
					showCoverAndRun(new Runnable() {
						public void run() {
							cameraController.switchToVideoMode();
							ProStatistics.statClick("pic_switch_video");
						}
					});
				} else if (((Integer) tab.getTag()).intValue() == 1) {
					showCoverAndRun(new Runnable() {
						public void run() {
							cameraController.switchToPhotoMode();
						}
					});
				} else if (((Integer) tab.getTag()).intValue() == 2) {
					showCoverAndRun(new Runnable() {
						public void run() {
							cameraController.switchToMotionMode();
							ProStatistics.statClick("pic_switch_motion");
						}
					});
				}
				// The UI change runs at once, while the controller switch waits for the cover
				// fade-in to finish.
				switchCaptureMode(lastTabTag, ((Integer) tab.getTag()).intValue());
			} else {
				if (lastTabTag != ((Integer) tabVideo.getTag()).intValue()) {
					// On the first selection, the UI is laid out as if moving from tag 1 to the
					// selected tag.
					switchCaptureMode(((Integer) tabVideo.getTag()).intValue(), ((Integer) tab.getTag()).intValue());
				}
			}
			// The tag is stored so the next selection knows which top bar to slide out.
			lastTabTag = ((Integer) tab.getTag()).intValue();
		}

		@Override
		public void onTabReselected(CustomTabLayout.Tab tab) {

		}
	};

	/**
	 * Tag of the last selected tab, or -1 before any selection.
	 */
	private int lastTabTag = -1;

	private boolean isRecordingUi = false;
	/**
	 * Counts random filter picks while the random-filter tip has not been shown. It resets to 0
	 * when the store dialog appears on the fifth pick.
	 */
	private int randomFilterRetryCount = 0;
	private boolean isResumedFlag = false;

	private ChristmasDragView christmasDragView;

	/**
	 * Registered through sensorTracker in onResume and removed in onPause. Events are passed
	 * straight to the controller.
	 */
	private SensorEventListener accelerometerListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			cameraController.onAccelerometerChanged(event);
		}
	};

	/**
	 * Paired with accelerometerListener in the same lifecycle callbacks, and forwards gyroscope
	 * events to the controller.
	 */
	private SensorEventListener gyroListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			cameraController.onGyroscopeChanged(event);
		};
	};

	public boolean isStickerPanelShown() {
		return isStickerMode;
	}

	/**
	 * The flag shows the sticker edit view when true and removes it from layout when false.
	 * Nothing happens before the view has been found.
	 */
	public void setEmojiViewVisible(boolean canResumeTakeVideo) {
		if (emojiEditView != null) {
			emojiEditView.setVisibility(canResumeTakeVideo ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The event's getX/getY are compared with the view's on-screen rectangle, edges included. The
	 * result therefore matches the view's bounds when the event coordinates share the screen's
	 * origin, as with a full-screen root layout. A null or non-visible view never counts as
	 * touched.
	 */
	public static boolean isTouchInside(View view, MotionEvent ev) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}

		int[] sstocation = new int[2];
		view.getLocationOnScreen(sstocation);
		int sstoleft = sstocation[0];
		int sstotop = sstocation[1];
		float xClick = ev.getX();
		float yClick = ev.getY();
		if (xClick < sstoleft || xClick > sstoleft + view.getWidth()) {
			return false;
		}
		if (yClick < sstotop || yClick > sstotop + view.getHeight()) {
			return false;
		}
		return true;
	}

	public void setActivity(Activity activity) {
		// The cast throws ClassCastException if the host is not a MainActivity.
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without attaching it to the container. Its root is later cast to
		// MainRelativeLayout, so the layout's root must be of that type.
		return (ViewGroup) inflater.inflate(R.layout.camera_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle instanceState) {
		super.onActivityCreated(instanceState);
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "onCreate");
		}
		// Start time for the debug log of startup duration at the end of this method.
		long time = System.currentTimeMillis();

		String action = activity.getIntent().getAction();
		boolean isPhotoCapture = isImageCaptureIntent();
		boolean isVideoCapture = isVideoCaptureIntent();
		// The motion share action counts as a motion capture here, so both launch the controller
		// in motion mode.
		boolean isMotionCapture = isMotionCaptureIntent() || isMotionShareIntent();
		if (isPhotoCapture) {
			ProStatistics.statCustom("custom_capt_image");
		} else if (isVideoCapture) {
			ProStatistics.statCustom("custom_capt_video");
		} else if (isMotionCapture) {
			ProStatistics.statCustom("custom_capt_motion");
		}

		// The secure flag must be decided before setupWindowFlags, which reads it to add the
		// lock-screen window flag and register the screen-off receiver.
		if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action) || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
			secureCamera = true;
		} else {
			secureCamera = activity.getIntent().getBooleanExtra("secure_camera", false);
		}
		if (secureCamera) {
			ProStatistics.statCustom("custom_capt_secure");
		}

		// getView() is already available here because onCreateView has returned. setupWindowFlags
		// relies on it for setSystemUiVisibility.
		setupWindowFlags();
		sensorTracker = new SensorTracker(activity);
		locationProvider = new LocationProvider(activity);

		rootView = getView().findViewById(R.id.f3);

		galleryThumbLeft = (ShapeImageView) getView().findViewById(R.id.a3t);
		galleryThumbRight = (ShapeImageView) getView().findViewById(R.id.a3s);
		shutterButton = (ImageView) getView().findViewById(R.id.a3y);
		shutterBackground = (ImageView) getView().findViewById(R.id.a3x);
		videoButton = (ImageView) getView().findViewById(R.id.a3z);
		dynamicButton = (ImageView) getView().findViewById(R.id.a40);
		pauseButton = (ImageView) getView().findViewById(R.id.a46);
		pauseBackground = (ImageView) getView().findViewById(R.id.a45);
		shutterButtonAlt = (ImageView) getView().findViewById(R.id.a3v);
		shutterBackgroundAlt = (ImageView) getView().findViewById(R.id.a3u);

		bottomBar = getView().findViewById(R.id.a3r);

		cameraContainer = (ViewGroup) getView().findViewById(R.id.hh);

		// 0: video, 3: motion, 1: photo
		int mode = 1;
		// Example: a video capture intent gives mode 0. A motion capture or motion share intent
		// gives mode 3. Anything else keeps mode 1.
		if (isVideoCapture) {
			mode = 0;
		} else if (isMotionCapture) {
			mode = 3;
		}
		// init() runs before the listeners and update calls below because they query the
		// controller, for example isGridOn, getFlashMode and isFilterOn.
		cameraController = new CameraController(this, instanceState, cameraContainer, mode);
		cameraController.init();

		// The listener is only created here. onResume enables it and onPause disables it, so
		// orientation events stop while the fragment is paused.
		orientationListener = new OrientationEventListener(activity.getApplicationContext()) {
			@Override
			public void onOrientationChanged(int orientation) {
				handleOrientation(orientation);
			}
		};

		// Returning the controller's result tells the view whether the long press was consumed, in
		// which case no normal click follows.
		shutterButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ProStatistics.statClickWithValue("pic_long_photo", getCurrentFilterName());
				return cameraController.startBurstShooting();
			}
		});
		// Disabling the view's click sound leaves any capture sound to the controller.
		shutterButton.setSoundEffectsEnabled(false);
		// The motion button is not clickable and is driven only by this touch listener. Pressing
		// starts a motion capture, and releasing or cancelling stops it.
		dynamicButton.setClickable(false);
		dynamicButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The bounds check uses view-local coordinates, so a finger dragged off the button
				// is detected on each move.
				boolean inSide = false;
				if (event.getX() >= 0 && event.getX() <= v.getWidth() && event.getY() >= 0 && event.getY() <= v.getHeight()) {
					inSide = true;
				}
				// Action happens only when the inside or outside state differs from the
				// controller's validity flag. Leaving the button marks the capture invalid, shows
				// the red progress bar and a cancel hint; coming back restores the blue bar.
				if (inSide != cameraController.isMotionCaptureValid()) {
					if (inSide) {
						cameraController.setMotionCaptureValid();
						setMotionProgressDrawable(R.drawable.motion_progress_blue_drawable);
						hideMotionHint();
					} else {
						cameraController.setMotionCaptureInvalid();
						setMotionProgressDrawable(R.drawable.motion_progress_red_drawable);
						showMotionCancelHint();
					}
				}
				// Move events fall through and return false after the validity check, while down
				// and up or cancel events are consumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dynamicButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_dynamic_pressed));
					hideMotionHint();
					cameraController.takePicture(true);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					dynamicButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_dynamic_normal));
					hideMotionHint();
					cameraController.stopMotionCapture();
					return true;
				}
				return false;
			}
		});
		homeButton = (ImageView) getView().findViewById(R.id.v_);
		watermarkLeft = (ImageView) getView().findViewById(R.id.va);
		expandButton = (ImageView) getView().findViewById(R.id.vf);
		settingsPanel = getView().findViewById(R.id.vg);

		gridToggle = (MultiToggleImageButton) getView().findViewById(R.id.vj);
		touchToggle = (MultiToggleImageButton) getView().findViewById(R.id.vk);
		hdrToggle = (MultiToggleImageButton) getView().findViewById(R.id.vl);
		settingsButton = (ImageView) getView().findViewById(R.id.vm);
		countdownText = (TextView) getView().findViewById(R.id.hn);
		flashToggle = (MultiToggleImageButton) getView().findViewById(R.id.vb);
		switchCameraButton = (ImageView) getView().findViewById(R.id.ve);
		delayToggle = (MultiToggleImageButton) getView().findViewById(R.id.vd);

		// A saved string that matches none of the known delays leaves timerIndex at 0. Example:
		// "5" gives index 2, the third state of the delay toggle.
		String delaySetting = CameraFeatures.getTimerDelay();
		if (delaySetting.equals("10")) {
			timerIndex = 3;
		} else if (delaySetting.equals("3")) {
			timerIndex = 1;
		} else if (delaySetting.equals("5")) {
			timerIndex = 2;
		} else {
			timerIndex = 0;
		}

		filterIcon = (ImageView) getView().findViewById(R.id.a43);
		randomFilterButton = (ImageView) getView().findViewById(R.id.a44);
		// A long press on the random button returns to the no-filter position: 0 with the new
		// filter bar, 1 with the old one.
		randomFilterButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (ShareRecorder.isNewFilterBar()) {
					setFilterIndex(0);
				} else {
					setFilterIndex(1);
				}
				ProStatistics.statClick("pic_clean_filter");
				return true;
			}
		});
		mainLayout = (MainRelativeLayout) getView();
		// canSlide filters which touches may become swipe gestures. Multi-touch, touches on
		// overlays or bars, visible tips, guides and panels, touches on the filter list, an open
		// advanced-settings view and touches on a selected sticker all block sliding.
		mainLayout.setSlidingDetector(new MainRelativeLayout.SlidingDetector(activity, slidingListener) {
			@Override
			public boolean canSlide(MotionEvent ev) {
				if (ev.getPointerCount() > 1) {
					return false;
				}
				if (CameraFragment.isTouchInside(CameraFragment.this.christmasDragView, ev)) {
					return false;
				}
				if (CameraFragment.isTouchInside(CameraFragment.this.topPanel, ev)) {
					return false;
				}
				if (CameraFragment.isTouchInside(CameraFragment.this.videoTopBar, ev)) {
					return false;
				}
				if (CameraFragment.isTouchInside(CameraFragment.this.motionTopBar, ev)) {
					return false;
				}
				if (CameraFragment.isTouchInside(CameraFragment.this.zoomBarLayout, ev)) {
					return false;
				}
				if (CameraFragment.this.firstRunTip != null && CameraFragment.this.firstRunTip.getVisibility() == View.VISIBLE) {
					return false;
				}
				if (CameraFragment.this.guideHelper.isShowing()) {
					return false;
				}
				if (CameraFragment.this.isCollagePanelShown()) {
					return false;
				}
				if (CameraFragment.this.filterListView != null && CameraFragment.this.filterListView.isTouch()) {
					return false;
				}
				if (CameraFragment.this.advanceSettingView != null && CameraFragment.this.advanceSettingView.isVisible()) {
					return false;
				}
				// In controller mode 1, a touch inside the current sticker's rectangle is left to
				// the sticker editor instead of starting a swipe.
				if (CameraFragment.this.cameraController.getCurrentMode() == 1) {
					PhotoStickerCanvasEditEmojiView editView = CameraFragment.this.emojiEditView;
					if (editView != null && editView.getBeans().size() > 0 && editView.getCurrentTouchRectf() != null && editView.getCurrentTouchRectf().contains(ev.getX(), ev.getY())) {
						return false;
					}
				}
				return true;
			}
		});
		filterBarLayout = (RelativeLayout) getView().findViewById(R.id.hg);
		filterBarLayoutRight = (RelativeLayout) getView().findViewById(R.id.hp);
		cameraPreviewLayout = (RelativeLayout) getView().findViewById(R.id.hw);
		topPanel = getView().findViewById(R.id.v9);
		previewMaskTop = (PreviewMaskView) getView().findViewById(R.id.hj);
		previewMaskBottom = (PreviewMaskView) getView().findViewById(R.id.hk);
		previewMaskLeft = (PreviewMaskView) getView().findViewById(R.id.hl);
		previewMaskRight = (PreviewMaskView) getView().findViewById(R.id.hm);
		// This listener consumes every touch, so touches on the masks and on the right filter bar
		// never reach the preview beneath them.
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
		filterBarLayoutRight.setOnTouchListener(touchListener);
		previewMaskTop.setOnTouchListener(touchListener);
		previewMaskLeft.setOnTouchListener(touchListener);
		previewMaskRight.setOnTouchListener(touchListener);
		previewMaskBottom.setOnTouchListener(touchListener);
		// The display metrics are read once here, and the density is used to convert the dp filter
		// sizes to pixels.
		DisplayMetrics d = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(d);
		screenWidth = d.widthPixels;
		screenHeight = d.heightPixels;
		screenDensity = d.density;
		screenDensityDpi = d.densityDpi;
		dpBorderPx = DimenUtils.dpToPx(screenDensity, dpFilterSize);
		dpFilterSizePx = DimenUtils.dpToPx(screenDensity, dpFilterOffset);

		// The style flag must be set before updateFilterIcon picks between the new and normal
		// drawables.
		hasNewFilterStyle = FilterUtils.isNewStyle();
		updateFilterIcon();

		// The stubs are only stored here. Each one is inflated the first time its panel is needed,
		// and its fields stay null until then.
		filterBarStub = (ViewStub) getView().findViewById(R.id.ht);
		stickBarStub = (ViewStub) getView().findViewById(R.id.hu);
		videoTopBarStub = (ViewStub) getView().findViewById(R.id.hq);
		motionTopBarStub = (ViewStub) getView().findViewById(R.id.hr);

		zoomBarStub = (ViewStub) getView().findViewById(R.id.hv);
		motionHintStub = (ViewStub) getView().findViewById(R.id.i0);
		beautyToggle = (MultiToggleImageButton) getView().findViewById(R.id.gt);
		vignetteToggle = (MultiToggleImageButton) getView().findViewById(R.id.vh);
		tiltShiftToggle = (MultiToggleImageButton) getView().findViewById(R.id.vi);
		collageView = (CollageView) getView().findViewById(R.id.vc);
		// The collage view starts with the default collage. updateCollageView later replaces it
		// with the controller's current collage.
		collageView.setCollage(CameraConstants.DEFAULT_COLLAGE, cameraController.getCollageController());
		collageStub = (ViewStub) getView().findViewById(R.id.hx);

		emojiEditView = (PhotoStickerCanvasEditEmojiView) getView().findViewById(R.id.hi);

		coverView = getView().findViewById(R.id.ho);
		// The cover starts fully transparent. showCoverAndRun fades it to opaque before camera
		// reconfiguration, and hideCover fades it back.
		coverView.setAlpha(0.0F);

		// setupTabs only creates the tabs. They are added in onStart, through verifyTabs and
		// rebuildTabs, once the launch intent is known to match.
		setupTabs();

		advanceSettingView = (ParameterAdvanceSettingView2) getView().findViewById(R.id.h8);
		// The advanced-settings view closes on any touch-down that reaches it, and that touch is
		// consumed.
		advanceSettingView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideAdvanceSetting();
					return true;
				}
				return false;
			}
		});

		updateTopBarState();

		updateVipTopBar();

		// guideHelper must exist before the swipe detector and onKeyDown use it. The guide is
		// shown only for normal launches and only while it has not been shown before.
		guideHelper = new GuideHelper(getView(), homeButton);
		if (!ShareRecorder.isGuideShown() && !isPhotoCapture && !isVideoCapture && !isMotionCapture) {
			guideHelper.showGuide();
		}

		// The theme is applied before the toggles get their states, because applyTheme sets the
		// image lists that those state numbers index.
		applyTheme();

		updateTouchButton();
		updateGridButton(false);
		updateVignetteButton(false);
		updateTiltShiftButton(false);
		updateFlashUi();
		updateHdrButton(false);

		updateDelayToggle();

		// The intent is handled last, so a requested filter or beauty mode is applied after all
		// views and the controller are ready.
		handleIntent(activity.getIntent());

		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "time for Activity startup: " + (System.currentTimeMillis() - time));
		}
	}

	/**
	 * The sticker button fields are assigned only when one of the two config flags is on.
	 * Otherwise they stay null, and clickedButton ignores the sticker id.
	 */
	private void updateTopBarState() {
		if (BackgroundConfig.getInstance().isStickerEntryEnabled() || BackgroundConfig.getInstance().isStickerIconVariant()) {
			stickerButton = getView().findViewById(R.id.a41);
			stickerButtonIcon = (ImageView) getView().findViewById(R.id.a42);
			stickerButtonIcon.setVisibility(View.VISIBLE);
		}
		if (BackgroundConfig.getInstance().isStickerEntryEnabled()) {
			startStickerAnimation();
		}
		if (BackgroundConfig.getInstance().isStickerIconVariant() && stickerButtonIcon != null) {
			stickerButtonIcon.setImageResource(R.drawable.photosticker_icon_abtest2);
		}
	}

	public void handleIntent(Intent intent) {
		// The beauty extra first selects the default tab and then asks the controller for beauty
		// mode.
		if (intent.getBooleanExtra("com.jb.zcamera.extra.BEAUTY_ON", false)) {
			selectDefaultTab();
			switchToBeauty();
		}

		String filterName = intent.getStringExtra("com.jb.zcamera.extra.FILTER_NAME");
		// Passing an empty or missing filter name leaves the current filter as it is.
		if (!TextUtils.isEmpty(filterName)) {
			setFilterName(filterName);
		}
	}

	/**
	 * Each tab is tagged 0, 1 or 2, and the tab listener and switchCaptureMode compare those tags.
	 * The page-change listener is kept so swipes can move between tabs the way a pager would.
	 */
	private void setupTabs() {
		filterTabs = (CustomTabLayout) getView().findViewById(R.id.sf);
		tabPhoto = filterTabs.newTab().setText(R.string.by).setTag(0);
		tabVideo = filterTabs.newTab().setText(R.string.bx).setTag(1);
		tabMotion = filterTabs.newTab().setText(R.string.bv).setTag(2);
		filterTabs.setOnTabSelectedListener(tabSelectedListener);
		tabPageChangeListener = filterTabs.createOnPageChangeListener();
	}

	/**
	 * The tab set depends on the launch intent. Image capture, share and edit intents get only
	 * tabVideo. A video capture intent gets only tabPhoto. Motion intents get only tabMotion. The
	 * publish intent gets two tabs. Any other launch gets all three, with tabVideo selected. The
	 * same tab objects are reused on each rebuild.
	 */
	private void rebuildTabs() {
		filterTabs.removeAllTabs();
		if (isImageCaptureIntent() || isCaptureAndShareIntent() || isCaptureAndEditIntent()) {
			filterTabs.addTab(tabVideo, true);
		} else if (isVideoCaptureIntent()) {
			filterTabs.addTab(tabPhoto, true);
		} else if (isMotionCaptureIntent() || isMotionShareIntent()) {
			filterTabs.addTab(tabMotion, true);
		} else {
			if (isPublishIntent()) {
				filterTabs.addTab(tabVideo, true);
				filterTabs.addTab(tabMotion, false);
			} else {
				filterTabs.addTab(tabPhoto, false);
				filterTabs.addTab(tabVideo, true);
				filterTabs.addTab(tabMotion, false);
			}
		}
	}

	/**
	 * The tabs are rebuilt only when the current set differs from the set rebuildTabs would create
	 * for the intent. A repeated onStart therefore does not reselect a tab and trigger a mode
	 * switch. A missing tab list also forces a rebuild.
	 */
	private void verifyTabs() {
		boolean pass;
		ArrayList<CustomTabLayout.Tab> customTabs = filterTabs.getAllTabs();
		pass = customTabs != null;
		if (pass) {
			if (isImageCaptureIntent() || isCaptureAndShareIntent() || isCaptureAndEditIntent()) {
				pass = customTabs.size() == 1 && customTabs.contains(tabVideo);
			} else if (isVideoCaptureIntent()) {
				pass = customTabs.size() == 1 && customTabs.contains(tabPhoto);
			} else if (isMotionCaptureIntent() || isMotionShareIntent()) {
				pass = customTabs.size() == 1 && customTabs.contains(tabMotion);
			} else {
				if (isPublishIntent()) {
					pass = customTabs.size() == 2 && customTabs.contains(tabVideo) && customTabs.contains(tabMotion);
				} else {
					pass = customTabs.size() == 3 && customTabs.contains(tabVideo) && customTabs.contains(tabPhoto)
							&& customTabs.contains(tabMotion);
				}
			}
		}
		if (!pass) {
			rebuildTabs();
		}
	}

	/**
	 * The sale banner animates only when all four conditions hold. Tapping it hides it, stores the
	 * pref that stops it from showing again and opens the subscription screen.
	 */
	private void updateVipTopBar() {
		final RelativeLayout saleView = (RelativeLayout) getView().findViewById(R.id.hs);
		final boolean tipShowed = ConfigPrefs.getBoolean("pref_sale_vip_top");
		if (DeviceUtils.isSaleActive() && AdSwitch.isOn() && (!tipShowed) && ChargeConfig.getInstance().isSaleOn()) {
			saleView.setBackgroundResource(R.drawable.sale_vip_animation);
			saleVipAnimation = (AnimationDrawable) saleView.getBackground();
			saleVipAnimation.setOneShot(false);
			if (saleVipAnimation.isRunning()) {
				saleVipAnimation.stop();
			}
			saleVipAnimation.start();
			saleView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					saleView.setVisibility(View.GONE);
					ConfigPrefs.setValue("pref_sale_vip_top", Boolean.valueOf(true));
					SVipActivity.startSVipActivity(activity, 2, false);
				}
			});
		}
	}

	/**
	 * The hint has two steps. The first touch swaps the text and icon to the second step, and the
	 * next touch hides the hint and tells the controller it was dismissed. Any touch also turns
	 * the tip pref off.
	 */
	public void showTiltShiftHint() {
		if (tiltShiftHintView == null) {
			tiltShiftHintView = ((ViewStub) getView().findViewById(R.id.hz)).inflate();
			tiltShiftHintText = (TextView) tiltShiftHintView.findViewById(R.id.aas);
			tiltShiftHintIcon = (ImageView) tiltShiftHintView.findViewById(R.id.aat);
		}
		tiltShiftHintText.setText(R.string.q9);
		tiltShiftHintIcon.setImageResource(R.drawable.tiltshift_click_tip);

		tiltShiftHintView.setVisibility(View.VISIBLE);

		tiltShiftTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TipPrefs.setTiltShiftTipEnabled(false);
				// A null event counts as a touch-down. onKeyDown calls this listener with null so
				// the back key advances the hint just like a tap.
				if (event == null || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
					if (tiltShiftHintText.getText().toString()
							.equals(getString(R.string.q9))) {
						tiltShiftHintText.setText(R.string.q_);
						tiltShiftHintIcon.setImageResource(R.drawable.tiltshift_scale_tip);
					} else {
						tiltShiftHintView.setVisibility(View.GONE);
						cameraController.onTiltShiftTipDismissed();
					}
				}
				return true;
			}

		};

		tiltShiftHintView.setOnTouchListener(tiltShiftTouchListener);
	}

	/**
	 * The work is posted to uiHandler, so it runs later on the handler's thread after
	 * layoutPreview. The target ratio is the collage ratio in collage mode, 1.0 for square and
	 * 0.75 for four-three. With none of these set, the masks go back to zero.
	 */
	public void updatePreviewMask() {
		uiHandler.post(new Runnable() {
			public void run() {
				cameraController.layoutPreview();
				if (!CameraFeatures.isSquareRatio() && !CameraFeatures.isFourThreeRatio() && !cameraController.getCollageController().isCollageMode()) {
					resetPreviewSize();
				} else {
					float ratio = 0.0F;
					if (cameraController.getCollageController().isCollageMode()) {
						ratio = cameraController.getCollageController().getRatio(orientation);
					} else if (CameraFeatures.isSquareRatio()) {
						ratio = 1.0F;
					} else if (CameraFeatures.isFourThreeRatio()) {
						ratio = 0.75F;
					}
					PreviewSize pictureSize = cameraController.getPictureSize();
					// Video or motion mode, a missing picture size or a ratio of 0 or less all
					// remove the masks instead of cropping.
					if ((cameraController.isVideoOrMotionMode() || pictureSize == null) || (ratio <= 0.0F)) {
						resetPreviewSize();
					} else {
						// Worked example: a 1080x1920 picture size with ratio 1.0 gives an image
						// ratio of 0.5625, which is at most 1.0. The height offset is (1920 - 1080
						// / 1.0) / 2 = 420, so the top and bottom masks grow to 420.
						float imageRatio = (float) pictureSize.getWidth() / pictureSize.getHeight();
						if (imageRatio <= ratio) {
							int offset = (int) ((pictureSize.getHeight() - pictureSize.getWidth() / ratio) / 2.0F);
							animatePreviewSize(0, offset);
						} else {
							// Worked example: a 1200x1200 size with ratio 0.75 gives an image
							// ratio of 1.0, which is above 0.75. The width offset is (1200 - 0.75
							// * 1200) / 2 = 150, applied to the left and right masks.
							int offset = (int) ((pictureSize.getWidth() - ratio * pictureSize.getHeight()) / 2.0F);
							animatePreviewSize(offset, 0);
						}
					}
					collageView.postInvalidate();
				}
			}
		});
	}

	/**
	 * Each mask animates from its current size to the target. The left and right masks take the
	 * width offset, and the top and bottom masks take the height offset. ObjectAnimator finds the
	 * "layoutWidth" and "layoutHeight" properties by reflection, so PreviewMaskView needs matching
	 * int setters.
	 */
	private void animatePreviewSize(int newWidthOffset, int newHeightOffset) {
		// Ending the running set moves the masks to its targets, so the new animators read settled
		// sizes as their start values.
		if (playAnimatorSet.isRunning()) {
			playAnimatorSet.end();
		}
		ObjectAnimator leftAnimator = ObjectAnimator.ofInt(previewMaskLeft, "layoutWidth", new int[] {
				previewMaskLeft.getWidth(), newWidthOffset });
		ObjectAnimator rightAnimator = ObjectAnimator.ofInt(previewMaskRight, "layoutWidth", new int[] { previewMaskRight.getWidth(),
				newWidthOffset });
		ObjectAnimator topAnimator = ObjectAnimator.ofInt(previewMaskTop, "layoutHeight", new int[] { previewMaskTop.getHeight(),
				newHeightOffset });
		ObjectAnimator bottomAnimator = ObjectAnimator.ofInt(previewMaskBottom, "layoutHeight", new int[] { previewMaskBottom.getHeight(),
				newHeightOffset });
		playAnimatorSet = new AnimatorSet();
		playAnimatorSet.playTogether(new Animator[] { leftAnimator, rightAnimator, topAnimator, bottomAnimator });
		playAnimatorSet.start();
	}

	private void resetPreviewSize() {
		animatePreviewSize(0, 0);
	}

	/**
	 * isPanelAnimating blocks re-entry until the running slide finishes. The vignette and
	 * tilt-shift toggles are refreshed first.
	 */
	private void hideFilterPanelAnimated(final boolean showVideoTakePanel) {
		if (isPanelAnimating)
			return;
		isPanelAnimating = true;
		updateVignetteButton(false);
		updateTiltShiftButton(false);
		// On the first call the filter bar is inflated. The preview layout slides first, then
		// hideFilterPanel moves the panel, and that panel animation clears isPanelAnimating.
		if (filterPanel == null) {
			initFilterBar();
			ObjectAnimator animator = slideInAnimator(cameraPreviewLayout);
			animator.addListener(new Animator.AnimatorListener() {
				public void onAnimationCancel(Animator animation) {
				}

				public void onAnimationEnd(Animator animation) {
					hideFilterPanel();
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationStart(Animator animation) {
				}
			});
			animator.start();
			isVideoMode = showVideoTakePanel;
		} else {
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator hideAnimator;
			ObjectAnimator showAnimator;
			// With true, the preview layout slides down by its height, then the filter panel
			// slides up by its height, and the list scroll is reset. With false, the filter panel
			// slides down, then the preview layout slides up. Each move is relative to the view's
			// current y.
			if (showVideoTakePanel) {
				hideAnimator = slideOutAnimator(filterPanel);
				showAnimator = slideInAnimator(cameraPreviewLayout);
				filterAdapter.resetScroll();
			} else {
				hideAnimator = slideOutAnimator(cameraPreviewLayout);
				showAnimator = slideInAnimator(filterPanel);
			}
			// The show animator plays before the hide animator, and the listener below clears the
			// re-entry guard when both are done.
			animatorSet.playSequentially(showAnimator, hideAnimator);
			animatorSet.start();
			animatorSet.addListener(new Animator.AnimatorListener() {
				public void onAnimationCancel(Animator animation) {
				}

				public void onAnimationEnd(Animator animation) {
					isPanelAnimating = false;
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationStart(Animator animation) {
				}
			});
			isVideoMode = showVideoTakePanel;
		}
	}

	public FilterAdapter getFilterAdapter() {
		return filterAdapter;
	}

	/**
	 * Builds the adapter from FilterUtils and decides what a tap does. The take-photo position
	 * captures. With the new filter bar, any other position selects. With the old bar, position 0
	 * opens the store and other positions select.
	 */
	private void setupFilterList() {
		filterAdapter = new FilterAdapter(activity, FilterUtils.getFilterItems(activity), 1);
		filterListView.setAdapter(filterAdapter);
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter reserves one position for taking a photo. Motion mode never captures
				// from it, because motion capture needs the press-and-hold button. In video or
				// motion mode the filter panel is closed afterwards.
				if (position == filterAdapter.getTakePhotoPosition()) {
					if (!cameraController.isMotionMode()) {
						cameraController.takePicture(false);
					}
					if (!cameraController.isVideoOrMotionMode()) {
						ProStatistics.statClickWithValue("pic_cli_photo", filterNameAt(position));
						ProStatistics.statClick("pic_f_item_photo");
					}
					if (cameraController.isVideoOrMotionMode()) {
						hideFilterPanelAnimated(false);
					}
				} else if (ShareRecorder.isNewFilterBar()) {
					ProStatistics.statClickWithValue("pic_cli_filter_pre", filterNameAt(position));
					FilterItem item = filterAdapter.getFilterItem(position);
					// A file-type filter whose file is missing opens the store for download, but
					// the position is still selected afterwards.
					if ((item.getType() == FilterItem.TYPE_FILE) && (!new File(item.getPath()).exists())) {
						StoreNavigator.openFilterStoreForDownload(activity, 1006, 1);
					}
					selectFilter(position, view, true);
				} else {
					if (position == 0) {
						StoreNavigator.openFilterStore(activity, 1006, 1);
						// Opening the store from the old bar resets the item images and clears the
						// "new" style on the filter icon.
						filterAdapter.resetImages(view);
						hasNewFilterStyle = false;
						updateFilterIcon();
						ProStatistics.statCustomWithValue("custom_cli_fstore_c", "1");
						ProStatistics.statOperation("click_fstore", "-1", 1);
						ProStatistics.statCustom("custom_click_main_fstore");
					} else {
						ProStatistics.statClickWithValue("pic_cli_filter_pre", filterNameAt(position));
						FilterItem item = filterAdapter.getFilterItem(position);
						if ((item.getType() == FilterItem.TYPE_FILE) && (!new File(item.getPath()).exists())) {
							StoreNavigator.openFilterStoreForDownload(activity, 1006, 1);
						}
						selectFilter(position, view, false);
					}
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cameraController.release();

		if (secureCamera) {
			activity.unregisterReceiver(screenOffReceiver);
		}

		if (saleVipAnimation != null && saleVipAnimation.isRunning()) {
			saleVipAnimation.stop();
		}
	}

	/**
	 * Consuming the volume keys on release stops the system from changing the volume, since
	 * onKeyDown already used them as a shutter. Releasing the focus key passes false to the
	 * controller.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "onKeyUp: " + keyCode);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return true;
		case KeyEvent.KEYCODE_FOCUS:
			cameraController.onFocusKey(false);
			return true;
		}
		return false;
	}

	/**
	 * A back press closes one layer at a time, in this order: first-run tip, tilt-shift hint,
	 * picture-in-picture panel, settings panel, collage panel, filter bar, sticker bar, rate
	 * dialog, guide, advanced settings, controller popup, and finally collage mode. Returning
	 * false lets the activity handle back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "onKeyDown: " + keyCode);
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (firstRunTip != null && firstRunTip.getVisibility() == View.VISIBLE) {
				firstRunTip.setVisibility(View.GONE);
				// Dismissing the first-run tip can chain into the left picture-in-picture panel,
				// once, while the pref allows it.
				if (ShareRecorder.shouldShowPipTip()) {
					ShareRecorder.setShowPipTip(false);
					showPipPanelLeft();
				}
				return true;
			}
			if (tiltShiftHintView != null && tiltShiftHintView.getVisibility() == View.VISIBLE) {
				// The tilt-shift listener is reused with a null event, so back advances the hint
				// exactly as a tap would.
				tiltShiftTouchListener.onTouch(null, null);
				return true;
			}
			if (pipPanel != null && pipPanel.getVisibility() == View.VISIBLE) {
				pipPanel.setVisibility(View.GONE);
				return true;
			}
			if (isSettingsPanelShown()) {
				hideSettingsPanel();
				return true;
			}
			if (isCollagePanelShown()) {
				hideCollagePanel();
				return true;
			}
			if (isVideoMode) {
				hideFilterPanelAnimated(false);
				return true;
			}
			if (isStickerMode) {
				setStickerPanelVisible(false);
				return true;
			}

			if (!RateDialogHelper.hasRated() && RateDialogHelper.shouldShow(activity)) {
				RateDialogHelper.show(activity);
				return true;
			}

			if (guideHelper.onBackPressed()) {
				return true;
			}

			if (advanceSettingView.isVisible()) {
				hideAdvanceSetting();
				return true;
			}

			if (cameraController.isPopupShown()) {
				cameraController.hidePopup();
				return true;
			}

			if (cameraController.getCollageController().isCollageMode()) {
				// Collage type 0 leaves collage mode, and back is consumed instead of leaving the
				// screen.
				cameraController.setCollageType(0);
				return true;
			}

			// With this extra set, the home screen is opened before back continues to the
			// activity.
			if (activity.getIntent().getBooleanExtra("extra_is_wecloud_enter", false)) {
				EntryHelper.backToHome(activity);
			}

			return false;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_CAMERA:
			// Volume and camera keys act as the shutter, except in motion mode, where capture
			// needs the press-and-hold motion button. The statistic is counted for photo mode
			// only.
			if (!cameraController.isMotionMode()) {
				cameraController.takePicture(false);
			}
			if (!cameraController.isVideoOrMotionMode()) {
				ProStatistics.statClickWithValue("pic_volume_photo", getCurrentFilterName());
			}
			return true;
		case KeyEvent.KEYCODE_FOCUS:
			// Repeated focus-key events are ignored, so focusing starts once per press.
			if (event.getRepeatCount() == 0) {
				cameraController.onFocusKey(true);
			}
			return true;
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_ZOOM_IN:
			cameraController.zoomIn();
			return true;
		case KeyEvent.KEYCODE_ZOOM_OUT:
			cameraController.zoomOut();
			return true;
		}
		return false;
	}

	public Location getLocation() {
		return locationProvider.getLocation();
	}

	/**
	 * Rereads FilterUtils.isNewStyle() and redraws the filter icon only when the value changed.
	 */
	private void getCollageMode() {
		boolean mode = FilterUtils.isNewStyle();
		if (mode != hasNewFilterStyle) {
			hasNewFilterStyle = mode;
			updateFilterIcon();
		}
	}

	/**
	 * Watermark views show when the watermark pref is on or the watermark is unlocked. The middle
	 * and right watermarks are null until the video and motion top bars are inflated, so those
	 * stay untouched until then.
	 */
	private void updateWatermarkVisibility() {
		if ((!EditPrefs.isWatermarkEnabled()) && (!ShareRecorder.isWatermarkUnlocked())) {
			if (watermarkLeft != null) {
				watermarkLeft.setVisibility(View.GONE);
			}
			if (watermarkMiddle != null) {
				watermarkMiddle.setVisibility(View.GONE);
			}
			if (watermarkRight != null) {
				watermarkRight.setVisibility(View.GONE);
			}
		} else {
			if (watermarkLeft != null) {
				watermarkLeft.setVisibility(View.VISIBLE);
			}
			if (watermarkMiddle != null) {
				watermarkMiddle.setVisibility(View.VISIBLE);
			}
			if (watermarkRight != null) {
				watermarkRight.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStart() {
		// Share, edit and motion launches can preset a filter name. Motion launches are included
		// only when video filters are supported.
		super.onStart();
		Intent intent = activity.getIntent();
		if (isCaptureAndShareIntent() || isCaptureAndEditIntent() || ((isMotionShareIntent() || isMotionCaptureIntent()) && FeatureUtils.isVideoFilterSupported())) {
			String filterName = intent.getStringExtra("com.jb.zcamera.extra.FILTER_NAME");
			if (filterName != null) {
				currentFilterName = filterName;
			}
		}
		if (currentFilterName != null) {
			// The filter bar is inflated before refreshFilterList, which does nothing while the
			// adapter is still null.
			initFilterBar();
		}
		// The tab set is checked before the controller starts, so any reselection happens first.
		verifyTabs();
		cameraController.onStart();

		getCollageMode();
		refreshFilterList();
		EncryptGallery.getInstance().refresh();
		updateWatermarkVisibility();
		PushHelper.notifyEvent(activity, "1");
	}

	@Override
	public void onStop() {
		super.onStop();
		cameraController.onStop();
		uiHandler.removeMessages(13);
	}

	public void onProductStateChanged(int code, String msg) {
		updateWatermarkVisibility();
	}

	@Override
	public void onResume() {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "onResume");
		}
		super.onResume();
		sensorTracker.registerAccelerometer(accelerometerListener);
		sensorTracker.registerGyroscope(gyroListener);
		orientationListener.enable();

		locationProvider.start();

		// layoutUi rotates the controls for the stored orientation before the fragment becomes
		// visible. The gallery thumbnail is reloaded without animation.
		layoutUi();
		updateGalleryIcon(false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_update_gallary_icon");
		filter.addAction("action_activity_result");
		// From Android 13 on, the receiver is registered with RECEIVER_NOT_EXPORTED, so only
		// broadcasts sent inside this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(actionReceiver, filter);
		}

		cameraController.onResume();
		isResumedFlag = true;

		uiHandler.removeMessages(13);
		uiHandler.sendEmptyMessageDelayed(13, 0);
	}

	/**
	 * Returns early when already paused, so the controller pause and guide display happen once per
	 * pause. The guide shows only for normal launches, not external capture intents.
	 */
	@Override
	public void onPauseFragment() {
		if (isFragmentPaused()) {
			return;
		}

		super.onPauseFragment();

		if (cameraController != null) {
			cameraController.onFragmentPause();
		}

		if (getView() != null && !isExternalCapture()) {
			guideHelper.showGuide();
		}
	}

	/**
	 * Only acts after onPauseFragment. The cover is made opaque at once, before the controller
	 * resumes, so the reopening preview stays hidden until hideCover fades it out.
	 */
	@Override
	public void onResumeFragment() {
		if (isFragmentPaused()) {
			super.onResumeFragment();

			if (cameraController != null) {
				showCover();
				cameraController.onFragmentResume();
			}
		}
	}

	@Override
	public void onPause() {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "onPause");
		}
		super.onPause();
		sensorTracker.unregisterAccelerometer(accelerometerListener);
		sensorTracker.unregisterGyroscope(gyroListener);
		orientationListener.disable();
		locationProvider.stop();
		cameraController.onPause();
		activity.unregisterReceiver(actionReceiver);
	}

	/**
	 * Worked example: orientation 90 with display rotation 0 gives relative 90 and ui_rotation
	 * (360 - 90) % 360 = 270.
	 */
	public void layoutUi() {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "layoutUI");
		}
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		int relative_orientation = (orientation + degrees) % 360;
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "    mCurrentOrientation = " + orientation);
			DebugLog.debug("CameraFragment", "    degrees = " + degrees);
			DebugLog.debug("CameraFragment", "    relative_orientation = " + relative_orientation);
		}

		int ui_rotation = (360 - relative_orientation) % 360;
		cameraController.setUiRotation(ui_rotation);

		float currentRotation = shutterButton.getRotation();
		// Taking the shorter way round: if the shutter is at 0 and the target is 270, the
		// difference 270 is over 180, so the target becomes -90. Every view then rotates from the
		// shutter's current rotation.
		if (ui_rotation - currentRotation > 180) {
			ui_rotation -= 360;
		}

		ViewRotationUtils.rotate(shutterButton, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(homeButton, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(gridToggle, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(touchToggle, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(hdrToggle, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(settingsButton, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(countdownText, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(switchCameraButton, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(bottomBar, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(flashToggle, currentRotation, ui_rotation);
		// Controls in the video and motion top bars exist only after those bars are inflated. Bars
		// inflated later are not rotated until the next layoutUi call.
		if (topSwitchCameraButton != null) {
			ViewRotationUtils.rotate(topSwitchIcon, currentRotation, ui_rotation);
			ViewRotationUtils.rotate(topSwitchCameraButton, currentRotation, ui_rotation);
			ViewRotationUtils.rotate(topFlashToggle, currentRotation, ui_rotation);
			ViewRotationUtils.rotate(topSettingIcon, currentRotation, ui_rotation);
		}
		if (motionSwitchCameraButton != null) {
			ViewRotationUtils.rotate(motionSwitchIcon, currentRotation, ui_rotation);
			ViewRotationUtils.rotate(motionSwitchCameraButton, currentRotation, ui_rotation);
			ViewRotationUtils.rotate(motionFlashToggle, currentRotation, ui_rotation);
			ViewRotationUtils.rotate(motionSettingIcon, currentRotation, ui_rotation);
		}
		ViewRotationUtils.rotate(delayToggle, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(filterIcon, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(randomFilterButton, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(pauseButton, currentRotation, ui_rotation);
		// The alternate shutter is rotated here only when video snapshots are disabled.
		if (FeatureUtils.isVideoSnapshotDisabled()) {
			ViewRotationUtils.rotate(shutterButtonAlt, currentRotation, ui_rotation);
		}
		ViewRotationUtils.rotate(beautyToggle, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(vignetteToggle, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(tiltShiftToggle, currentRotation, ui_rotation);
		ViewRotationUtils.rotate(collageView, currentRotation, ui_rotation);
		cameraController.getCollageController().rotate(currentRotation, ui_rotation);

		if (delayToggleCollage != null) {
			ViewRotationUtils.rotate(delayToggleCollage, currentRotation, ui_rotation);
		}
		if (collageSwitchToggle != null) {
			ViewRotationUtils.rotate(collageSwitchToggle, currentRotation, ui_rotation);
		}
	}

	/**
	 * Raw sensor angles are smoothed: the stored orientation changes only when the raw angle is
	 * more than 60 degrees from it, measured the short way round 0/360. Example with stored 0: raw
	 * 50 gives 50, no change; raw 350 gives 10, no change; raw 70 snaps to (70 + 45) / 90 * 90 =
	 * 90.
	 */
	private void handleOrientation(int value) {
		if (value != OrientationEventListener.ORIENTATION_UNKNOWN) {
			int diff = Math.abs(value - orientation);
			if (diff > 180) {
				diff = 360 - diff;
			}
			if (diff > 60) {
				value = ((value + 45) / 90 * 90) % 360;
				if (value != orientation) {
					orientation = value;
					if (DebugLog.isEnabled()) {
						DebugLog.debug("CameraFragment", "mCurrentOrientation is now: " + orientation);
					}

					layoutUi();

					updateCollageView();
				}
			}

			// The controller gets the snapped value when the 60-degree threshold was passed, and
			// the raw angle otherwise.
			cameraController.onOrientationChanged(value);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "onConfigurationChanged()");
		}
		// The controller is notified before super processes the new configuration.
		cameraController.onConfigurationChanged();
		super.onConfigurationChanged(newConfig);
	}

	private void updateDelayToggle() {
		// The toggle state is timerIndex, which matches the delay images set in applyTheme: off, 3
		// s, 5 s, 10 s.
		delayToggle.setState(timerIndex);
	}

	/**
	 * State numbers follow the image order given to overrideImageIds: 0 off, 1 on, 2 auto, 3
	 * torch. Any unrecognised mode string shows the off state. The top flash toggle is made
	 * visible in every branch.
	 */
	private void updateFlashButtons(String flashMode) {
		if ("flash_torch".equals(flashMode)) {
			flashToggle.setState(3);

			if (topFlashToggle != null) {
				topFlashToggle.setState(3);
				topFlashToggle.setVisibility(View.VISIBLE);
			}

			if (motionFlashToggle != null) {
				motionFlashToggle.setState(3);
			}
		} else if ("flash_on".equals(flashMode)) {
			flashToggle.setState(1);

			if (topFlashToggle != null) {
				topFlashToggle.setState(1);
				topFlashToggle.setVisibility(View.VISIBLE);
			}

			if (motionFlashToggle != null) {
				motionFlashToggle.setState(1);
			}
		} else if ("flash_auto".equals(flashMode)) {
			flashToggle.setState(2);

			if (topFlashToggle != null) {
				topFlashToggle.setState(2);
				topFlashToggle.setVisibility(View.VISIBLE);
			}

			if (motionFlashToggle != null) {
				motionFlashToggle.setState(2);
			}
		} else {
			flashToggle.setState(0);

			if (topFlashToggle != null) {
				topFlashToggle.setState(0);
				topFlashToggle.setVisibility(View.VISIBLE);
			}

			if (motionFlashToggle != null) {
				motionFlashToggle.setState(0);
			}
		}
	}

	/**
	 * States 4 and 5 are the front-camera light off and on images in the same image list.
	 */
	private void updateFlashButtonsState(boolean lightOn) {
		if (lightOn) {
			flashToggle.setState(5);

			if (topFlashToggle != null) {
				topFlashToggle.setState(5);
			}

			if (motionFlashToggle != null) {
				motionFlashToggle.setState(5);
			}
		} else {
			flashToggle.setState(4);

			if (topFlashToggle != null) {
				topFlashToggle.setState(4);
			}

			if (motionFlashToggle != null) {
				motionFlashToggle.setState(4);
			}
		}
	}

	/**
	 * A brightness of 1.0 is full screen brightness. A value of -1 removes the window override so
	 * the system brightness applies again.
	 */
	private void setScreenBrightness(boolean max) {
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		if (max) {
			layoutParams.screenBrightness = 1.0F;
		} else {
			layoutParams.screenBrightness = -1.0F;
		}
		activity.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Callers may be on any thread, so the UI work runs through runOnUiThread. When show is true,
	 * message 0 displays the new mode's label.
	 */
	public void onFlashModeChanged(final String flashMode, final boolean show) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				updateFlashUi();
				if (show) {
					Message message = new Message();
					message.what = 0;
					message.obj = flashModeLabel(flashMode);
					uiHandler.sendMessage(message);
				}
			}
		});
	}

	private String flashModeLabel(String flashMode) {
		String lable;
		if ("flash_torch".equals(flashMode)) {
			lable = getString(R.string.gr);
		} else if ("flash_on".equals(flashMode)) {
			lable = getString(R.string.gq);
		} else if ("flash_auto".equals(flashMode)) {
			lable = getString(R.string.go);
		} else {
			lable = getString(R.string.gp);
		}
		return lable;
	}

	/**
	 * With the front camera, the tap flips the stored light flag, which updateFlashUi turns into
	 * screen brightness. With the back camera, the controller moves to its next flash mode.
	 */
	public void clickedFlash(View v) {
		if (cameraController.isFrontCamera()) {
			ProStatistics.statClick("pic_click_light");
			final boolean isLightOn = !CameraFeatures.isLightOn();
			CameraFeatures.setLightOn(isLightOn);
			if (isLightOn) {
				Message message = new Message();
				message.what = 0;
				message.obj = getString(R.string.g8);
				uiHandler.sendMessage(message);
			}
			updateFlashUi();
		} else {
			ProStatistics.statClick("pic_cli_lights");
			cameraController.switchFlashMode();
		}
	}

	public void clickedSquareRatio(View v) {
		// Ratio changes are ignored once a collage has captured shots, so a partly filled collage
		// keeps its ratio. Square and four-three are exclusive, and the normal ratio clears both.
		if (!cameraController.getCollageController().isCollageMode() || cameraController.getCollageController().getCapturedCount() == 0) {
			ProStatistics.statClick("pic_cli_squre");
			CameraFeatures.setSquareRatio(true);
			CameraFeatures.setFourThreeRatio(false);
			updateRatioIcons();
		}
	}

	public void clickedRectRatio(View v) {
		if (!cameraController.getCollageController().isCollageMode() || cameraController.getCollageController().getCapturedCount() == 0) {
			ProStatistics.statClick("pic_cli_rect");
			CameraFeatures.setSquareRatio(false);
			CameraFeatures.setFourThreeRatio(true);
			updateRatioIcons();
		}
	}

	public void clickedNormalRatio(View v) {
		if (!cameraController.getCollageController().isCollageMode() || cameraController.getCollageController().getCapturedCount() == 0) {
			ProStatistics.statClick("pic_cli_normal");
			CameraFeatures.setSquareRatio(false);
			CameraFeatures.setFourThreeRatio(false);
			updateRatioIcons();
		}
	}

	/**
	 * The ratio icons exist only after showCollagePanel inflates the panel, so this must not run
	 * earlier. The inverse of the picture ratio picks the main icon within a tolerance of 0.01.
	 */
	public void updateRatioIcons() {
		int iconSd = R.drawable.main_top_ratio_other;
		int iconHd = R.drawable.main_top_ratio_other_checked;
		if (cameraController.getPictureRatio() > 0) {
			double ratio = 1.0 / cameraController.getPictureRatio();
			// Worked example: a picture ratio of 1.7778 inverts to 0.5625, which matches 9/16, so
			// the 9:16 icons show and both extra options stay visible.
			if (Math.abs(ratio - (9.0f / 16.0f)) <= 0.01f) {
				iconSd = R.drawable.main_top_ratio_9_16;
				iconHd = R.drawable.main_top_ratio_9_16_checked;
				ratioIconSecond.setVisibility(View.VISIBLE);
				ratioIconThird.setVisibility(View.VISIBLE);
				ratioDivider.setVisibility(View.VISIBLE);
			} else if (Math.abs(ratio - (2.0f / 3.0f)) <= 0.01f) {
				iconSd = R.drawable.main_top_ratio_2_3;
				iconHd = R.drawable.main_top_ratio_2_3_checked;
				ratioIconSecond.setVisibility(View.VISIBLE);
				ratioIconThird.setVisibility(View.VISIBLE);
				ratioDivider.setVisibility(View.VISIBLE);
			} else if (Math.abs(ratio - 0.75) <= 0.01f) {
				iconHd = R.drawable.main_top_ratio_3_4_checked;
				ratioIconSecond.setVisibility(View.VISIBLE);
				ratioIconThird.setVisibility(View.GONE);
				ratioDivider.setVisibility(View.GONE);
				iconSd = R.drawable.main_top_ratio_3_4;
			} else if (Math.abs(ratio - 1.0) <= 0.01f) {
				iconHd = R.drawable.main_top_ratio_1_1_checked;
				ratioIconSecond.setVisibility(View.GONE);
				ratioIconThird.setVisibility(View.VISIBLE);
				ratioDivider.setVisibility(View.GONE);
				iconSd = R.drawable.main_top_ratio_1_1;
			} else {
				iconSd = R.drawable.main_top_ratio_other;
				iconHd = R.drawable.main_top_ratio_other_checked;
				ratioIconSecond.setVisibility(View.VISIBLE);
				ratioIconThird.setVisibility(View.VISIBLE);
				ratioDivider.setVisibility(View.VISIBLE);
			}
		}

		// The checked image goes to the square option, the four-three option or the main icon,
		// depending on which ratio flag is set and whether that option is visible.
		if ((ratioIconSecond.getVisibility() == View.VISIBLE) && CameraFeatures.isSquareRatio()) {
			ratioIcon.setImageDrawable(getThemeDrawable(iconSd));
			ratioIconSecond.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_1_1_checked));
			ratioIconThird.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_3_4));
		} else if ((ratioIconThird.getVisibility() == View.VISIBLE) && CameraFeatures.isFourThreeRatio()) {
			ratioIcon.setImageDrawable(getThemeDrawable(iconSd));
			ratioIconSecond.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_1_1));
			ratioIconThird.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_3_4_checked));
		} else {
			ratioIcon.setImageDrawable(getThemeDrawable(iconHd));
			ratioIconSecond.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_1_1));
			ratioIconThird.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_3_4));
		}

		// The controller is told about the ratio change after the icons are updated.
		cameraController.onPictureRatioChanged();
	}

	/**
	 * Runs on the UI thread. The toggle shows 1 only when HDR is on and supported, and a message
	 * is sent only in that case when show is true.
	 */
	public void updateHdrButton(final boolean show) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (cameraController.isHdrOn() && cameraController.isHdrSupported()) {
					if (cameraController.isHdrOn()) {
						hdrToggle.setState(1);
						if (show) {
							Message message = new Message();
							message.what = 0;
							message.obj = getString(R.string.i_);
							uiHandler.sendMessage(message);
						}
					} else {
						hdrToggle.setState(0);
					}
				} else {
					hdrToggle.setState(0);
				}
			}
		});
	}

	public void clickedHdr(View v) {
		// HDR is ignored in video and motion modes. Turning it on is refused, with a toast, while
		// the front camera, vignette, tilt-shift or a filter is active. Turning it off is never
		// refused.
		if (cameraController.isVideoOrMotionMode()) {
			return;
		}

		if (!cameraController.isHdrSettingOn()) {
			if (cameraController.isFrontCamera()) {
				Toast.makeText(activity, R.string.i8, Toast.LENGTH_SHORT).show();
				return;
			}
			if (cameraController.isVignetteOn()) {
				Toast.makeText(activity, R.string.i9, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (cameraController.isTiltShiftLinear() || cameraController.isTiltShiftRadial()) {
				Toast.makeText(activity, R.string.i6, Toast.LENGTH_SHORT).show();
				return;
			} else if (cameraController.isFilterOn()) {
				Toast.makeText(activity, R.string.i7, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		ProStatistics.statClick("pic_cli_hdr");
		cameraController.setHdr(!CameraFeatures.isHdrOn());
		updateHdrButton(true);
	}

	public void clickedTimer(View v) {
		ProStatistics.statClick("pic_cli_timer");
		// Example: from index 3 the next index is (3 + 1) % 4 = 0, which saves "0" and shows "0s".
		timerIndex = (timerIndex + 1) % timerDelays.length;
		CameraFeatures.setTimerDelay(timerDelays[timerIndex]);

		Message message = Message.obtain();
		message.what = 0;
		message.obj = timerDelays[timerIndex] + "s";
		uiHandler.sendMessage(message);

		updateDelayToggle();
	}

	/**
	 * The camera switch waits for the cover fade-in, so the preview is hidden while the camera
	 * reopens.
	 */
	public void clickedSwitchCamera(View v) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "clickedSwitchCamera");
		}
		showCoverAndRun(new Runnable() {
			public void run() {
				ProStatistics.statClick("pic_cli_front");
				cameraController.switchCamera();
			}
		});
	}

	/**
	 * The state is always refreshed, but the grid message is sent only when showMessage is true.
	 */
	public void updateGridButton(final boolean showMessage) {
		if (cameraController.isGridOn()) {
			gridToggle.setState(1);
			Message message = new Message();
			message.what = 0;
			message.obj = getString(R.string.ho);
			if (showMessage) {
				uiHandler.sendMessage(message);
			}
		} else {
			gridToggle.setState(0);
		}
	}

	public void clickedGrid(View v) {
		if (cameraController.isGridOn()) {
			cameraController.setGridOn(false);
		} else {
			cameraController.setGridOn(true);
		}
		updateGridButton(true);
	}

	public void updateTouchButton() {
		if (CameraFeatures.isTouchShutterOn()) {
			touchToggle.setState(1);
		} else {
			touchToggle.setState(0);
		}
	}

	/**
	 * A message appears only when touch shutter is turned on.
	 */
	public void clickedTouch(View v) {
		if (CameraFeatures.isTouchShutterOn()) {
			CameraFeatures.setTouchShutterOn(false);
		} else {
			CameraFeatures.setTouchShutterOn(true);
			Message message = new Message();
			message.what = 0;
			message.obj = getString(R.string.r6);
			uiHandler.sendMessage(message);
		}

		updateTouchButton();
	}

	/**
	 * Runs on the UI thread. The front camera uses the light flag for both the button and screen
	 * brightness. The back camera shows the flash mode, hides the top flash toggle while recording
	 * or paused, and drops any brightness override.
	 */
	public void updateFlashUi() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (cameraController.isFrontCamera()) {
					updateFlashButtonsState(CameraFeatures.isLightOn());
					setScreenBrightness(CameraFeatures.isLightOn());
				} else {
					updateFlashButtons(cameraController.getFlashMode());
					if ((cameraController.isVideoRecording() || cameraController.isVideoPaused()) && topFlashToggle != null) {
						topFlashToggle.setVisibility(View.GONE);
					}
					setScreenBrightness(false);
				}
			}
		});
	}

	/**
	 * The expand button first closes the collage panel, then the settings panel; only when both
	 * are closed does it open the settings panel.
	 */
	private void onSwitchPanelClick(View v) {
		ProStatistics.statClick("pic_cli_switch");
		if (isCollagePanelShown()) {
			hideCollagePanel();
		} else if (isSettingsPanelShown()) {
			hideSettingsPanel();
		} else {
			showSettingsPanel();
		}
	}

	/**
	 * The activity is started through runOnUiThread, so callers on any thread can use this.
	 */
	public void openSettings() {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "openSettings");
		}
		ProStatistics.statClick("pic_cli_ca_setting");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Intent i = new Intent(activity, CameraSettingActivity.class);
				startActivity(i);
			}
		});
	}

	public void openPip() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Intent i = new Intent(activity, PipRealTimeCameraActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Must run after secureCamera is set and after the view exists. The same systemUiVisibility
	 * value is applied to the window attributes and to the root view.
	 */
	private void setupWindowFlags() {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "setWindowFlagsForCamera");
		}

		// Set portrait orientation
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Keep screen on
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Hide the system UI
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.systemUiVisibility = 1029;

		if (secureCamera) {
			// Overlay lockscreen and show camera when secure camera
			params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			activity.registerReceiver(screenOffReceiver, filter);
		}

		activity.getWindow().setAttributes(params);

		getView().setSystemUiVisibility(1029);
	}

	/**
	 * Runs on the UI thread. Clearing the bitmap before setting the resource drops any thumbnail
	 * on the left view.
	 */
	public void updateGalleryIconToBlank() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (DebugLog.isEnabled()) {
					DebugLog.debug("CameraFragment", "updateGalleryIconToBlank");
				}
				galleryThumbLeft.setImageBitmap(null);
				galleryThumbLeft.setImageResource(R.drawable.gallery);
				galleryThumbRight.setImageResource(R.drawable.gallery);
			}
		});
	}

	/**
	 * A null bitmap is ignored. The thumbnail is sized to the left view's current width and height
	 * and then shown with animation.
	 */
	public void setGalleryThumbnail(Bitmap bitmap, int dregree) {
		if (bitmap != null) {
			hasGalleryPhoto = true;
			bitmap = ImageUtils.createThumbnail(bitmap, dregree, galleryThumbLeft.getWidth(),
					galleryThumbLeft.getHeight(), true);
			updateGalleryIconToBitmap(bitmap, true);
		}
	}

	/**
	 * Runs on the UI thread. With animation, the left thumbnail slides in over 500 ms, and the
	 * right one keeps its previous image until the slide ends. Without animation, both change at
	 * once.
	 */
	public void updateGalleryIconToBitmap(final Bitmap bitmap, final boolean animate) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (DebugLog.isEnabled()) {
					DebugLog.debug("CameraFragment", "updateGalleryIconToBitmap");
				}

				if (animate) {
					Animation inAnimationLeft = new TranslateAnimation(0, 0, -galleryThumbLeft.getWidth(), 0);
					inAnimationLeft.setDuration(500);
					inAnimationLeft.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							galleryThumbRight.setImageBitmap(bitmap);
						}
					});
					galleryThumbLeft.setImageBitmap(bitmap);
					galleryThumbLeft.startAnimation(inAnimationLeft);
				} else {
					galleryThumbLeft.setImageBitmap(bitmap);
					galleryThumbRight.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * The newest media lookup and thumbnail decoding run on a new thread for each call. The result
	 * reaches the views through the two helpers that use runOnUiThread.
	 */
	public void updateGalleryIcon(final boolean animate) {
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				if (DebugLog.isEnabled()) {
					DebugLog.debug("CameraFragment", "updateGalleryIcon");
				}
				long time = System.currentTimeMillis();
				BitmapBean bean = ImageUtils.getNewestMedia(activity, CameraFeatures.getSavePath());

				if (bean != null) {
					hasGalleryPhoto = true;
					// Image thumbnails are rotated by the media's stored degree, while video
					// thumbnails are used as returned. A missing media entry or a null thumbnail
					// leaves the button blank.
					if (MediaTypes.isImage(bean.mType)) {
						bitmap = ImageUtils.rotateBitmap(MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), bean.mId,
								MediaStore.Images.Thumbnails.MINI_KIND, null), bean.mDegree);
					} else {
						bitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), bean.mId,
								MediaStore.Video.Thumbnails.MINI_KIND, null);
					}
				} else {
					hasGalleryPhoto = false;
				}
				if (bitmap != null) {
					if (DebugLog.isEnabled()) {
						DebugLog.debug("CameraFragment", "set gallery button to thumbnail");
					}
					updateGalleryIconToBitmap(bitmap, animate);
				} else {
					if (DebugLog.isEnabled()) {
						DebugLog.debug("CameraFragment", "set gallery button to blank");
					}
					updateGalleryIconToBlank();
				}
				if (DebugLog.isEnabled()) {
					DebugLog.debug("CameraFragment", "time to update gallery icon: " + (System.currentTimeMillis() - time));
				}
			}
		}).start();
	}

	/**
	 * External capture launches cannot open the gallery and get a toast instead. Otherwise the
	 * viewer activity is started by explicit component name with a custom transition.
	 */
	public void clickedGallery(View v) {
		if (isExternalCapture()) {
			Toast.makeText(activity, R.string.v2, Toast.LENGTH_SHORT).show();
			return;
		}

		ComponentName cn = new ComponentName("com.seals.camera360.selfie.beauty", "com.jb.zcamera.image.PictureViewActivity");
		Intent intent = new Intent();
		intent.setComponent(cn);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.gallery_enter,
				R.anim.camera_exit);

		ProStatistics.statClick("pic_cli_lib");
	}

	public void suspendImageCache() {
		ImageCacheManager.getInstance().suspend();
	}

	public void resumeImageCache() {
		ImageCacheManager.getInstance().resume();
	}

	/**
	 * The controller's state is saved into the bundle that onActivityCreated later passes to the
	 * CameraController constructor.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DebugLog.isEnabled()) {
			DebugLog.debug("CameraFragment", "onSaveInstanceState");
		}

		super.onSaveInstanceState(outState);

		if (cameraController != null) {
			cameraController.saveInstanceState(outState);
		}
	}

	public Handler getUiHandler() {
		return uiHandler;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add("menu");
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The menu key toggles the settings panel only while tab position 1 is selected. It returns
	 * false in every case.
	 */
	public boolean onMenuKey(int keyCode, Menu menu) {
		if (isVideoTabSelected()) {
			onSwitchPanelClick(null);
		}
		return false;
	}

	/**
	 * Mode 1 shows the photo shutter, mode 0 the video button and mode 2 the motion button. The
	 * previous mode decides which top bar slides out. The video and motion bars are inflated on
	 * first use. updateFlashUi runs at the end so a newly inflated top flash toggle gets the
	 * current state.
	 */
	public void switchCaptureMode(int currentCaptureMode, int newCaptureMode) {
		if (newCaptureMode == 1) {
			filterIcon.setVisibility(View.VISIBLE);
			randomFilterButton.setVisibility(View.VISIBLE);
			shutterButton.setVisibility(View.VISIBLE);
			shutterBackground.setVisibility(View.VISIBLE);
			videoButton.setVisibility(View.GONE);
			dynamicButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.GONE);
			pauseBackground.setVisibility(View.GONE);
			shutterButtonAlt.setVisibility(View.GONE);
			shutterBackgroundAlt.setVisibility(View.GONE);

			bottomBar.setVisibility(View.VISIBLE);

			setEmojiViewVisible(true);

			if (stickerButtonIcon != null) {
				stickerButtonIcon.setVisibility(View.VISIBLE);
			}
			// animateSlide's first argument slides up out of view and the second slides down into
			// place.
			if (currentCaptureMode == 0) {
				animateSlide(videoTopBar, topPanel);
			} else if (currentCaptureMode == 2) {
				animateSlide(motionTopBar, topPanel);
			}

			hideMotionHint();
		} else if (newCaptureMode == 0) {
			// Without video filter support, the filter is reset and the filter controls are hidden
			// in video mode.
			if (!FeatureUtils.isVideoFilterSupported()) {
				resetFilter();
				filterIcon.setVisibility(View.GONE);
				randomFilterButton.setVisibility(View.GONE);
			}
			shutterButton.setVisibility(View.GONE);
			shutterBackground.setVisibility(View.GONE);
			videoButton.setVisibility(View.VISIBLE);
			dynamicButton.setVisibility(View.GONE);

			setEmojiViewVisible(false);

			if (stickerButtonIcon != null) {
				stickerButtonIcon.setVisibility(View.GONE);
			}

			// A freshly inflated bar has no height until its first layout, so the slide is
			// deferred to the first global layout. The listener then removes itself so the slide
			// runs once.
			if (videoTopBar == null) {
				videoTopBarStub.inflate();
				videoTopBar = getView().findViewById(R.id.vn);
				recordTimeIcon = (ImageView) getView().findViewById(R.id.vr);
				recordTimeText = (TextView) getView().findViewById(R.id.vs);
				topSwitchIcon = (ImageView) getView().findViewById(R.id.vo);
				watermarkMiddle = (ImageView) getView().findViewById(R.id.vp);
				// Only the enabled pref is checked here. updateWatermarkVisibility also honours
				// the unlocked state on later calls.
				if (EditPrefs.isWatermarkEnabled()) {
					watermarkMiddle.setVisibility(View.VISIBLE);
				}
				topFlashToggle = (MultiToggleImageButton) getView().findViewById(R.id.vq);
				topSwitchCameraButton = (ImageView) getView().findViewById(R.id.vt);
				topSettingIcon = (ImageView) getView().findViewById(R.id.vu);

				final int previousMode = currentCaptureMode;
				ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						videoTopBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						animateSlide(previousMode == 1 ? topPanel : motionTopBar,
								videoTopBar);
					}
				};
				videoTopBar.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

				// The new bar is themed right away, because applyTheme skipped it while it was
				// null.
				applyVideoTopBarTheme();
			} else {
				animateSlide(currentCaptureMode == 1 ? topPanel : motionTopBar,
						videoTopBar);
			}
			hideMotionHint();
		} else if (newCaptureMode == 2) {
			// Motion mode has the same rule: without video filter support, the filter is reset and
			// its controls hidden.
			if (!FeatureUtils.isVideoFilterSupported()) {
				resetFilter();
				filterIcon.setVisibility(View.GONE);
				randomFilterButton.setVisibility(View.GONE);
			}
			shutterButton.setVisibility(View.GONE);
			shutterBackground.setVisibility(View.GONE);
			videoButton.setVisibility(View.GONE);
			dynamicButton.setVisibility(View.VISIBLE);

			setEmojiViewVisible(false);

			if (stickerButtonIcon != null) {
				stickerButtonIcon.setVisibility(View.GONE);
			}

			if (motionTopBar == null) {
				motionTopBarStub.inflate();
				motionTopBar = getView().findViewById(R.id.v1);
				motionBar = getView().findViewById(R.id.v3);
				motionProgressBar = (ProgressBar) getView().findViewById(R.id.v2);
				// The progress bar starts blue. The motion button's touch listener switches it to
				// red while the finger is outside.
				setMotionProgressDrawable(R.drawable.motion_progress_blue_drawable);
				motionSwitchIcon = (ImageView) getView().findViewById(R.id.v4);
				watermarkRight = (ImageView) getView().findViewById(R.id.v5);
				if (EditPrefs.isWatermarkEnabled()) {
					watermarkRight.setVisibility(View.VISIBLE);
				}
				motionFlashToggle = (MultiToggleImageButton) getView().findViewById(R.id.v6);
				motionSwitchCameraButton = (ImageView) getView().findViewById(R.id.v7);
				motionSettingIcon = (ImageView) getView().findViewById(R.id.v8);

				final int previousMode = currentCaptureMode;
				ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						motionTopBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						animateSlide(previousMode == 1 ? topPanel : videoTopBar,
								motionTopBar);
					}
				};
				motionTopBar.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

				applyMotionTopBarTheme();
			} else {
				animateSlide(currentCaptureMode == 1 ? topPanel : videoTopBar,
						motionTopBar);
			}
		}
		updateFlashUi();
	}

	/**
	 * Needs the video top bar to be inflated. The flash images are in the same order as the main
	 * flash toggle, so the state numbers from updateFlashButtons match.
	 */
	public void applyVideoTopBarTheme() {
		videoTopBar.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
		recordTimeIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_record_time_icon));
		recordTimeText.setTextColor(getThemeColor(R.color.main_top_text_color, R.color.default_color));
		topSwitchIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_homepage_icon));
		topSwitchIcon.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		topFlashToggle.overrideImageIds(new int[] { R.drawable.main_top_flash_off, R.drawable.main_top_flash_on, R.drawable.main_top_flash_auto,
				R.drawable.main_top_flash_torch, R.drawable.main_top_light_off, R.drawable.main_top_light_on });
		topFlashToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		topSwitchCameraButton.setImageDrawable(getThemeDrawable(R.drawable.camera_swtich_camera));
		topSwitchCameraButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		topSettingIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_setting));
		topSettingIcon.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
	}

	public void applyMotionTopBarTheme() {
		motionBar.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
		motionSwitchIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_homepage_icon));
		motionSwitchIcon.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		motionFlashToggle.overrideImageIds(new int[] { R.drawable.main_top_flash_off, R.drawable.main_top_flash_on, R.drawable.main_top_flash_auto,
				R.drawable.main_top_flash_torch, R.drawable.main_top_light_off, R.drawable.main_top_light_on });
		motionFlashToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		motionSwitchCameraButton.setImageDrawable(getThemeDrawable(R.drawable.camera_swtich_camera));
		motionSwitchCameraButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		motionSettingIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_setting));
		motionSettingIcon.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
	}

	public boolean isShutterPressed() {
		return shutterButton.isPressed();
	}

	/**
	 * Example: 3,725,000 ms is 3,725 s, giving 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5
	 * seconds, shown as "01:02:05". Nothing happens before the video bar is inflated.
	 */
	public void updateRecordTime(final long millis) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (recordTimeText != null) {
					long hours = millis / 1000 / 60 / 60;
					long minutes = (millis / 1000 / 60) % 60;
					long seconds = (millis / 1000) % 60;
					String result = String.format("%02d:%02d:%02d", hours, minutes, seconds);
					recordTimeText.setText(result);
				}
			}
		});
	}

	/**
	 * Runs on the UI thread and does nothing until the motion top bar is inflated.
	 */
	public void updateMotionProgress(final int progress) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (motionProgressBar != null) {
					motionProgressBar.setProgress(progress);
				}
			}
		});
	}

	/**
	 * Zero hides the countdown text, and any other value is shown as plain text.
	 */
	public void updateCountdown(final int remainingTime) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (remainingTime == 0) {
					countdownText.setVisibility(View.GONE);
				} else {
					if (countdownText.getVisibility() != View.VISIBLE) {
						countdownText.setVisibility(View.VISIBLE);
					}
					countdownText.setText("" + remainingTime);
				}
			}
		});
	}

	/**
	 * Does nothing when the position is unchanged or the filter bar is not inflated yet. The
	 * adapter position maps to the controller index. New bar: 0 gives -1, otherwise position - 1.
	 * Old bar: 1 gives -1, otherwise position - 2. Example with the old bar: position 5 gives
	 * controller index 3.
	 */
	public void setFilterIndex(int filterIndex) {
		if (currentFilterIndex != filterIndex && filterAdapter != null) {
			filterAdapter.setSelectedPosition(filterIndex);

			currentFilterIndex = filterIndex;
			// The name is read after currentFilterIndex changes, so it belongs to the new
			// position.
			currentFilterName = getCurrentFilterName();
			if (ShareRecorder.isNewFilterBar()) {
				if (filterIndex == 0) {
					cameraController.setFilterIndex(-1);
				} else {
					cameraController.setFilterIndex(filterIndex - 1);
				}
			} else {
				if (filterIndex == 1) {
					cameraController.setFilterIndex(-1);
				} else {
					cameraController.setFilterIndex(filterIndex - 2);
				}
			}
			updateFilterIcon();

			filterListView.setSelection(currentFilterIndex);
			filterAdapter.notifyDataSetChanged();

			Message message = Message.obtain();
			message.what = 0;
			message.obj = currentFilterName;
			uiHandler.sendMessage(message);
		}
	}

	/**
	 * ptLike picks the position mapping instead of ShareRecorder. The list's click handler passes
	 * true for the new bar and false for the old. The adapter updates the tapped view through
	 * selectPosition, so no notifyDataSetChanged call is made here.
	 */
	public void selectFilter(int index, View view, boolean ptLike) {
		if (currentFilterIndex != index) {
			filterAdapter.selectPosition(index, view);

			currentFilterIndex = index;
			currentFilterName = getCurrentFilterName();
			if (ptLike) {
				if (index == 0) {
					cameraController.setFilterIndex(-1);
				} else {
					cameraController.setFilterIndex(index - 1);
				}
			} else {
				if (index == 1) {
					cameraController.setFilterIndex(-1);
				} else {
					cameraController.setFilterIndex(index - 2);
				}
			}
			updateFilterIcon();

			filterListView.setSelection(currentFilterIndex);

			Message message = Message.obtain();
			message.what = 0;
			message.obj = currentFilterName;
			uiHandler.sendMessage(message);
		}
	}

	/**
	 * Moves the adapter back to the no-filter position, sets the name to "Original" and shows the
	 * off icon. The controller's filter index is not changed here.
	 */
	public void resetFilter() {
		if (ShareRecorder.isNewFilterBar()) {
			currentFilterIndex = 0;
		} else {
			currentFilterIndex = 1;
		}
		if (filterAdapter != null) {
			filterAdapter.setSelectedPosition(currentFilterIndex);

			filterListView.setSelection(currentFilterIndex);
			filterAdapter.notifyDataSetChanged();
		}
		currentFilterName = "Original";
		if (hasNewFilterStyle) {
			filterIcon.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_new));
		} else {
			filterIcon.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_normal));
		}
	}

	/**
	 * Four drawables cover the combinations of the controller's filter state and the new or normal
	 * icon style.
	 */
	public void updateFilterIcon() {
		if (cameraController.isFilterOn()) {
			if (hasNewFilterStyle) {
				filterIcon.setImageDrawable(getThemeDrawable(R.drawable.main_filter_on_new));
			} else {
				filterIcon.setImageDrawable(getThemeDrawable(R.drawable.main_filter_on_normal));
			}
		} else {
			if (hasNewFilterStyle) {
				filterIcon.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_new));
			} else {
				filterIcon.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_normal));
			}
		}
	}

	/**
	 * Returns "Original" until the filter bar's adapter exists.
	 */
	public String getCurrentFilterName() {
		if (filterAdapter != null) {
			FilterItem item = filterAdapter.getFilterItem(currentFilterIndex);
			return item.getName();
		}
		return "Original";
	}

	public String filterNameAt(int position) {
		if (filterAdapter != null) {
			FilterItem item = filterAdapter.getFilterItem(position);
			return item.getName();
		}
		return "Original";
	}

	public void updateZoomOffset(final float maxPercent) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (zoomBarLayout != null) {
					zoomBarLayout.updateOffsetByPercent(maxPercent);
				}
			}
		});
	}

	/**
	 * The parameter shadows the isVideoMode field. Here true means the recording UI. While true,
	 * top-bar controls, the watermark, the motion bar and the bottom bar are hidden, and the
	 * motion progress shows in blue. In controller video mode, the record button shows stop, and
	 * pause and, where snapshots are allowed, the alternate shutter appear.
	 */
	public void updateRecordingUi(final boolean isVideoMode) {
		if (isVideoMode) {
			if (cameraController.isVideoMode()) {
				videoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_stop_selector));
				if (pauseButton != null) {
					pauseButton.setVisibility(View.VISIBLE);
					pauseButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause));
				}
				if (pauseBackground != null) {
					pauseBackground.setVisibility(View.VISIBLE);
				}
				if (shutterButtonAlt != null && !FeatureUtils.isVideoSnapshotDisabled()) {
					shutterButtonAlt.setVisibility(View.VISIBLE);
					if (shutterBackgroundAlt != null) {
						shutterBackgroundAlt.setVisibility(View.VISIBLE);
					}
				}
			}
			if (topFlashToggle != null) {
				topFlashToggle.setVisibility(View.GONE);
			}
			if (topSwitchCameraButton != null) {
				topSwitchCameraButton.setVisibility(View.GONE);
			}
			if (topSwitchIcon != null) {
				topSwitchIcon.setVisibility(View.GONE);
			}
			if (watermarkMiddle != null) {
				watermarkMiddle.setVisibility(View.GONE);
			}
			if (topSettingIcon != null) {
				topSettingIcon.setVisibility(View.GONE);
			}
			if (motionBar != null) {
				motionBar.setVisibility(View.GONE);
			}
			if (motionProgressBar != null) {
				motionProgressBar.setVisibility(View.VISIBLE);
				setMotionProgressDrawable(R.drawable.motion_progress_blue_drawable);
			}
			if (bottomBar != null) {
				bottomBar.setVisibility(View.GONE);
			}
			// With video filter support, the filter controls hide while recording and come back
			// afterwards.
			if (FeatureUtils.isVideoFilterSupported()) {
				filterIcon.setVisibility(View.GONE);
				randomFilterButton.setVisibility(View.GONE);
			}
		} else {
			// Ending the recording UI restores the record button and hides pause and the alternate
			// shutter. The middle watermark returns only if the watermark pref is on.
			if (cameraController.isVideoMode()) {
				videoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_selector));
				if (pauseButton != null) {
					pauseButton.setVisibility(View.GONE);
				}
				if (pauseBackground != null) {
					pauseBackground.setVisibility(View.GONE);
				}
				if (shutterButtonAlt != null) {
					shutterButtonAlt.setVisibility(View.GONE);
				}
				if (shutterBackgroundAlt != null) {
					shutterBackgroundAlt.setVisibility(View.GONE);
				}
			}

			if (topFlashToggle != null) {
				topFlashToggle.setVisibility(View.VISIBLE);
			}
			if (topSwitchCameraButton != null) {
				topSwitchCameraButton.setVisibility(View.VISIBLE);
			}
			if (topSwitchIcon != null) {
				topSwitchIcon.setVisibility(View.VISIBLE);
			}
			if (watermarkMiddle != null && EditPrefs.isWatermarkEnabled()) {
				watermarkMiddle.setVisibility(View.VISIBLE);
			}
			if (topSettingIcon != null) {
				topSettingIcon.setVisibility(View.VISIBLE);
			}
			if (motionBar != null) {
				motionBar.setVisibility(View.VISIBLE);
			}
			if (motionProgressBar != null) {
				motionProgressBar.setVisibility(View.GONE);
			}
			if (bottomBar != null) {
				bottomBar.setVisibility(View.VISIBLE);
			}
			if (FeatureUtils.isVideoFilterSupported()) {
				filterIcon.setVisibility(View.VISIBLE);
				randomFilterButton.setVisibility(View.VISIBLE);
				if (AdSwitch.isOn() && ShareRecorder.getFreeCount() <= 0) {

				}
			}

			// In motion mode, the motion button goes back to its normal image after capture.
			if (cameraController.isMotionMode()) {
				dynamicButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_dynamic_normal));
			}
		}
	}

	/**
	 * Only acts in controller video mode. True shows the pause image and false shows the start
	 * image.
	 */
	public void updatePauseButton(final boolean isPause) {
		if (cameraController.isVideoMode()) {
			if (isPause) {
				pauseButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause));
			} else {
				pauseButton.setImageDrawable(getThemeDrawable(R.drawable.main_bottom_start_normal));
			}
		}
	}

	/**
	 * expandedView slides up by its height, from y 0, over 200 ms. collapsedView then slides down
	 * from -height to 0 over 100 ms, and the two run one after the other. A view not at the
	 * expected starting y is moved straight to its end position. A view with no height yet is not
	 * animated, so callers wait for layout.
	 */
	private void animateSlide(final View expandedView, final View collapsedView) {

		if (expandedView == null || collapsedView == null) {
			return;
		}
		// A running slide is ended first, so this slide's getY checks see settled positions.
		if (panelAnimatorSet != null && panelAnimatorSet.isRunning()) {
			panelAnimatorSet.end();
			panelAnimatorSet = null;
		}
		List<Animator> animators = new ArrayList<Animator>(2);
		if (expandedView.getHeight() > 0 && expandedView.getY() == 0.0F) {
			ObjectAnimator collapseAnimator = ObjectAnimator.ofFloat(expandedView, "y",
					new float[] { expandedView.getY(), expandedView.getY() - expandedView.getHeight() });
			collapseAnimator.setDuration(200);
			animators.add(collapseAnimator);
		} else if (expandedView.getHeight() > 0) {
			expandedView.setY(-expandedView.getHeight());
		}
		if (collapsedView.getHeight() > 0 && collapsedView.getY() == -collapsedView.getHeight()) {
			ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(collapsedView, "y",
					new float[] { collapsedView.getY(), collapsedView.getY() + collapsedView.getHeight() });
			expandAnimator.setDuration(100);
			animators.add(expandAnimator);
		} else {
			collapsedView.setY(0.0F);
		}
		if (animators.size() > 0) {
			panelAnimatorSet = new AnimatorSet();
			panelAnimatorSet.playSequentially(animators);
			panelAnimatorSet.start();
		}
	}

	/**
	 * The move is relative to the current y, so each slide-out must be balanced by a slide-in to
	 * return the view to where it started.
	 */
	private ObjectAnimator slideOutAnimator(View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "y",
				new float[] { view.getY(), view.getY() - view.getHeight() });
		animator.setDuration(200);
		return animator;
	}

	/**
	 * Moves the view down by its own height over 100 ms, the reverse of slideOutAnimator.
	 */
	private ObjectAnimator slideInAnimator(View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "y",
				new float[] { view.getY(), view.getY() + view.getHeight() });
		animator.setDuration(100);
		return animator;
	}

	/**
	 * Slides the filter panel up by its height over 200 ms. The end listener clears
	 * isPanelAnimating, which releases the guard in hideFilterPanelAnimated.
	 */
	private void hideFilterPanel() {
		if (filterPanel.getY() == 0.0F) {
			// Wait for the first layout before moving the freshly inflated panel
			filterPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					filterPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					ObjectAnimator collapseAnimator = ObjectAnimator.ofFloat(
							filterPanel,
							"y",
							new float[] { filterPanel.getY(),
									filterPanel.getY() - filterPanel.getHeight() });
					collapseAnimator.setDuration(200);
					collapseAnimator.addListener(new Animator.AnimatorListener() {
						public void onAnimationCancel(Animator animation) {

						}

						public void onAnimationEnd(Animator animation) {
							isPanelAnimating = false;
						}

						public void onAnimationRepeat(Animator animation) {

						}

						public void onAnimationStart(Animator animation) {

						}
					});
					collapseAnimator.start();
				}
			});
		} else {
			ObjectAnimator collapseAnimator = ObjectAnimator.ofFloat(filterPanel, "y", new float[] { filterPanel.getY(),
					filterPanel.getY() - filterPanel.getHeight() });
			collapseAnimator.setDuration(200);
			collapseAnimator.addListener(new Animator.AnimatorListener() {
				public void onAnimationCancel(Animator animation) {

				}

				public void onAnimationEnd(Animator animation) {
					isPanelAnimating = false;
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationStart(Animator animation) {
				}
			});
			collapseAnimator.start();
		}
	}

	/**
	 * Uses the same screen-rectangle test as isTouchInside, against the filter close button.
	 * isMovingOnFilterBar calls it only while isVideoMode is true, which hideFilterPanelAnimated
	 * sets only after the filter bar exists, so the button is not null there.
	 */
	private boolean isTouchInsideFilterView(MotionEvent ev) {
		int[] sstocation = new int[2];
		filterCloseButton.getLocationOnScreen(sstocation);
		int sstoleft = sstocation[0];
		int sstotop = sstocation[1];
		float xClick = ev.getX();
		float yClick = ev.getY();
		if (xClick < sstoleft || xClick > sstoleft + filterCloseButton.getWidth()) {
			return false;
		}
		if (yClick < sstotop || yClick > sstotop + filterCloseButton.getHeight()) {
			return false;
		}
		return true;
	}

	public boolean isMovingOnFilterBar(MotionEvent ev) {
		if ((isVideoMode) && (ev.getAction() == MotionEvent.ACTION_MOVE) && (isTouchInsideFilterView(ev))) {
			return true;
		}
		return false;
	}

	/**
	 * The dialog cannot be cancelled, and OK finishes the activity. Any failure from show() is
	 * logged instead of propagated.
	 */
	public void showCameraErrorDialog() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setCancelable(false).setMessage(R.string.c4)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						});
				try {
					builder.show();
				} catch (Throwable e) {
					DebugLog.error("CameraFragment", "", e);
				}
			}
		});
	}

	public boolean isZoomBarTouched() {
		if (zoomBarLayout != null) {
			return zoomBarLayout.isTouch();
		}
		return false;
	}

	/**
	 * Reloads the items and finds the stored name again, using the first match. If the name is
	 * missing, the selection falls back to the no-filter position. Example with the new bar: the
	 * name found at position 3 gives controller index 2. A name not found gives position 0, name
	 * "Original" and index -1.
	 */
	private void refreshFilterList() {
		if (filterAdapter != null) {
			ArrayList<FilterItem> items = FilterUtils.getFilterItems(activity);
			filterAdapter.setItems(items);
			if (ShareRecorder.isNewFilterBar()) {
				currentFilterIndex = 0;
			} else {
				currentFilterIndex = 1;
			}
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getName().equals(currentFilterName)) {
					currentFilterIndex = i;
					break;
				}
			}
			if (ShareRecorder.isNewFilterBar()) {
				if (currentFilterIndex == 0) {
					currentFilterName = "Original";
					cameraController.setFilterIndex(-1);
				}
				filterAdapter.setSelectedPosition(currentFilterIndex);
				cameraController.setFilterIndex(currentFilterIndex - 1);
			} else {
				if (currentFilterIndex == 1) {
					currentFilterName = "Original";
					cameraController.setFilterIndex(-1);
				}
				filterAdapter.setSelectedPosition(currentFilterIndex);
				cameraController.setFilterIndex(currentFilterIndex - 2);
			}
			updateFilterIcon();
			filterListView.setSelection(currentFilterIndex);
			// The "new" flag is kept in step with the icon style: the tabs helper handles this for
			// the new bar, and the adapter's new style is switched off for the old bar.
			if (ShareRecorder.isNewFilterBar()) {
				if (filterTabsHelper.isNewFlagShown() != hasNewFilterStyle) {
					filterTabsHelper.updateNewFlag();
				}
			} else {
				if (filterAdapter.isNewStyleEnabled() != hasNewFilterStyle) {
					filterAdapter.disableNewStyle();
				}
			}

			filterAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1006 is the one this class passes to every StoreNavigator call. The filter
		// name returned by the store is applied through setFilterName.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			activity.setResult(resultCode, data);
			activity.finish();
		} else if (requestCode == 1006 && data != null) {
			setFilterName(data.getStringExtra("extra_name"));
		}
	}

	/**
	 * An empty name is ignored. Before the controller exists, the name is only stored, and onStart
	 * applies it. In video or motion mode without video filter support, the default tab is
	 * selected before the filter is applied.
	 */
	public void setFilterName(String filterName) {
		if (!TextUtils.isEmpty(filterName)) {
			if (cameraController != null) {
				if (cameraController.isVideoOrMotionMode() && !FeatureUtils.isVideoFilterSupported()) {
					selectDefaultTab();
				}
				currentFilterName = filterName;
				initFilterBar();
				refreshFilterList();
			} else {
				currentFilterName = filterName;
			}
		}
	}

	/**
	 * Inflates the sticker bar on first use and returns the cached view afterwards.
	 */
	private View getStickBarView() {
		if (stickBarView == null) {
			inflateStickBar();
		}
		return stickBarView;
	}

	/**
	 * The bar is linked to the emoji editor, the content view and this fragment before init()
	 * runs. The close button also clears the editor's selection bounds.
	 */
	private void inflateStickBar() {
		stickBarStub.inflate();
		stickBarView = (StickBarView) getView().findViewById(R.id.acj);
		stickBarView.setCanvasEditEmojiView(emojiEditView);
		emojiEditView.setCameraFragment(this);
		stickBarView.setContentView(rootView);
		stickBarView.setCameraFragment(this);
		stickerCloseButton = (ImageView) getView().findViewById(R.id.ack);
		stickerCloseButton.setImageDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close));
		stickerCloseButton.setBackgroundDrawable(getThemeDrawable(R.drawable.photosticker_layout_close_bg_selector));
		stickerCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setStickerPanelVisible(false);
				if (emojiEditView != null) {
					emojiEditView.clearBound();
				}
			}
		});
		stickBarView.init();
	}

	/**
	 * Runs once: the filterPanel null check makes later calls do nothing. The position is reset to
	 * the no-filter slot before inflation, and the new bar also gets a store entrance above the
	 * list.
	 */
	public void initFilterBar() {
		if (filterPanel == null) {
			filterTabsHelper = new FilterBarHelper((CustomThemeActivity) getActivity(), 1);
			if (ShareRecorder.isNewFilterBar()) {
				currentFilterIndex = 0;
			} else {
				currentFilterIndex = 1;
			}
			filterBarStub.inflate();
			filterPanel = getView().findViewById(R.id.ach);
			filterListView = (HorizontalListView) getView().findViewById(R.id.yi);
			if (ShareRecorder.isNewFilterBar()) {
				RelativeLayout fl = (RelativeLayout) filterPanel.findViewById(R.id.xv);
				filterTabsHelper.setupStoreEntrance(fl, filterListView, new View.OnClickListener() {
					public void onClick(View v) {
						StoreNavigator.openFilterStore(activity, 1006, 1);
						filterTabsHelper.dismissGuide();
						hasNewFilterStyle = false;
						updateFilterIcon();
						ProStatistics.statCustomWithValue("custom_cli_fstore_d", "1");
						ProStatistics.statOperation("click_fstore", "-1", 1);
						ProStatistics.statCustom("custom_click_main_fstore");
					}
				});
			}
			filterCloseButton = (ImageView) getView().findViewById(R.id.aci);
			filterCloseButton.setImageDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close));
			filterCloseButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close_bg_selector));
			filterCloseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideFilterPanelAnimated(false);
				}
			});
			setupFilterList();
		}
	}

	/**
	 * extraItemCount is the number of leading non-filter positions: 1 with the new bar and 2 with
	 * the old one. The random index is offset by it to get an adapter position. No filters at all
	 * shows the store dialog.
	 */
	private void pickRandomFilter() {
		initFilterBar();
		int extraItemCount;
		if (ShareRecorder.isNewFilterBar()) {
			extraItemCount = 1;
		} else {
			extraItemCount = 2;
		}
		int filterCount = filterAdapter.getCount() - extraItemCount;
		if (filterCount <= 0) {
			showFilterStoreDialog();
		} else {
			if (randomFilterPicker == null) {
				randomFilterPicker = new RandomIndexPicker();
			}
			int randomIndex = randomFilterPicker.next(filterCount);
			if (filterCount > 1) {
				// If the pick equals the current position, it is drawn once more, so a repeat
				// stays possible.
				if (randomIndex + extraItemCount == currentFilterIndex) {
					randomIndex = randomFilterPicker.next(filterCount);
				}
			}
			FilterItem filterItem = filterAdapter.getFilterItem(randomIndex + extraItemCount);
			// A downloadable filter that is not on disk opens the store instead of being applied.
			if ((filterItem.getType() == FilterItem.TYPE_FILE) && (!new File(filterItem.getPath()).exists())) {
				StoreNavigator.openFilterStoreForDownload(activity, 1006, 1);
			} else {
				setFilterIndex(extraItemCount + randomIndex);
				// Until the tip has been shown, every fifth successful pick shows the store dialog
				// once and marks the tip as shown.
				if (!ShareRecorder.isRandomFilterTipShown()) {
					randomFilterRetryCount += 1;
					if (randomFilterRetryCount >= 5) {
						randomFilterRetryCount = 0;
						showFilterStoreDialog();
						ShareRecorder.setRandomFilterTipShown(true);
					}
				}
			}
		}
	}

	/**
	 * Stops at the no-filter position, 0 with the new bar and 1 with the old one.
	 */
	private void selectPreviousFilter() {
		initFilterBar();
		if (ShareRecorder.isNewFilterBar()) {
			if (currentFilterIndex > 0) {
				setFilterIndex(currentFilterIndex - 1);
			}
		} else {
			if (currentFilterIndex > 1) {
				setFilterIndex(currentFilterIndex - 1);
			}
		}
	}

	/**
	 * Stops at the adapter's last position.
	 */
	private void selectNextFilter() {
		initFilterBar();
		int itemCount = filterAdapter.getCount();
		if (currentFilterIndex < itemCount - 1)
			setFilterIndex(currentFilterIndex + 1);
	}

	/**
	 * The positive button opens the store, clears the "new" markers and the icon style, and
	 * records statistics. The negative button only closes the dialog.
	 */
	private void showFilterStoreDialog() {
		new AlertDialog.Builder(activity).setTitle(R.string.qa).setMessage(R.string.hi)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.hh, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StoreNavigator.openFilterStore(activity, 1006, 1);
						if (ShareRecorder.isNewFilterBar()) {
							filterTabsHelper.dismissGuide();
						} else {
							filterAdapter.resetImages(null);
						}
						hasNewFilterStyle = false;
						updateFilterIcon();
						ProStatistics.statOperation("click_fstore", "-1", 3);
						ProStatistics.statCustom("custom_click_enter_filter_store");
					}
				}).show();
	}

	/**
	 * Does nothing if the vignette toggle is missing. The message appears only when turning on
	 * with show set to true.
	 */
	public void updateVignetteButton(boolean show) {
		if (vignetteToggle != null) {
			if (cameraController.isVignetteOn()) {
				vignetteToggle.setState(1);
				if (show) {
					Message message = new Message();
					message.what = 0;
					message.obj = getString(R.string.ro);
					uiHandler.sendMessage(message);
				}
			} else {
				vignetteToggle.setState(0);
			}
		}
	}

	/**
	 * Only toggles the effect in the controller. The button image is set through
	 * updateVignetteButton.
	 */
	public void clickedVignette(View v) {
		cameraController.toggleVignette();
		ProStatistics.statClick("pic_cli_vignette");
	}

	public void clickedCollage(View v) {
		if (isCollagePanelShown()) {
			hideCollagePanel();
		} else {
			ProStatistics.statClick("pic_cli_collage");
			showCollagePanel();
		}
	}

	/**
	 * Toggles between beauty mode and photo mode, each switch running behind the cover fade.
	 */
	public void clickedBeauty(View v) {
		if (cameraController.isBeautyMode()) {
			showCoverAndRun(new Runnable() {
				public void run() {
					cameraController.switchToPhotoMode();
				}
			});
		} else {
			showCoverAndRun(new Runnable() {
				public void run() {
					cameraController.switchToBeautyMode();
					ProStatistics.statClick("pic_switch_beauty");
				}
			});
		}
	}

	/**
	 * Cycles the delay 2 → 4 → 0 → 2. Any other stored value also goes to 2.
	 */
	public void clickedCollageDelay(View v) {
		if (ShareRecorder.getCollageDelay() == 2) {
			ShareRecorder.setCollageDelay(4);
		} else if (ShareRecorder.getCollageDelay() == 4) {
			ShareRecorder.setCollageDelay(0);
		} else {
			ShareRecorder.setCollageDelay(2);
		}
		updateCollageDelayButton();
		ProStatistics.statClick("pic_cli_cl_delay");
	}

	/**
	 * States follow the image list in showCollagePanel: 0 off, 1 for 2 s, 2 for 4 s. Needs the
	 * collage panel to be inflated.
	 */
	public void updateCollageDelayButton() {
		final int delay = ShareRecorder.getCollageDelay();
		if (delay == 2) {
			delayToggleCollage.setState(1);
		} else if (delay == 4) {
			delayToggleCollage.setState(2);
		} else {
			delayToggleCollage.setState(0);
		}
	}

	public void clickedCollageSwitch(View v) {
		ShareRecorder.setCollageAutoSwitch(!ShareRecorder.isCollageAutoSwitch());
		updateCollageSwitchButton();
	}

	public void updateCollageSwitchButton() {
		if (ShareRecorder.isCollageAutoSwitch()) {
			collageSwitchToggle.setState(1);
		} else {
			collageSwitchToggle.setState(0);
		}
	}

	public void updateBeautyButton() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (cameraController.isBeautyMode()) {
					beautyToggle.setState(1);
				} else {
					beautyToggle.setState(0);
				}
			}
		});
	}

	/**
	 * Collage index 0 draws no highlighted current cell. The preview masks are recalculated
	 * afterwards, since collage mode changes the target ratio.
	 */
	public void updateCollageView() {
		if (collageView != null) {
			collageView.setCollage(cameraController.getCollageController().getCollage(), cameraController.getCollageController());
			if (cameraController.getCollageController().getCollageIndex() == 0) {
				collageView.setDrawCurrent(false);
			} else {
				collageView.setDrawCurrent(true);
			}
			collageView.postInvalidate();
		}

		updatePreviewMask();
	}

	/**
	 * The settings panel is closed first, so the two panels never show together. The panel is
	 * inflated once, and a touch on its background closes it. Picking a collage sets its type and
	 * closes the panel; the statistic counts only types other than 0.
	 */
	private void showCollagePanel() {
		if (isSettingsPanelShown()) {
			hideSettingsPanel();
		}
		if (collagePanel == null) {
			collageStub.inflate();

			collagePanel = (RelativeLayout) getView().findViewById(R.id.je);
			collagePanelBackground = (RelativeLayout) collagePanel.findViewById(R.id.ac_);
			collagePanelBackground.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
			collagePanel.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideCollagePanel();
					return true;
				}
			});

			collageOptionsLayout = (LinearLayout) getView().findViewById(R.id.aca);
			cameraController.getCollageController().addCollageViews(collageOptionsLayout, new View.OnClickListener() {
				public void onClick(View v) {
					CollageView view = (CollageView) v;
					cameraController.setCollageType(view.getCollage().getType());
					if (view.getCollage().getType() != 0) {
						ProStatistics.statClick("pic_select_collage");
					}
					hideCollagePanel();
				}
			});

			delayToggleCollage = (MultiToggleImageButton) getView().findViewById(R.id.acf);
			delayToggleCollage.overrideImageIds(new int[] { R.drawable.collage_delay_off, R.drawable.collage_delay_2s,
					R.drawable.collage_delay_4s });
			delayToggleCollage.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

			collageSwitchToggle = (MultiToggleImageButton) getView().findViewById(R.id.acg);
			collageSwitchToggle.overrideImageIds(new int[] { R.drawable.collage_switch_off,
					R.drawable.collage_switch_on });
			collageSwitchToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

			ratioIcon = (ImageView) getView().findViewById(R.id.acb);
			ratioIconSecond = (ImageView) getView().findViewById(R.id.acc);
			ratioIconThird = (ImageView) getView().findViewById(R.id.ace);
			ratioDivider = getView().findViewById(R.id.acd);
			// The collage toggles get their states right after inflation, because applyTheme
			// skipped them while they were null.
			updateCollageDelayButton();
			updateCollageSwitchButton();
		}

		collagePanel.setVisibility(View.VISIBLE);
		expandButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_close));
		// The ratio icons are refreshed on every show, since the picture ratio may have changed
		// while the panel was closed.
		updateRatioIcons();
	}

	private void hideCollagePanel() {
		if (collagePanel != null) {
			collagePanel.setVisibility(View.GONE);
			expandButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_open));
		}
	}

	private boolean isCollagePanelShown() {
		return collagePanel != null && collagePanel.getVisibility() == View.VISIBLE;
	}

	public boolean isSecureCamera() {
		return secureCamera;
	}

	public void clickedTiltShift(View v) {
		cameraController.toggleTiltShift();
	}

	/**
	 * State 1 is radial and state 2 is linear, matching the image order in applyTheme. A message
	 * is sent only when showMessage is true.
	 */
	public void updateTiltShiftButton(boolean showMessage) {
		if (cameraController.isTiltShiftRadial()) {
			tiltShiftToggle.setState(1);

			Message message = new Message();
			message.what = 0;
			message.obj = getString(R.string.bs);
			if (showMessage) {
				uiHandler.sendMessage(message);
			}
		} else if (cameraController.isTiltShiftLinear()) {
			tiltShiftToggle.setState(2);

			Message message = new Message();
			message.what = 0;
			message.obj = getString(R.string.br);
			if (showMessage) {
				uiHandler.sendMessage(message);
			}
		} else {
			tiltShiftToggle.setState(0);
		}
	}

	/**
	 * A running fade-out is cancelled first. If a fade-in is running, its listeners are replaced,
	 * so only this action runs when it ends and any earlier pending action is dropped. A cover
	 * that is already opaque runs the action at once. Otherwise a 300 ms fade-in starts and runs
	 * the action at its end.
	 */
	public void showCoverAndRun(final Runnable action) {
		if (fadeOutAnimator != null) {
			fadeOutAnimator.cancel();
		}
		if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
			fadeInAnimator.removeAllListeners();
			fadeInAnimator.addListener(new Animator.AnimatorListener() {
				public void onAnimationCancel(Animator animation) {

				}

				public void onAnimationEnd(Animator animation) {
					if (action != null) {
						action.run();
					}
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationStart(Animator animation) {
				}
			});
		} else {
			if (coverView.getVisibility() == View.VISIBLE && coverView.getAlpha() == 1.0F) {
				if (action != null) {
					action.run();
				}
			} else {
				coverView.setVisibility(View.VISIBLE);
				fadeInAnimator = ObjectAnimator.ofFloat(coverView, "alpha", new float[] { 0.0F, 1.0F });
				fadeInAnimator.setDuration(300);
				fadeInAnimator.addListener(new Animator.AnimatorListener() {
					public void onAnimationCancel(Animator animation) {

					}

					public void onAnimationEnd(Animator animation) {
						// Cancelling an Animator also calls onAnimationEnd, so a fade-in cancelled
						// by hideCover still runs its action.
						if (action != null) {
							action.run();
						}
					}

					public void onAnimationRepeat(Animator animation) {
					}

					public void onAnimationStart(Animator animation) {
					}
				});
				fadeInAnimator.start();
			}
		}
	}

	/**
	 * Makes the cover opaque at once. Ending a running fade-in still delivers its end callback, so
	 * any pending action runs.
	 */
	public void showCover() {
		if (fadeOutAnimator != null) {
			fadeOutAnimator.cancel();
		}
		if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
			fadeInAnimator.end();
		}
		coverView.setAlpha(1.0F);
		coverView.setVisibility(View.VISIBLE);
	}

	/**
	 * Safe to call from any thread, since it runs through runOnUiThread. A running fade-in is
	 * cancelled, which still runs its action. The fade-out always starts from alpha 1, and its end
	 * leaves the cover transparent and removed from layout. A second call during a fade-out does
	 * nothing.
	 */
	public void hideCover() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (coverView.getVisibility() == View.VISIBLE) {
					if (fadeInAnimator != null) {
						fadeInAnimator.cancel();
					}
					if (fadeOutAnimator == null || !fadeOutAnimator.isRunning()) {
						fadeOutAnimator = ObjectAnimator.ofFloat(coverView, "alpha", new float[] { 1.0F, 0.0F });
						fadeOutAnimator.setDuration(300);
						fadeOutAnimator.addListener(new Animator.AnimatorListener() {
							public void onAnimationCancel(Animator animation) {

							}

							public void onAnimationEnd(Animator animation) {
								coverView.setAlpha(0.0F);
								coverView.setVisibility(View.GONE);
							}

							public void onAnimationRepeat(Animator animation) {
							}

							public void onAnimationStart(Animator animation) {

							}
						});

						fadeOutAnimator.start();
					}
				}
			}
		});
	}

	@Override
	public void applyThemeColor() {
		super.applyThemeColor();
		// The emphasis colour tints the tab text and indicator, both shutter backgrounds and the
		// pause button.
		int emphasisColor = getEmphasisColor();
		getPrimaryColor();
		filterTabs.setTabSelectedTextColor(emphasisColor);
		filterTabs.setSelectedIndicatorColor(emphasisColor);
		shutterBackground.setColorFilter(emphasisColor, PorterDuff.Mode.SRC_IN);
		shutterBackgroundAlt.setColorFilter(emphasisColor, PorterDuff.Mode.SRC_IN);
		pauseButton.setColorFilter(emphasisColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * The image lists given to overrideImageIds set what each toggle state number means, so their
	 * order must match the states used by the update methods. Optional views are themed only if
	 * inflated; later inflations theme themselves.
	 */
	@Override
	public void applyTheme() {
		super.applyTheme();
		rootView.setBackgroundDrawable(getThemeDrawable(R.drawable.main_bg,
				R.drawable.primary_color));
		homeButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_homepage_icon));
		homeButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		flashToggle.overrideImageIds(new int[] { R.drawable.main_top_flash_off, R.drawable.main_top_flash_on, R.drawable.main_top_flash_auto,
				R.drawable.main_top_flash_torch, R.drawable.main_top_light_off, R.drawable.main_top_light_on });
		flashToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		collageView.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		delayToggle.overrideImageIds(new int[] { R.drawable.main_top_delay_off, R.drawable.main_top_delay_3s,
				R.drawable.main_top_delay_5s, R.drawable.main_top_delay_10s });
		delayToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		beautyToggle.overrideImageIds(new int[] { R.drawable.main_top_beauty_off, R.drawable.main_top_beauty_on });
		beautyToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		switchCameraButton.setImageDrawable(getThemeDrawable(R.drawable.camera_swtich_camera));
		switchCameraButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		if (settingsPanel.getVisibility() == View.VISIBLE) {
			expandButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_close));
		} else {
			expandButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_open));
		}
		vignetteToggle.overrideImageIds(new int[] { R.drawable.main_top_vignette_off, R.drawable.main_top_vignette_on });
		vignetteToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		tiltShiftToggle.overrideImageIds(new int[] { R.drawable.main_top_tiltshift_off, R.drawable.main_top_tiltshift_radial,
				R.drawable.main_top_tiltshift_linear });
		tiltShiftToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

		gridToggle.overrideImageIds(new int[] { R.drawable.main_top_grid_off, R.drawable.main_top_grid_on });
		gridToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		touchToggle.overrideImageIds(new int[] { R.drawable.main_top_touch_off, R.drawable.main_top_touch_on });
		touchToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		hdrToggle.overrideImageIds(new int[] { R.drawable.main_top_hdr_off, R.drawable.main_top_hdr_on });
		hdrToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		settingsButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_setting));
		settingsButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		if (delayToggleCollage != null) {
			delayToggleCollage.overrideImageIds(new int[] { R.drawable.collage_delay_off,
					R.drawable.collage_delay_2s, R.drawable.collage_delay_4s });
			delayToggleCollage.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		}

		if (collageSwitchToggle != null) {
			collageSwitchToggle.overrideImageIds(new int[] { R.drawable.collage_switch_off,
					R.drawable.collage_switch_on });
			collageSwitchToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
		}

		// The ratio icons exist only once the collage panel has been inflated.
		if (collagePanel != null) {
			updateRatioIcons();
		}
		cameraController.applyTheme();
		shutterButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_selector));
		shutterBackground.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_bg));
		randomFilterButton.setImageDrawable(getThemeDrawable(R.drawable.main_random_filter_selector));
		updateFilterIcon();
		if (filterAdapter != null) {
			filterAdapter.doColorUIChange(getPrimaryColor(), getEmphasisColor());
		}

		filterTabs.setTabTextColor(getThemeColor(R.color.main_select_banner_text_color, R.color.default_color));
		filterTabs.setTabSelectedTextColor(getThemeColor(R.color.main_select_banner_selected_text_color,
				R.color.accent_color));
		filterTabs.setSelectedIndicatorColor(getThemeColor(R.color.main_select_banner_indicator_color,
				R.color.accent_color));

		// The record button shows stop while a video is recording or paused.
		if (cameraController.isVideoRecording() || cameraController.isVideoPaused()) {
			videoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_stop_selector));
		} else {
			videoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_selector));
		}
		dynamicButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_dynamic_normal));

		shutterButtonAlt.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_selector));
		shutterBackgroundAlt.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_bg));

		pauseButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause));
		pauseBackground.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause_bg_selector));
		galleryThumbLeft.setShapeDrawable(getThemeDrawable(R.drawable.main_gallery_icon));
		galleryThumbRight.setShapeDrawable(getThemeDrawable(R.drawable.main_gallery_icon));

		if (filterCloseButton != null) {
			filterCloseButton.setImageDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close));
			filterCloseButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close_bg_selector));
		}

		previewMaskTop.setBackgroundDrawable(getThemeDrawable(R.drawable.main_cover_bg,
				R.drawable.primary_color));
		previewMaskBottom.setBackgroundDrawable(getThemeDrawable(R.drawable.main_cover_bg,
				R.drawable.primary_color));
		previewMaskLeft.setBackgroundDrawable(getThemeDrawable(R.drawable.main_cover_bg,
				R.drawable.primary_color));
		previewMaskRight.setBackgroundDrawable(getThemeDrawable(R.drawable.main_cover_bg,
				R.drawable.primary_color));
		coverView.setBackgroundDrawable(getThemeDrawable(R.drawable.main_cover_bg,
				R.drawable.primary_color));
		topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
		if (collagePanelBackground != null) {
			collagePanelBackground.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
		}
		if (videoTopBar != null) {
			applyVideoTopBarTheme();
		}
		if (motionTopBar != null) {
			applyMotionTopBarTheme();
		}
		if (filterTabsHelper != null) {
			filterTabsHelper.doThemeChanged(getPrimaryColor(), getEmphasisColor());
		}

	}

	/**
	 * These intent checks return false when the activity has no intent.
	 */
	public boolean isCaptureAndShareIntent() {
		Intent intent = activity.getIntent();
		return intent != null && "com.jb.zcamera.action.IMAGE_CAPTURE_AND_SHARE".equals(intent.getAction());
	}

	public boolean isCaptureAndEditIntent() {
		Intent intent = activity.getIntent();
		return intent != null && "com.jb.zcamera.action.IMAGE_CAPTURE_AND_EDIT".equals(intent.getAction());
	}

	public boolean isMotionShareIntent() {
		Intent intent = activity.getIntent();
		return intent != null && "com.jb.zcamera.action.MOTION_CAPTURE_AND_SHARE".equals(intent.getAction());
	}

	public boolean isPublishIntent() {
		Intent intent = activity.getIntent();
		return intent != null && "com.jb.zcamera.action.CAPTURE_TO_EDIT_AND_PUBLISH".equals(intent.getAction());
	}

	/**
	 * Returns 0 when the extra or the intent is missing.
	 */
	public int getTopicId() {
		Intent intent = activity.getIntent();
		return intent != null ? intent.getIntExtra("com.jb.zcamera.extra.TOPIC_ID", 0) : 0;
	}

	public int getFunctionId() {
		Intent intent = activity.getIntent();
		return intent != null ? intent.getIntExtra("com.jb.zcamera.extra.FUNCTION_ID", 0) : 0;
	}

	/**
	 * The platform's normal and secure image capture actions both count here.
	 */
	public boolean isImageCaptureIntent() {
		final String action = activity.getIntent().getAction();
		return MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
				|| MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action);
	}

	public boolean isVideoCaptureIntent() {
		final String action = activity.getIntent().getAction();
		return MediaStore.ACTION_VIDEO_CAPTURE.equals(action)
				|| MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action);
	}

	public boolean isMotionCaptureIntent() {
		final String action = activity.getIntent().getAction();
		return "com.jb.zcamera.action.MOTION_CAPTURE".equals(action);
	}

	/**
	 * True for any of the seven launch actions that capture for a caller, share, edit or publish.
	 * These launches skip the guide, and the gallery is blocked for them.
	 */
	public boolean isExternalCapture() {
		return isPublishIntent() || isCaptureAndShareIntent() || isImageCaptureIntent() || isVideoCaptureIntent()
				|| isMotionCaptureIntent() || isMotionShareIntent() || isCaptureAndEditIntent();
	}

	private void showAdvanceSetting() {
		// Each getter builds a new adapter from the controller's current lists. A null adapter
		// means that parameter has fewer than two usable values and is left out.
		final ParameterAdvanceSettingView2.AdvanceSettingAdapter adapter = new ParameterAdvanceSettingView2.AdvanceSettingAdapter() {
			public ArcSeekBarAdapter getExposureAdapter() {
				return CameraFragment.this.createExposureAdapter();
			}

			public ArcSeekBarAdapter getIsoAdapter() {
				return CameraFragment.this.createIsoAdapter();
			}

			public ArcSeekBarAdapter getWhiteBalanceAdapter() {
				return CameraFragment.this.createWhiteBalanceAdapter();
			}
		};

		advanceSettingView.setAdapter(adapter);
		if (adapter.getWhiteBalanceAdapter() != null) {
			advanceSettingView.setWhiteBalance(toWhiteBalanceLabel(cameraController.getWhiteBalance()));
		}

		if (adapter.getIsoAdapter() != null) {
			String isoValue = cameraController.getIso();
			// Example: "ISO400" is shown as "400".
			if (isoValue != null && isoValue.startsWith("ISO")) {
				isoValue = isoValue.substring("ISO".length());
			}
			advanceSettingView.setISO(isoValue);
		}

		if (adapter.getExposureAdapter() != null) {
			advanceSettingView.setExposureValue(String.valueOf(cameraController.getExposureCompensation()));
		}

		advanceSettingView.setOnParamScaleChangedListener(new ParameterAdvanceSettingView2.AdvanceChangeListener() {
			public void onParamScaleChanged(int modeType, int indexScale, int min, int max) {
				ArcSeekBarAdapter.ArcSeekBarItem item = null;
				// 1: white balance, 3: ISO, 2: exposure
				if (modeType == 1) {
					// White balance labels are mapped back to controller values. A label with no
					// mapping gives null and is skipped.
					ArcSeekBarAdapter itemAdapter = adapter.getWhiteBalanceAdapter();
					if (itemAdapter != null) {
						item = itemAdapter.getItem(indexScale);
					}
					if (item != null) {
						String value = toWhiteBalanceValue(item.getLabel());
						if (!TextUtils.isEmpty(value)) {
							advanceSettingView.updateTip(getString(R.string.qe),
									item.getLabel());
							cameraController.setWhiteBalance(value);
							ProStatistics.statClick("pic_cha_white_blance");
						}
					}
				} else if (modeType == 3) {
					ArcSeekBarAdapter itemAdapter = adapter.getIsoAdapter();
					if (itemAdapter != null) {
						item = itemAdapter.getItem(indexScale);
					}
					if (item != null && !TextUtils.isEmpty(item.getLabel())) {
						advanceSettingView.updateTip(getString(R.string.qd),
								item.getLabel());
						// For ISO and exposure, the label itself is the value passed to the
						// controller.
						cameraController.setIso(item.getLabel());
						ProStatistics.statClick("pic_cha_iso");
					}
				} else if (modeType == 2) {
					ArcSeekBarAdapter itemAdapter = adapter.getExposureAdapter();
					if (itemAdapter != null) {
						item = itemAdapter.getItem(indexScale);
					}
					if (item != null && !TextUtils.isEmpty(item.getLabel())) {
						advanceSettingView.updateTip(getString(R.string.qc),
								item.getLabel());
						cameraController.setExposure(item.getLabel());
						ProStatistics.statClick("pic_cha_ev");
					}
				}
			}
		});

		advanceSettingView.showParamAdvanceView(getResources().getDimensionPixelSize(R.dimen.bb));

	}

	/**
	 * Hides the view with its animation, using 0 as the first argument and no callback.
	 */
	private void hideAdvanceSetting() {
		advanceSettingView.hideWithAnimation(0.0F, null);
	}

	/**
	 * Only the eight known modes are kept, each with an icon and a localised label. Unknown modes
	 * are dropped, so item positions count known modes only. Fewer than two supported or known
	 * modes gives null.
	 */
	public ArcSeekBarAdapter createWhiteBalanceAdapter() {
		List<String> mModes = cameraController.getSupportedWhiteBalances();
		if (mModes != null && mModes.size() > 1) {
			final List<Integer> iconIds = new ArrayList<Integer>();
			final List<String> labelTexts = new ArrayList<String>();
			for (String mode : mModes) {
				if ("auto".equals(mode)) {
					iconIds.add(Integer.valueOf(R.drawable.ic_camera_wb_auto));
					labelTexts.add(getString(R.string.sm));
				} else if ("incandescent".equals(mode)) {
					iconIds.add(Integer.valueOf(R.drawable.ic_camera_wb_incandescent));
					labelTexts.add(getString(R.string.sq));
				} else if ("fluorescent".equals(mode)) {
					iconIds.add(Integer.valueOf(R.drawable.ic_camera_wb_fluorescent));
					labelTexts.add(getString(R.string.sp));
				} else if ("warm-fluorescent".equals(mode)) {
					iconIds.add(Integer.valueOf(R.drawable.ic_camera_wb_warm_fluorescent));
					labelTexts.add(getString(R.string.st));
				} else if ("daylight".equals(mode)) {
					iconIds.add(Integer.valueOf(R.drawable.ic_camera_wb_daylight));
					labelTexts.add(getString(R.string.so));
				} else if ("cloudy-daylight".equals(mode)) {
					iconIds.add(Integer.valueOf(R.drawable.ic_camera_wb_cloudy_daylight));
					labelTexts.add(getString(R.string.sn));
				} else if ("twilight".equals(mode)) {
					iconIds.add(Integer.valueOf(R.drawable.ic_camera_wb_twilight));
					labelTexts.add(getString(R.string.ss));
				} else if ("shade".equals(mode)) {
					iconIds.add(Integer.valueOf(R.drawable.ic_camera_wb_shade));
					labelTexts.add(getString(R.string.sr));
				}
			}

			if (iconIds.size() <= 1) {
				return null;
			}

			return new ArcSeekBarAdapter() {
				public ArcSeekBarAdapter.ArcSeekBarItem getItem(final int index) {
					return new ArcSeekBarAdapter.ArcSeekBarItem() {
						public int getIconId() {
							return iconIds.get(index);
						}

						public String getLabel() {
							return labelTexts.get(index);
						}
					};
				}

				public int getCount() {
					return iconIds.size();
				}

				public int getScaleCount() {
					return iconIds.size();
				}
			};
		}

		return null;
	}

	/**
	 * Takes at most 7 values. The "ISO" prefix is stripped, "auto" is kept and only positive
	 * integers are kept. Example: "auto", "ISO100", "ISO200", "night", "ISO0" gives auto, 100 and
	 * 200. "night" fails to parse and is skipped, and 0 is not positive.
	 */
	public ArcSeekBarAdapter createIsoAdapter() {
		List<String> mModes = cameraController.getSupportedIsoValues();
		if (mModes == null || mModes.size() < 2) {
			return null;
		}
		final List<String> values = new ArrayList<String>();
		for (int i = 0; i < mModes.size() && values.size() < 7; i++) {
			String mode = mModes.get(i);
			if (mode.startsWith("ISO")) {
				mode = mode.substring("ISO".length());
			}
			if ("auto".equals(mode)) {
				values.add("auto");
			} else {
				try {
					int iso = Integer.valueOf(mode);
					if (iso > 0) {
						values.add(mode);
					}
				} catch (Throwable e) {
				}
			}
		}
		if (values.size() < 2) {
			return null;
		}
		return new ArcSeekBarAdapter() {
			public ArcSeekBarAdapter.ArcSeekBarItem getItem(final int index) {
				return new ArcSeekBarAdapter.ArcSeekBarItem() {
					public int getIconId() {
						return 0;
					}

					public String getLabel() {
						return values.get(index);
					}

				};
			}

			public int getCount() {
				return values.size();
			}

			public int getScaleCount() {
				return values.size();
			}
		};
	}

	/**
	 * Fewer than two exposure values gives null. Otherwise the list is copied into an array, and
	 * each entry is both the label and the value sent to the controller.
	 */
	public ArcSeekBarAdapter createExposureAdapter() {
		List<String> mExposureModes = cameraController.getSupportedExposureValues();
		if (mExposureModes == null || mExposureModes.size() < 2) {
			return null;
		}
		final String[] values = new String[mExposureModes.size()];
		mExposureModes.toArray(values);
		return new ArcSeekBarAdapter() {
			public ArcSeekBarAdapter.ArcSeekBarItem getItem(final int index) {
				return new ArcSeekBarAdapter.ArcSeekBarItem() {
					public int getIconId() {
						return 0;
					}

					public String getLabel() {
						return values[index];
					}
				};
			}

			public int getCount() {
				return values.length;
			}

			public int getScaleCount() {
				return values.length;
			}
		};
	}

	/**
	 * Maps a controller value to its localised label, or null for an unknown value.
	 * toWhiteBalanceValue is the reverse mapping, so the two must list the same pairs.
	 */
	private String toWhiteBalanceLabel(final String value) {
		String result = null;
		if ("auto".equals(value)) {
			result = getString(R.string.sm);
		} else if ("incandescent".equals(value)) {
			result = getString(R.string.sq);
		} else if ("fluorescent".equals(value)) {
			result = getString(R.string.sp);
		} else if ("warm-fluorescent".equals(value)) {
			result = getString(R.string.st);
		} else if ("daylight".equals(value)) {
			result = getString(R.string.so);
		} else if ("cloudy-daylight".equals(value)) {
			result = getString(R.string.sn);
		} else if ("twilight".equals(value)) {
			result = getString(R.string.ss);
		} else if ("shade".equals(value)) {
			result = getString(R.string.sr);
		}

		return result;
	}

	private String toWhiteBalanceValue(final String value) {
		String result = null;
		if (getString(R.string.sm).equals(value)) {
			result = "auto";
		} else if (getString(R.string.sq).equals(value)) {
			result = "incandescent";
		} else if (getString(R.string.sp).equals(value)) {
			result = "fluorescent";
		} else if (getString(R.string.st).equals(value)) {
			result = "warm-fluorescent";
		} else if (getString(R.string.so).equals(value)) {
			result = "daylight";
		} else if (getString(R.string.sn).equals(value)) {
			result = "cloudy-daylight";
		} else if (getString(R.string.ss).equals(value)) {
			result = "twilight";
		} else if (getString(R.string.sr).equals(value)) {
			result = "shade";
		}

		return result;
	}

	/**
	 * Message 10 makes the handler show a Toast on its thread.
	 */
	public void showToast(String msg) {
		Message message = uiHandler.obtainMessage(10, msg);
		uiHandler.sendMessage(message);
	}

	/**
	 * The old drawable's bounds are copied to the new one, so the swap keeps the bar's size until
	 * the next layout.
	 */
	private void setMotionProgressDrawable(int resid) {
		if (motionProgressBar != null) {
			Drawable blueProgress = getResources().getDrawable(resid);
			Rect rect = motionProgressBar.getProgressDrawable().getBounds();
			motionProgressBar.setProgressDrawable(blueProgress);
			motionProgressBar.getProgressDrawable().setBounds(rect);
		}
	}

	private void inflateMotionHint() {
		if (motionHintView == null) {
			motionHintStub.inflate();
			motionHintView = getView().findViewById(R.id.a4h);
			motionHintIcon = (ImageView) getView().findViewById(R.id.a4i);
			motionHintText = (TextView) getView().findViewById(R.id.a4j);
		}
	}

	/**
	 * The hint appears 600 ms later through message 12. hideMotionHint removes that message, so a
	 * quick press never shows the hint.
	 */
	public void scheduleMotionHint() {
		uiHandler.sendEmptyMessageDelayed(12, 600);
	}

	/**
	 * The hint hides itself after 2000 ms through message 11. Removing any earlier message 11
	 * first keeps a single timer.
	 */
	private void showMotionHint() {
		inflateMotionHint();

		motionHintView.setVisibility(View.VISIBLE);
		motionHintView.setBackgroundColor(getResources().getColor(R.color.transpant));
		motionHintIcon.setVisibility(View.GONE);
		motionHintText.setText(R.string.kt);
		motionHintText.setTextColor(Color.WHITE);

		uiHandler.removeMessages(11);
		uiHandler.sendEmptyMessageDelayed(11, 2000);
	}

	/**
	 * The cancel hint has no timer. It stays until hideMotionHint runs, for example when the
	 * finger returns to the button or lifts.
	 */
	private void showMotionCancelHint() {
		inflateMotionHint();

		motionHintView.setVisibility(View.VISIBLE);
		motionHintView.setBackgroundColor(getResources().getColor(R.color.motion_cancel_overlay_color));
		motionHintIcon.setImageResource(R.drawable.motion_cancel_icon);
		motionHintIcon.setVisibility(View.VISIBLE);
		motionHintText.setText(R.string.ks);
		motionHintText.setTextColor(getResources().getColor(
				R.color.motion_unavaliable_progerss_color));

		uiHandler.removeMessages(11);
	}

	public void hideMotionHint() {
		if (motionHintView != null) {
			motionHintView.setVisibility(View.GONE);
		}
		uiHandler.removeMessages(12);
		uiHandler.removeMessages(11);
	}

	/**
	 * These compare tab positions, not tags. With the publish intent's two tabs, position 1 is the
	 * motion tab, so each result depends on the launch intent.
	 */
	private boolean isMotionTabSelected() {
		return filterTabs.getSelectedTabPosition() == 2;
	}

	private boolean isVideoTabSelected() {
		return filterTabs.getSelectedTabPosition() == 1;
	}

	/**
	 * Inflated once. A touch anywhere on the panel hides it.
	 */
	private void inflatePipPanel() {
		if (pipPanel == null) {
			pipPanel = ((ViewStub) getView().findViewById(R.id.i1)).inflate();
			pipPanel.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					pipPanel.setVisibility(View.GONE);
					return true;
				}
			});

			pipPanelLeft = getView().findViewById(R.id.a4l);
			pipPanelRight = getView().findViewById(R.id.a4m);
		}
	}

	public void showPipPanelLeft() {
		inflatePipPanel();

		pipPanel.setVisibility(View.VISIBLE);
		pipPanelLeft.setVisibility(View.VISIBLE);
		pipPanelRight.setVisibility(View.GONE);
	}

	private void showPipPanelRight() {
		inflatePipPanel();

		pipPanel.setVisibility(View.VISIBLE);
		pipPanelLeft.setVisibility(View.GONE);
		pipPanelRight.setVisibility(View.VISIBLE);
	}

	/**
	 * The settings panel and the expand button's open or close image are always changed together
	 * by the two methods below.
	 */
	private boolean isSettingsPanelShown() {
		return settingsPanel.getVisibility() == View.VISIBLE;
	}

	private void showSettingsPanel() {
		expandButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_close));
		settingsPanel.setVisibility(View.VISIBLE);
	}

	private void hideSettingsPanel() {
		expandButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_open));
		settingsPanel.setVisibility(View.GONE);
	}

	public void exitCamera() {
		cameraController.exit();
	}

	/**
	 * Several ids share one action: three flash toggles, three switch-camera buttons and three
	 * settings icons, one each in the main, video and motion bars. The shutter also counts
	 * captures for the rate dialog until the user has rated.
	 */
	@Override
	public void clickedButton(View v) {
		int id = v.getId();
		if (id == R.id.gt) {
			clickedBeauty(v);
		} else if (id == R.id.vc) {
			clickedCollage(v);
		} else if (id == R.id.v6 || id == R.id.vq || id == R.id.vb) {
			clickedFlash(v);
		} else if (id == R.id.v7 || id == R.id.ve || id == R.id.vt) {
			clickedSwitchCamera(v);
		} else if (id == R.id.a3r) {
			clickedGallery(v);
		} else if (id == R.id.vi) {
			clickedTiltShift(v);
		} else if (id == R.id.vh) {
			clickedVignette(v);
		} else if (id == R.id.vd) {
			clickedTimer(v);
		} else if (id == R.id.vj) {
			clickedGrid(v);
		} else if (id == R.id.vk) {
			clickedTouch(v);
		} else if (id == R.id.vl) {
			clickedHdr(v);
		} else if (id == R.id.vf) {
			onSwitchPanelClick(v);
		} else if (id == R.id.vm || id == R.id.vu || id == R.id.v8) {
			cameraController.openSettings();
		} else if (id == R.id.a3y) {
			ProStatistics.statClickWithValue("pic_cli_photo", getCurrentFilterName());
			if (!RateDialogHelper.hasRated()) {
				RateDialogHelper.countCapture();
			}
			cameraController.takePicture(false);
		} else if (id == R.id.a3z) {
			cameraController.takePicture(false);
		} else if (id == R.id.a45) {
			cameraController.togglePauseVideo();
		} else if (id == R.id.a3v) {
			cameraController.takeVideoSnapshot();
		} else if (id == R.id.a43) {
			ProStatistics.statClick("pic_cli_filter");
			// The filter icon calls hideFilterPanelAnimated with true, which sets isVideoMode so
			// swipes step through filters.
			hideFilterPanelAnimated(true);
		} else if (id == R.id.a44) {
			pickRandomFilter();
			ProStatistics.statClick("pic_random_filter");
		} else if (id == R.id.a41) {
			// The sticker id is ignored unless updateTopBarState assigned stickerButton. The zoom
			// bar is hidden, and the emoji editor is sized to the preview before the sticker bar
			// opens.
			if (stickerButton != null) {
				if (null != zoomBarLayout && zoomBarLayout.getVisibility() == View.VISIBLE) {
					zoomBarLayout.setVisibility(View.GONE);
				}
				resizeEmojiView();
				setStickerPanelVisible(true);
				ProStatistics.statClick("pic_cli_photosticker");
			}
		} else if (id == R.id.acf) {
			clickedCollageDelay(v);
		} else if (id == R.id.acg) {
			clickedCollageSwitch(v);
		} else if (id == R.id.acb) {
			clickedNormalRatio(v);
		} else if (id == R.id.acc) {
			clickedSquareRatio(v);
		} else if (id == R.id.ace) {
			clickedRectRatio(v);
		}
	}

	/**
	 * The entry animation loops, and a running one is stopped and restarted from the first frame.
	 */
	private void startStickerAnimation() {
		if (stickerButtonIcon != null) {
			stickerButtonIcon.setImageResource(R.drawable.sticker_click_selector);
			stickerButtonIcon.setBackgroundResource(R.drawable.sticker_entry_animation);
			stickerAnimation = (AnimationDrawable) stickerButtonIcon.getBackground();
			stickerAnimation.setOneShot(false);
			if (stickerAnimation.isRunning()) {
				stickerAnimation.stop();
			}
			stickerAnimation.start();
		}
	}

	/**
	 * The editor takes the preview view's current width and height, so the preview must already be
	 * laid out.
	 */
	public void resizeEmojiView() {
		if (emojiEditView != null) {
			ViewGroup.LayoutParams layoutParams = emojiEditView.getLayoutParams();
			layoutParams.width = cameraController.getPreviewView().getWidth();
			layoutParams.height = cameraController.getPreviewView().getHeight();
			emojiEditView.setLayoutParams(layoutParams);
		}
	}

	/**
	 * The flag means show: true opens the sticker bar and false closes it, and isStickerMode
	 * stores it. isStickerAnimating blocks re-entry. On the first call, the bar is inflated after
	 * the preview slides and is then handed to the activity and the controller.
	 */
	public void setStickerPanelVisible(final boolean canResumeTakeVideo) {
		if (isStickerAnimating) {
			return;
		}
		isStickerAnimating = true;
		if (stickBarView == null) {
			ObjectAnimator showAnimator = slideInAnimator(cameraPreviewLayout);
			showAnimator.addListener(new Animator.AnimatorListener() {
				public void onAnimationCancel(Animator animation) {

				}

				public void onAnimationEnd(Animator animation) {
					getStickBarView();
					activity.setStickBarView(stickBarView);
					activity.setCanvasEditEmojiView(emojiEditView);
					isStickerAnimating = false;
					cameraController.setEmojiEditView(emojiEditView);
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationStart(Animator animation) {
				}
			});
			showAnimator.start();
			isStickerMode = canResumeTakeVideo;
		} else {
			AnimatorSet animatorSet = new AnimatorSet();
			ObjectAnimator hideAnimator;
			ObjectAnimator showAnimator;
			// The sequence mirrors hideFilterPanelAnimated: the shown view moves down first, then
			// the other one moves up.
			if (canResumeTakeVideo) {
				hideAnimator = slideOutAnimator(stickBarView);
				showAnimator = slideInAnimator(cameraPreviewLayout);
			} else {
				hideAnimator = slideOutAnimator(cameraPreviewLayout);
				showAnimator = slideInAnimator(stickBarView);
			}
			animatorSet.playSequentially(showAnimator, hideAnimator);
			animatorSet.start();
			animatorSet.addListener(new Animator.AnimatorListener() {
				public void onAnimationCancel(Animator animation) {
				}

				public void onAnimationEnd(Animator animation) {
					isStickerAnimating = false;
				}

				public void onAnimationRepeat(Animator animation) {
				}

				public void onAnimationStart(Animator animation) {
				}
			});
			isStickerMode = canResumeTakeVideo;
			// When opening, the previously selected sticker package is reselected if it is still
			// installed, otherwise the first package is. get(0) throws if the package list is
			// empty.
			if (canResumeTakeVideo && null != stickBarView) {
				if (PhotoStickManager.getInstance().getPackageList().contains(
						stickBarView.getmCurrentselectPackageName())) {
					stickBarView.dealSelectEmojiTab(stickBarView.getmCurrentselectPackageName(), true);
				} else {
					stickBarView.dealSelectEmojiTab(
							PhotoStickManager.getInstance().getPackageList().get(0), true);
				}
			}
		}
	}

	/**
	 * countdownText is shared with the countdown. A new message replaces any pending hide and
	 * hides itself after 1000 ms through message 1. An empty message only cancels the pending
	 * hide.
	 */
	private void showMessage(String message) {
		uiHandler.removeMessages(1);
		if (!TextUtils.isEmpty(message)) {
			countdownText.setText(message);
			countdownText.setVisibility(View.VISIBLE);
			uiHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	private void hideMessage() {
		countdownText.setVisibility(View.GONE);
	}

	/**
	 * Each step schedules message 2 with one less second. Example: 3 shows "3", "2" and "1" at
	 * one-second intervals, and the step with 0 hides the text.
	 */
	private void showCountdown(int remainingTime) {
		if (remainingTime > 0) {
			countdownText.setText("" + remainingTime);
			countdownText.setVisibility(View.VISIBLE);

			Message message = new Message();
			message.what = 2;
			message.arg1 = remainingTime - 1;
			uiHandler.sendMessageDelayed(message, 1000);
		} else {
			countdownText.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignored while the sticker bar is open. The bar is inflated on first use, and its seek bar
	 * sets the zoom directly. Each show restarts the 2000 ms hide timer, message 4.
	 */
	private void showZoomBar() {
		if (!isStickerMode) {
			uiHandler.removeMessages(4);
			if (zoomBarLayout == null) {
				zoomBarStub.inflate();

				MySeekBar.SeekBarListener listener = new MySeekBar.SeekBarListener() {
					public void onProgressChanged(float maxPortion) {
						cameraController.setZoom(maxPortion);
					}
				};
				zoomBarLayout = (ZoomBarLayout) getView().findViewById(R.id.aeg);
				zoomBarLayout.setOnSeekBarChangeListener(listener);
			}
			zoomBarLayout.setVisibility(View.VISIBLE);
			uiHandler.sendEmptyMessageDelayed(4, 2000);
		}
	}

	/**
	 * Message 4 is only sent after showZoomBar has inflated the bar, so the field is set by then.
	 */
	private void hideZoomBar() {
		zoomBarLayout.setVisibility(View.GONE);
	}

	/**
	 * The motion tip shows at most once, when the motion tab is selected and the feature allows
	 * it. The thumbnail then reloads with animation.
	 */
	private void onGalleryUpdated() {
		if (ShareRecorder.shouldShowMotionTip() && isMotionTabSelected()) {
			if (FeatureUtils.isMotionTipEnabled()) {
				ShareRecorder.setShowMotionTip(false);
				showPipPanelRight();
			}
		}

		updateGalleryIcon(true);
	}

	private void toast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	private void handleHideMotionHint() {
		hideMotionHint();
	}

	private void handleShowMotionHint() {
		showMotionHint();
	}

	/**
	 * The dialog is created once on the UI thread and reused for every later show.
	 */
	public void showLoadingDialog() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (loadingDialog == null) {
					loadingDialog = new LoadingDialog(activity);
				}
				loadingDialog.show();
			}
		});
	}

	public void dismissLoadingDialog() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Selecting the tab goes through tabSelectedListener, which starts the matching mode switch
	 * behind the cover.
	 */
	public void selectDefaultTab() {
		tabVideo.select();
	}

	public void switchToBeauty() {
		cameraController.switchToBeautyMode();
	}

	/**
	 * Holds the fragment through a WeakReference, so pending delayed messages do not keep it
	 * alive. Messages that arrive after it is collected are dropped.
	 */
	private static class CameraUIHanlder extends Handler {
		private final WeakReference<CameraFragment> fragmentRef;

		public CameraUIHanlder(CameraFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			CameraFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			// Codes: 0 shows text, 1 hides it, 2 counts down, 3 and 4 show and hide the zoom bar,
			// 5 refreshes the gallery, 10 shows a toast, and 11 and 12 hide and show the motion
			// hint. Any other code is ignored.
			switch (message.what) {
			case 0: {
				fragment.showMessage(message.obj != null ? (String) message.obj : null);
			}
				break;
			case 1: {
				fragment.hideMessage();
			}
				break;
			case 2: {
				fragment.showCountdown(message.arg1);
			}
				break;
			case 3: {
				fragment.showZoomBar();
			}
				break;
			case 4: {
				fragment.hideZoomBar();
			}
				break;
			case 5: {
				fragment.onGalleryUpdated();
			}
				break;
			case 10: {
				fragment.toast(message.obj != null ? (String) message.obj : null);
			}
				break;
			case 11: {
				fragment.handleHideMotionHint();
			}
				break;
			case 12: {
				fragment.handleShowMotionHint();
			}
				break;
			default:
				break;
			}
		}
	}

}
