/*
 * Runs the live picture-in-picture camera screen. It hands the selected scene's foreground bitmap,
 * mask and background size to a GL camera preview, and offers a list of scenes from
 * PipSceneLoader. A shutter tap either captures at once or starts a countdown driven by messages
 * on newHandler. Each captured JPEG is decoded, rotated, filtered and saved on a single-thread
 * executor, and on success PipProcessActivity opens with the saved file's URI. A gallery pick
 * returns through onActivityResult and passes through a load task, cropImageDidProcessed, a
 * background task and onPipCropFinish before the host activity is told its back effect is ready.
 * Bitmaps and the dismissed flag are shared with the host activity, and views built in
 * onCreateView must exist before onResume and refreshTheme use them.
 */
package com.jb.zcamera.pip.activity.pip.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.background.FilterBarHelper;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.pip.PipConfig;
import com.jb.zcamera.pip.PipSceneLoader;
import com.jb.zcamera.pip.activity.PipProcessActivity;
import com.jb.zcamera.pip.activity.pip.PipRealTimeCameraActivity;
import com.jb.zcamera.pip.data.model.TStyleInfo;
import com.jb.zcamera.pip.data.model.scene.PipSceneInfo;
import com.jb.zcamera.pip.gpuimage.PipGpuImage;
import com.jb.zcamera.pip.gpuimage.camera.CameraCaptureCallback;
import com.jb.zcamera.pip.gpuimage.camera.CameraGLSurfaceView;
import com.jb.zcamera.pip.gpuimage.camera.CameraOperateCallback;
import com.jb.zcamera.pip.gpuimage.camera.PipCameraGLSurfaceView;
import com.jb.zcamera.pip.gpuimage.camera.PipGpuFilter;
import com.jb.zcamera.pip.imagerender.ImageGLSurfaceView;
import com.jb.zcamera.pip.process.effect.PipBackgroundTask;
import com.jb.zcamera.pip.type.PipSceneType;
import com.jb.zcamera.pip.view.PipStyleListCallback;
import com.jb.zcamera.pip.view.TPipStyleListScrollView;
import com.jb.zcamera.store.util.StoreNavigator;
import com.jb.zcamera.theme.ThemeFragment;
import com.jb.zcamera.ui.MultiToggleImageButton;
import com.jb.zcamera.utils.ActivityUtil;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PipCameraFragment extends ThemeFragment implements SurfaceHolder.Callback, PipItemSelectListener,
        PipCropListener, CropImageListener, CameraCaptureCallback, CameraOperateCallback, PipStyleListCallback
{

    /**
     * Delay choices in seconds, indexed by timerIndex. The order matches the four timer button
     * images set in refreshTheme, so index 0 means no delay.
     */
    private static final String[] TIMER_OPTIONS = { "0", "3", "5", "10" };

    /**
     * Concrete host activity, cast in onCreate. It stores the fore and back effect bitmaps that
     * the capture and gallery paths produce, and it shows and hides the loading indicator.
     */
    private PipRealTimeCameraActivity activity;
    private View rootView;

    public PipCameraGLSurfaceView cameraView;
    private ImageGLSurfaceView imageSurfaceView;
    private TextView hintView;

    private TPipStyleListScrollView styleList;

    private View overlayView;

    /**
     * Position in TIMER_OPTIONS, advanced by TimerClickListener and read on each shutter tap. It
     * stays in 0..3 because every advance wraps modulo the array length.
     */
    private int timerIndex = 0;
    private int countdownSeconds = 0;
    private LinearLayout topPanel;
    private RelativeLayout bottomPanel;

    private ImageView backButton;
    private ImageView takePhotoBackground;
    private ImageView takePhotoButton;
    private ImageButton switchCameraButton;

    private ImageView galleryButton;

    private MultiToggleImageButton timerButton;
    private MultiToggleImageButton flashButton;

    private RelativeLayout splashLayout;

    private PipSceneInfo currentScene;
    private SensorManager sensorManager;
    private Sensor lightSensor;
    /**
     * Latest ambient light reading in lux. It stays 0 until a first sensor event arrives, so with
     * no light sensor showOverlayIfDark treats the scene as dark.
     */
    private float lightLevel;
    SensorEventListener lightSensorListener;

    /**
     * Message hub for the hint and the countdown. What 0 shows msg.obj as a short hint, what 1
     * hides the hint, and what 2 runs one countdown step with the seconds left in arg1. Messages
     * are handled on the looper of the thread that built the fragment.
     */
    private Handler newHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:// show hint
                String title = null;
                if (msg.obj != null) {
                    title = ((String) msg.obj);
                }
                showHint(title);
                break;
            case 1:// hide hint
                hideHint();
                break;
            case 2:// timer
                int seconds = msg.arg1;
                handleCountdown(seconds);
                break;
            default:
                break;
            }
        }
    };
    private String cacheTag = "ACACHE_NEWPIP_ONLINELIB_JSON_TAG";
    /**
     * Text that the image GL view shows while processImage runs on a cropped gallery bitmap;
     * loaded from resources in onCreateView.
     */
    private String processingText = null;
    private String hintText = null;
    /**
     * Target size given to the image load task for gallery picks.
     */
    private int cropSize = 612;
    /**
     * Dismissed state; dismissPip also copies it to activity.pipDismissed so both stay equal.
     */
    public boolean pipDismissed = false;
    private boolean gestureEnabled = true;
    /**
     * Raised in onDestroy. Once it is set, selectScene returns early, so late callbacks no longer
     * apply scenes to the camera view.
     */
    private boolean destroyed = false;

    private ArrayList<PipSceneType> sceneList = new ArrayList<PipSceneType>();
    private LinkedHashMap<String, ArrayList<TStyleInfo>> sceneGroups = new LinkedHashMap<String, ArrayList<TStyleInfo>>();
    int screenHeight;
    private int screenWidth;
    /**
     * Lets onError show its toast only once. ShowErrorToastRunnable clears it and nothing sets it
     * back.
     */
    private boolean toastShown = true;
    public final int noCameraId = -101;
    private FilterBarHelper backgroundHelper;

    private GestureDetector gestureDetector;
    /**
     * Index into the camera's flash mode list. It wraps modulo the list size on each tap and is
     * reset to 0 when the camera switches.
     */
    private int flashIndex = 0;
    /**
     * True while the "light on" mode has forced the window to full brightness, so updateFlashState
     * knows to restore brightness when another mode is picked.
     */
    private boolean brightnessBoosted;

    private View.OnClickListener flashListener;
    private View.OnClickListener galleryListener;
    private View.OnClickListener switchCameraListener;
    private View.OnClickListener takePhotoListener;
    private View.OnClickListener timerListener;

    /**
     * The click listeners are built once here. galleryButton gets its listener in onCreateView and
     * the rest are attached in bindViews.
     */
    public PipCameraFragment()
    {
        super();
        flashListener = new FlashClickListener(this);
        galleryListener = new GalleryClickListener(this);
        switchCameraListener = new SwitchCameraClickListener(this);
        takePhotoListener = new TakePhotoClickListener(this);
        timerListener = new TimerClickListener();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "PipCameraFragment onCreate");
        // The cast ties this fragment to PipRealTimeCameraActivity; under any other host it throws
        // ClassCastException here.
        activity = (PipRealTimeCameraActivity) getActivity();
        backgroundHelper = new FilterBarHelper(activity, 4);
        activity.setCameraFragment(this);
        // add the initial scene
        sceneList.add(PipSceneType.PIP_SCENE);
        if (this.getArguments() == null) {
            Log.e("PipCameraFragment", "getArguments() is null");
        }
        initPipState();
        initGestureDetector();
    }

    /**
     * Built once; the null check keeps a repeated call from replacing the existing detector.
     */
    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity,new GestureListener(this));

        }
    }



    /**
     * Empty hook called from onCreate after the argument check and before any view exists, so a
     * subclass can set up state first.
     */
    protected void initPipState()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v(TAG, "PipCameraFragment onCreateView");
        // The order below matters. Screen size must be read before initCameraView passes it to the
        // camera, cameraView must exist before bindViews sizes its container, and bindViews must
        // find the panels and buttons before refreshTheme styles them.
        rootView = inflater.inflate(R.layout.gi, container, false);
        splashLayout = (RelativeLayout) rootView.findViewById(R.id.a61);
        fadeOutSplash();

        hintText = getResources().getString(R.string.xa);
        processingText = getResources().getString(R.string.wb);
        galleryButton = (ImageView) rootView.findViewById(R.id.a66);
        galleryButton.setOnClickListener(galleryListener);

        readScreenSize();
        initCameraView(rootView);

        bindViews(rootView);

        refreshTheme();
        return rootView;
    }

    /**
     * Fades the splash layout from fully opaque to transparent over 2000 ms.
     */
    private void fadeOutSplash() {
        Animation fadeOut = new AlphaAnimation(1, 0);

        fadeOut.setDuration(2000);

        fadeOut.setAnimationListener(new SplashFadeListener(this));
        splashLayout.startAnimation(fadeOut);

    }

    /**
     * The fade does not keep its end state, so without hiding the splash in onAnimationEnd the
     * layout would jump back to full opacity when the animation ends.
     */
    class SplashFadeListener implements Animation.AnimationListener {
        final PipCameraFragment owner;

        SplashFadeListener(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            owner.splashLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * The camera and image GL views are paused before the superclass call. The light sensor
     * listener is then removed so readings stop while the screen is hidden.
     */
    @Override
    public void onPause()
    {
        if (cameraView != null && cameraView.getRender() != null) {
            cameraView.pauseAll();
            Log.e(TAG, "mCameraSurfaceView.isFrontFacing()=" + cameraView.isFrontFacing());
        }
        if (imageSurfaceView != null && imageSurfaceView.getRender() != null) {
            imageSurfaceView.onPause();
        }
        super.onPause();
        unregisterLightSensor();
        Log.e(TAG, "PipCameraFragment onPause");
    }

    @Override
    public void onResume()
    {
        // The scene list is rebuilt from PipSceneLoader on every resume. refreshSceneSelection
        // then keeps currentScene if it is still listed, or picks a default.
        super.onResume();
        if (cameraView != null && cameraView.getRender() != null) {
            cameraView.resumeAll();
            if (null != getActivity()) {
                // Sound defaults to off when the setting is absent.
                cameraView.setSoundOn(PipSettings.getBoolean(PipSettings.KEY_SOUND_ON, getActivity(), false));
            }

            styleList.removeAllItems();
            styleList.addPipItems(PipSceneLoader.loadScenes(activity));
            refreshSceneSelection();
        }

        registerLightSensor();

        // Any dark overlay from before the pause is hidden; showOverlayIfDark shows it again only
        // when asked and the light level is low.
        overlayView.setVisibility(View.INVISIBLE);
        if (imageSurfaceView != null && imageSurfaceView.getRender() != null) {
            imageSurfaceView.onResume();
        }

        // Clears the taking-photo flag so a capture left unfinished when the fragment paused does
        // not stay flagged after resume.
        cameraView.setIsTakingPhoto(false);
        Log.e(TAG, "PipCameraFragment onResume");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // destroyed is raised first so selectScene ignores later callbacks. Pending countdown
        // steps (what 2) are dropped so no photo is taken afterwards. The executor stops accepting
        // work, but a save already queued still runs to the end.
        destroyed = true;
        newHandler.removeMessages(2);
        executor.shutdown();
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the scene's foreground bitmap, its mask bitmap with mask info, and its background width
     * and height on the camera view. Does nothing for a null scene or before cameraView exists.
     */
    private void applyPipScene(PipSceneInfo pipSceneInfo) {
        if (pipSceneInfo != null && cameraView != null) {
            Log.e(TAG, "setGLSurfaceViewPipInfo");
            cameraView.setPipForeBitmap(pipSceneInfo.getForeBitmap(activity));
            cameraView.setPipMaskBitmapInfo(pipSceneInfo.getMaskBitmap(activity),
                    pipSceneInfo.getMaskInfo());
            cameraView.setPipBackGroundSize(pipSceneInfo.getBackgroundSize().x, pipSceneInfo
                    .getBackgroundSize().y);

        }
    }

    /**
     * The store entry item does not become the scene. It opens the store with request code 1006,
     * and onActivityResult reloads the list when that request returns.
     */
    @Override
    public void onPipItemSelected(PipSceneInfo pipSceneInfo) {
        Log.e("TDFSceneInfo", "pipItemSelected " + pipSceneInfo.sceneId);
        if (pipSceneInfo.isStoreEntry()) {
            StoreNavigator.openStoreForResult(PipCameraFragment.this, 1006, 4);
            ProStatistics.logCustomEvent("custom_cli_fstore_c", "2");
            ProStatistics.logClickEvent("click_fstore", "-1", 8);
        } else {
            selectScene(pipSceneInfo);
            if (pipSceneInfo != null) {
                ProStatistics.logEventWithValue("pip_scene_cli", pipSceneInfo.getPackageName());
                ProStatistics.logEventWithValue("pip_scene_cli_camera", pipSceneInfo.getPackageName());
            }
        }
    }

    /**
     * Records the scene as current and applies it to the preview. After destroy the call is
     * ignored and currentScene keeps its old value.
     */
    public void selectScene(PipSceneInfo sceneInfo)
    {
        if (destroyed) {
            return;
        }

        currentScene = sceneInfo;
        applyPipScene(sceneInfo);

    }

    @Override
    public void onPipCropProgressUpdate(int percent)
    {

    }

    /**
     * A crop failure only closes the loading indicator opened by cropImageStarted or by the
     * gallery path.
     */
    @Override
    public void onPipCropError(Exception exception)
    {
        Log.v(TAG, "PipCameraFragment onCropFailed");
        if (activity != null) {
            activity.hideLoading();
        }
    }

    /**
     * A null result is only logged. A bitmap goes to the image GL view, whose processImage reports
     * back through CropResultHandler together with the crop source, so the handler knows which
     * path started the work.
     */
    @Override
    public void onPipCropFinish(final Bitmap pipForegroundBitmap, int cropSource)
    {
        if (pipForegroundBitmap == null) {
            Log.v("cropImagefail", "cropImagefail");
        }
        if (pipForegroundBitmap != null) {
            imageSurfaceView.setSourceBitmap(pipForegroundBitmap);
            imageSurfaceView.processImage(pipForegroundBitmap, processingText,
                    new CropResultHandler(this, cropSource));
        }
    }

    /**
     * Receives the processed background bitmap in msg.obj and stores it on the activity. Source
     * 2000 tells the activity the effect is ready and hides the image view. Source 3000, the
     * gallery path, does the same after closing the loading indicator opened in onActivityResult.
     * Any other source only stores the bitmap, and a message without obj is ignored.
     */
    class CropResultHandler extends Handler {
        final PipCameraFragment owner;
        final int cropMode;

        CropResultHandler(PipCameraFragment owner, int cropMode)
        {
            this.owner = owner;
            this.cropMode = cropMode;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                final Bitmap pipBitmap = (Bitmap) msg.obj;
                owner.activity.setBackEffectBitmap(pipBitmap);
                if (cropMode == 2000) {
                    if (owner.activity != null) {
                        owner.activity.onBackEffectReady();
                        owner.imageSurfaceView.setVisibility(View.GONE);
                    }
                } else if (cropMode == 3000) {
                    owner.activity.hideLoading();
                    if (owner.activity != null) {
                        owner.activity.onBackEffectReady();
                        owner.imageSurfaceView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    ;

    /**
     * Looks up the controls, wires the listeners, fills the scene list, picks the first scene and
     * makes the preview container square.
     */
    private void bindViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.j6);
        flashButton = (MultiToggleImageButton) rootView.findViewById(R.id.vb);
        timerButton = (MultiToggleImageButton) rootView.findViewById(R.id.vd);
        takePhotoButton = (ImageView) rootView.findViewById(R.id.a3y);
        takePhotoBackground = (ImageView) rootView.findViewById(R.id.a3x);

        switchCameraButton = (ImageButton) rootView.findViewById(R.id.ve);

        backButton.setOnClickListener(new BackButtonListener(this));
        flashButton.setOnClickListener(flashListener);

        switchCameraButton.setOnClickListener(switchCameraListener);

        takePhotoButton.setOnClickListener(takePhotoListener);

        timerButton.setOnClickListener(timerListener);
        hintView = (TextView) rootView.findViewById(R.id.hn);
        styleList = (TPipStyleListScrollView) rootView.findViewById(R.id.a64);
        styleList.setVisibility(View.VISIBLE);

        // When the store entrance sits apart from the list, the helper places it in its own
        // layout. It opens the same store request, 1006, as the in-list store item.
        if (ShareRecorder.isStoreEntranceSeparate()) {
            RelativeLayout bgLayout = (RelativeLayout) rootView
                    .findViewById(R.id.a63);
            backgroundHelper.setupStoreEntrance(bgLayout, styleList,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            StoreNavigator.openStoreForResult(PipCameraFragment.this, 1006, 4);
                            ProStatistics.logCustomEvent("custom_cli_fstore_d", "2");
                            ProStatistics.logClickEvent(
                                    "click_fstore", "-1",
                                    8);

                        }
                    });

        }

        overlayView = rootView.findViewById(R.id.a60);
        overlayView.setVisibility(View.INVISIBLE);
        topPanel = (LinearLayout) rootView.findViewById(R.id.j5);
        bottomPanel = (RelativeLayout) rootView.findViewById(R.id.a65);
        List<PipSceneInfo> sceneInfos;

        sceneInfos = PipSceneLoader.loadScenes(activity);
        styleList.addPipItems(sceneInfos);
        styleList.setCallback(this);

        // A package name passed by the launching intent preselects that scene.
        // refreshSceneSelection below replaces it with a default if it is null or not in the list.
        String packageName = activity.getIntent().getStringExtra(
                "com.jb.zcamera.extra.PACKAGE_NAME");
        if (!TextUtils.isEmpty(packageName)) {

            currentScene = styleList.getTDFSceneInfo(packageName);

        }

        refreshSceneSelection();

        // setting of surfaceContainer and cameraView's size, Begin
        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout surfaceContainer = (FrameLayout) rootView
                .findViewById(R.id.a5x);
        RelativeLayout.LayoutParams surfaceContainerParams = (RelativeLayout.LayoutParams) surfaceContainer
                .getLayoutParams();
        // Width and height are both set to the screen width, so the preview area is square: on a
        // 1080-pixel-wide display it is 1080 by 1080.
        surfaceContainerParams.width = dm.widthPixels;
        surfaceContainerParams.height = dm.widthPixels;

        if (cameraView != null && cameraView.getRender() != null) {
            cameraView.setSurfaceContainerSize(dm.widthPixels, dm.widthPixels);
        }

        surfaceContainer.setLayoutParams(surfaceContainerParams);
        // setting of surfaceContainer and cameraView's size, End
    }

    /**
     * Keeps currentScene when it has a package name and is found in the list. Otherwise it takes
     * position 0 when the store entrance sits outside the list, or position 1 when it does not. It
     * then marks that item selected and applies it. The list must hold an item at the chosen
     * position, because currentScene is used right after.
     */
    private void refreshSceneSelection() {
        if (currentScene == null || currentScene.getPackageName() == null
                || styleList.getTDFSceneInfoIndex(currentScene) < 0) {
            if (ShareRecorder.isStoreEntranceSeparate()) {
                currentScene = styleList.getTDFSceneInfo(0);
            } else {
                currentScene = styleList.getTDFSceneInfo(1);
            }
        }
        styleList.setItemSelected(currentScene.sceneId, true);
        selectScene(currentScene);
    }

    /**
     * Full display size in pixels, read with the deprecated Display getters; it is used only to
     * set the camera parameters in initCameraView.
     */
    private void readScreenSize()
    {
        @SuppressWarnings("deprecation")
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

    }

    /**
     * Makes this fragment both the capture and the operate callback of the camera view, so the
     * camera callbacks implemented below arrive here. The camera starts in photo mode with no
     * fixed ratio. The image view's surface events come to the empty SurfaceHolder methods.
     */
    private void initCameraView(View rootView)
    {
        cameraView = (PipCameraGLSurfaceView) rootView.findViewById(R.id.a5z);
        cameraView.setNeedTestFPS(true);
        cameraView.setCameraCaptureCallBack(PipCameraFragment.this);
        cameraView.setCameraOperateCallBack(PipCameraFragment.this);
        cameraView.initCameraPara(screenWidth, screenHeight,
                CameraGLSurfaceView.CameraState.STATE_TAKE_PHOTO, CameraGLSurfaceView.CameraRatio.Ratio_none);

        imageSurfaceView = (ImageGLSurfaceView) rootView.findViewById(R.id.a5y);
        imageSurfaceView.getHolder().addCallback(this);

    }

    @Override
    public void cropImageStarted(int source)
    {
        activity.showLoading();
    }

    /**
     * For each source, the first result becomes the activity's foreground bitmap. A background
     * task starts only when the bitmap is not null and the activity has no back effect bitmap yet,
     * and it reports back to this fragment. Sources 2000 and 3000 pass their code on so
     * CropResultHandler can finish the flow, while source 1000 leaves the task's source unset. An
     * empty result list does nothing.
     */
    @Override
    public void cropImageDidProcessed(ArrayList<Bitmap> results, int source)
    {
        Log.v("CropImageDidProcessed", "CropImageDidProcessed");
        if (results.size() > 0) {
            if (1000 == source) {
                Bitmap bitmap = results.get(0);
                activity.setPipForeBitmap(bitmap);
                if (activity.getBackEffectBitmap() == null && bitmap != null) {
                    PipBackgroundTask pipBackgroundTask = new PipBackgroundTask(
                            bitmap);
                    pipBackgroundTask.setListener(this);
                    pipBackgroundTask.execute(getActivity());
                }

            } else if (2000 == source) {
                Bitmap bitmap = results.get(0);
                activity.setPipForeBitmap(bitmap);
                if (activity.getBackEffectBitmap() == null && bitmap != null) {
                    PipBackgroundTask pipBackgroundTask = new PipBackgroundTask(
                            bitmap);
                    pipBackgroundTask.setListener(this);
                    pipBackgroundTask.setSource(2000);
                    pipBackgroundTask.execute(getActivity());
                }

            } else if (3000 == source) {
                Bitmap bitmap = results.get(0);
                activity.setPipForeBitmap(bitmap);
                if (activity.getBackEffectBitmap() == null && bitmap != null) {
                    PipBackgroundTask pipBackgroundTask = new PipBackgroundTask(
                            bitmap);
                    pipBackgroundTask.setListener(this);
                    pipBackgroundTask.setSource(3000);
                    pipBackgroundTask.execute(getActivity());
                }
            }
        }
    }

    /**
     * A gallery pick (3021) with RESULT_OK shows loading and starts an image load of that one URI
     * at cropSize with source 3000; its results come back to cropImageDidProcessed. The store
     * request 1006 is handled whatever the result code: the list is reloaded, the returned package
     * becomes current if it is still listed, and refreshSceneSelection applies the choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK) {
            Log.v("resultCode", String.valueOf(resultCode));
            Log.v("requestCode", String.valueOf(requestCode));
            Uri uri = null;
            switch (requestCode) {
            case GALLERY_ACTIVITY_CODE:
                uri = data.getData();
                activity.showLoading();
                PipImageLoadTask task = new PipImageLoadTask();
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                uriList.add(uri);
                task.setUris(uriList);
                task.setListener(this);
                task.setSize(cropSize);
                task.setSource(3000);

                task.execute(uriList);
                break;
            default:
                break;
            }
        }
        if (requestCode == 1006) {
            styleList.removeAllItems();
            styleList.addPipItems(PipSceneLoader.loadScenes(activity));
            if (data != null) {
                String packageName = data.getStringExtra("extra_package_name");
                if (packageName != null && styleList.getTDFSceneInfo(packageName) != null) {
                    currentScene = styleList.getTDFSceneInfo(packageName);

                }
            }
            refreshSceneSelection();
        }
    }

    class BackButtonListener implements View.OnClickListener {
        final PipCameraFragment owner;

        BackButtonListener(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.backBtnClicked(v);
        }
    }

    ;

    /**
     * Advances the delay in a cycle. From 10 s (index 3) the next tap gives (3 + 1) % 4 = 0,
     * meaning no delay, and shows "0s" as a one-second hint. The button image follows the same
     * index.
     */
    class TimerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            timerIndex++;
            timerIndex %= TIMER_OPTIONS.length;

            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = TIMER_OPTIONS[timerIndex] + "s";
            newHandler.sendMessage(msg);

            timerButton.setState(timerIndex);
            ProStatistics.logEvent("pip_camera_timer_cli");
        }
    }

    ;

    class TakePhotoClickListener implements View.OnClickListener {
        final PipCameraFragment owner;

        TakePhotoClickListener(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // With a delay set, any running countdown is cancelled and a new one starts at the
            // chosen seconds, so a second tap restarts the countdown instead of adding another.
            // With no delay the photo is taken at once.
            if (timerIndex > 0) {
                newHandler.removeMessages(2);
                Message msg = newHandler.obtainMessage(2,
                        Integer.valueOf(TIMER_OPTIONS[timerIndex]).intValue(), 0);
                newHandler.sendMessage(msg);
            } else {
                owner.cameraView.takePhoto();
                ProStatistics.logEvent("pip_camera_take_photo");
                if (currentScene != null) {
                    ProStatistics.logEventWithValue("pip_scene_take_photo",
                            currentScene.getPackageName());
                }
            }
        }
    }

    class SwitchCameraClickListener implements View.OnClickListener {
        final PipCameraFragment owner;

        SwitchCameraClickListener(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        /**
         * After switchCamera the taking-photo flag is cleared; flash and scene are reapplied
         * later, when the camera calls onSwitchCamera.
         */
        @Override
        public void onClick(View v) {
            owner.cameraView.switchCamera();
            owner.cameraView.setIsTakingPhoto(false);
            ProStatistics.logEvent("pip_camera_front_cli");
        }
    }

    ;

    class GalleryClickListener implements View.OnClickListener {
        final PipCameraFragment owner;

        GalleryClickListener(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            owner.openGallery();
            ProStatistics.logEvent("pip_camera_slc_photo_cli");
        }
    }

    ;

    class FlashClickListener implements View.OnClickListener {
        final PipCameraFragment owner;

        FlashClickListener(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // Skipped when the camera reports no flash modes, which also avoids a modulo by zero.
            // With modes [off, on, auto] the index goes 0 to 1 to 2 and back to 0.
            if (owner.cameraView.getFlashLightList().size() != 0) {
                owner.flashIndex += 1;
                owner.flashIndex = owner.flashIndex
                        % owner.cameraView.getFlashLightList().size();
                updateFlashState(owner.flashIndex);
            }
            ProStatistics.logEvent("pip_camera_flash_cli");
        }
    }

    ;

    /**
     * Any failure to open the gallery is caught and only printed, and the screen stays as it was.
     */
    protected void openGallery() {
        try {
            ActivityUtil.openGallery(getActivity());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code matched in onActivityResult for gallery picks.
     */
    private static final int GALLERY_ACTIVITY_CODE = 3021;

    public void backBtnClicked(View v)
    {
        if (activity != null) {
            activity.exit();
        }

    }

    // Clears the dismissed state unless the fragment is gone or switches are disabled
    public void dismissPip(boolean disableSwitches)
    {
        // The host activity keeps its own copy of the flag, so both are set together here.
        if (!destroyed && !disableSwitches) {
            pipDismissed = false;
            activity.pipDismissed = pipDismissed;
        }
    }

    /**
     * Re-applies the current flash mode on the UI thread after the camera reports a parameter
     * error.
     */
    @Override
    public void onParametersError() {
        activity.runOnUiThread(new ReapplyFlashRunnable(this));
    }

    /**
     * The new camera may offer different flash modes, so the index returns to 0. The flash state
     * and the current scene are applied again on the UI thread. The switching flag is cleared
     * right away, before that runnable runs.
     */
    @Override
    public void onSwitchCamera() {
        flashIndex = 0;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateFlashState(flashIndex);
                if (currentScene != null) {
                    selectScene(currentScene);
                }
            }
        });
        cameraView.setIsSwitchCamera(false);
    }

    private static final String TAG = "PipCameraFragment";

    class ReapplyFlashRunnable implements Runnable {
        final PipCameraFragment owner;

        ReapplyFlashRunnable(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void run() {
            updateFlashState(owner.flashIndex);
        }
    }

    /**
     * Maps the mode string at flashIndex to a button state that matches the image order in
     * refreshTheme: off 0, on 1, auto 2, torch 3, light off 4, light on 5. Only the first four are
     * sent to the camera. "light on" raises screen brightness, and any other mode restores it if
     * it was raised. An empty list shows state 0, and an index beyond the list changes nothing.
     */
    private void updateFlashState(int flashIndex) {
        ArrayList<String> flashLight = cameraView.getFlashLightList();
        if (flashLight.size() == 0) {
            flashButton.setState(0);

        } else if (flashIndex < flashLight.size()) {
            if (flashLight.get(flashIndex).equals("auto")) {
                flashButton.setState(2);
                cameraView.setCameraFlashlight("auto");
            }
            if (flashLight.get(flashIndex).equals("off")) {
                flashButton.setState(0);
                cameraView.setCameraFlashlight("off");
            }
            if (flashLight.get(flashIndex).equals("on")) {
                flashButton.setState(1);
                cameraView.setCameraFlashlight("on");
            }
            if (flashLight.get(flashIndex).equals("torch")) {
                flashButton.setState(3);
                cameraView.setCameraFlashlight("torch");
            }
            if (flashLight.get(flashIndex).equals("light off")) {
                flashButton.setState(4);
            }
            if (flashLight.get(flashIndex).equals("light on")) {
                flashButton.setState(5);
                setScreenBrightness(true);
            } else if (brightnessBoosted) {
                setScreenBrightness(false);
            }

        }
    }

    /**
     * 1.0 is full brightness for this window, and -1 returns control to the user's preferred
     * brightness, as defined by WindowManager.LayoutParams.
     */
    private void setScreenBrightness(boolean toMax) {
        brightnessBoosted = toMax;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (toMax) {
            lp.screenBrightness = 1.0f;
        } else {
            lp.screenBrightness = -1.0f;
        }
        activity.getWindow().setAttributes(lp);
    }

    // Output size of the captured picture, chosen by size level and screen width
    private int computePreviewSize(int sizeLevel, int width) {
        // Examples: level 1 with width 250 gives 300, and with width 720 gives 640. Any other
        // level with width 1080 gives 960, and with width 1440 gives 1280.
        int screenSize = 300;
        if (sizeLevel == 1) {
            if (width < 300) {
                screenSize = 300;
            } else if (width < 600) {
                screenSize = 640;
            } else {
                screenSize = 640;
            }
        } else {
            if (width < 900) {
                screenSize = 800;
            } else if (width < 1200) {
                screenSize = 960;
            } else {
                screenSize = 1280;
            }
        }

        return screenSize;
    }

    /**
     * One worker thread, so captures are decoded and saved one after another in the order they
     * were taken; shut down in onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * UI work is posted with runOnUiThread. If no output file can be created, a toast tells the
     * user, the preview restarts and the taking-photo flag is cleared. Otherwise loading shows and
     * the work moves to the executor, with the output size and file path fixed at this point.
     */
    @Override
    public void onPictureTaken(final byte[] data) {
        activity.runOnUiThread(new HideOverlayRunnable(this));
        final int outSize = computePreviewSize(
                com.jb.zcamera.pip.activity.pip.fragment.PipScreenSize.getSizeLevel(),
                com.jb.zcamera.pip.activity.pip.fragment.PipScreenSize.getScreenWidth());
        File fileFolder = null;
        try {
            fileFolder = com.jb.zcamera.pip.activity.pip.fragment.PipFileHelper
                    .createImageFile(true, activity);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (fileFolder == null) {
            Toast.makeText(activity.getApplicationContext(),
                    R.string.l9, Toast.LENGTH_SHORT)
                    .show();
            cameraView.startPreview();
            cameraView.setIsTakingPhoto(false);
        } else {
            final String filePath = fileFolder.getAbsolutePath();
            final Uri imageUri = Uri.fromFile(fileFolder);
            activity.showLoading();

            executor.execute(new PictureSaveRunnable(this, data, outSize,
                    filePath, imageUri));
        }

    }

    /**
     * Decodes, orients, filters and saves one capture away from the UI thread, then reports the
     * outcome through ProcessCallback.
     */
    class PictureSaveRunnable implements Runnable
    {
        final PipCameraFragment owner;
        final byte[] jpegData;
        final int previewSize;
        final String filePath;
        final Uri imageUri;

        PictureSaveRunnable(PipCameraFragment owner, byte[] jpegData, int previewSize, String filePath, Uri imageUri)
        {
            this.owner = owner;
            this.jpegData = jpegData;
            this.previewSize = previewSize;
            this.filePath = filePath;
            this.imageUri = imageUri;
        }

        @Override
        public void run() {
            // previewSize is used as both bounds, for example 960 by 960 for level 2 on a
            // 1080-pixel-wide screen.
            Bitmap bitmap = com.jb.zcamera.pip.view.PipBitmapUtils
                    .decodeBitmap(jpegData,
                            previewSize, previewSize);

            // Each post-operation applies after the previous one. First comes the device-dependent
            // rotation from PipRotationHelper, then a horizontal mirror for the front camera.
            Matrix mat = new Matrix();
            mat.postRotate(com.jb.zcamera.pip.activity.pip.fragment.PipRotationHelper.getRotation(activity,
                    cameraView.isFrontFacing()));

            if (cameraView.isFrontFacing()) {
                mat.postScale(-1, 1);
            }

            // The fixed 180° rotation followed by a horizontal mirror maps (x, y) to (-x, -y) and
            // then to (x, -y), so the pair amounts to a vertical flip.
            mat.postRotate(180);
            mat.postScale(-1, 1);

            Bitmap pipBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), mat, true);
            // Applies PipGpuFilter at intensity 0.8, not inverted. The filtered bitmap becomes the
            // activity's foreground and is the bitmap that gets saved.
            PipGpuImage gpuImage = new PipGpuImage(PipConfig.getContext());
            PipGpuFilter gpuFilter = new PipGpuFilter();
            gpuFilter.setIntensity(0.8f);
            gpuFilter.setInverted(false);

            gpuImage.setFilter(gpuFilter);
            Bitmap resultBit = gpuImage.getFilteredBitmap(pipBitmap);

            Bitmap foreResultBit = resultBit;
            activity.setPipForeBitmap(foreResultBit);
            PipSaveTask saveTask = new com.jb.zcamera.pip.activity.pip.fragment.PipSaveTask();
            saveTask.save(resultBit, filePath, activity,
                    new ProcessCallback(this));
        }

        /**
         * Both outcomes post their UI work to the activity. On failure, loading closes, the same
         * toast as for a file error appears, the preview restarts and the taking-photo flag is
         * cleared.
         */
        class ProcessCallback implements ProcessResultListener {
            final PictureSaveRunnable owner;

            ProcessCallback(PictureSaveRunnable owner)
            {
                this.owner = owner;
            }

            @Override
            public void onSuccess() {
                activity.runOnUiThread(new ShowResultRunnable(this));
            }

            @Override
            public void onFailure() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.hideLoading();
                        Toast.makeText(activity.getApplicationContext(),
                                R.string.l9, Toast.LENGTH_SHORT)
                                .show();
                        cameraView.startPreview();
                        cameraView.setIsTakingPhoto(false);
                    }
                });
            }

            /**
             * Posts once more to the UI thread, where StartProcessActivityRunnable does the
             * launch.
             */
            class ShowResultRunnable implements Runnable
            {
                final ProcessCallback owner;

                ShowResultRunnable(ProcessCallback owner)
                {
                    this.owner = owner;
                }

                @Override
                public void run() {
                    activity.runOnUiThread(new StartProcessActivityRunnable(this));
                }

                class StartProcessActivityRunnable implements Runnable
                {
                    final ShowResultRunnable owner;

                    StartProcessActivityRunnable(ShowResultRunnable owner)
                    {
                        this.owner = owner;
                    }

                    /**
                     * Opens PipProcessActivity with the saved file's URI as a string, the current
                     * scene's package if there is one, IsPrivate false and Entrance 0. When this
                     * screen was started with the capture-to-edit-and-publish action, that action
                     * and its topic and function ids (default -1) are forwarded, and this activity
                     * finishes after the launch.
                     */
                    @Override
                    public void run() {
                        if (activity != null) {
                            activity.hideLoading();
                        }
                        if (imageUri != null) {
                            Intent intent = new Intent(getActivity(),
                                    PipProcessActivity.class);

                            if ("com.jb.zcamera.action.PIP_CAPTURE_TO_EDIT_AND_PUBLISH"
                                    .equals(getActivity().getIntent().getAction())) {
                                intent.setAction(getActivity().getIntent()
                                        .getAction());
                                intent.putExtra(
                                        "com.jb.zcamera.extra.TOPIC_ID",
                                        getActivity()
                                                .getIntent()
                                                .getIntExtra(
                                                        "com.jb.zcamera.extra.TOPIC_ID",
                                                        -1));
                                intent.putExtra(
                                        "com.jb.zcamera.extra.FUNCTION_ID",
                                        getActivity()
                                                .getIntent()
                                                .getIntExtra(
                                                        "com.jb.zcamera.extra.FUNCTION_ID",
                                                        -1));
                            }
                            intent.putExtra("SelectedImageUri",
                                    imageUri.toString());
                            if (currentScene != null) {
                                intent.putExtra("SelectedPIPPkName",
                                        currentScene.getPackageName());
                            }
                            intent.putExtra("IsPrivate", false);
                            intent.putExtra("Entrance", 0);
                            startActivity(intent);
                            if ("com.jb.zcamera.action.PIP_CAPTURE_TO_EDIT_AND_PUBLISH"
                                    .equals(getActivity().getIntent().getAction())) {
                                getActivity().finish();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the dark overlay on the UI thread as soon as a picture arrives.
     */
    class HideOverlayRunnable implements Runnable {
        final PipCameraFragment owner;

        HideOverlayRunnable(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.overlayView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The image view's surface holder reports here; these events need no work.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Releases the camera first, then shows the error toast on the UI thread;
     * ShowErrorToastRunnable limits it to one per fragment.
     */
    @Override
    public void onError(String description, Exception e)
    {
        e.printStackTrace();
        if (cameraView != null) {
            cameraView.releaseCamera();
        }

        activity.runOnUiThread(new ShowErrorToastRunnable(PipCameraFragment.this));

    }

    /**
     * Shows the overlay only when the camera asks for it and the last light reading is below 10
     * lux. The starting reading of 0 counts as dark.
     */
    @Override
    public void showOverlayIfDark(boolean value) {
        if (value == true) {
            if (lightLevel < 10) {
                activity.runOnUiThread(new ShowOverlayRunnable(PipCameraFragment.this));
            }
        }

    }

    class ShowOverlayRunnable implements Runnable
    {
        final PipCameraFragment owner;

        ShowOverlayRunnable(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void run() {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    class ShowErrorToastRunnable implements Runnable
    {
        final PipCameraFragment owner;

        ShowErrorToastRunnable(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void run() {

            try {
                // toastShown is cleared before the toast is built, and anything thrown while
                // showing it is swallowed, so later errors never show the toast again either way.
                if (toastShown) {
                    toastShown = false;

                    Toast.makeText(getActivity(), R.string.c4,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onFpsChange(final int value)
    {
        Map<String, String> evn = new HashMap<String, String>();
        String fpsNumberCount = "2.43" + value;
        evn.put("FPS Count", fpsNumberCount);
    }

    /**
     * A new listener is registered at UI rate on each resume. When the device has no light sensor,
     * nothing is registered and lightLevel keeps its last value.
     */
    private void registerLightSensor()
    {
        sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.getSensorList(Sensor.TYPE_ALL);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        if (lightSensor != null)
        {
            Log.e(TAG, "light sensor maximum = " + lightSensor.getMaximumRange());
            lightSensorListener = new LightSensorListener(this);
            sensorManager.registerListener(lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Keeps only the first value of each event, which for a light sensor is the ambient level in
     * lux.
     */
    class LightSensorListener implements SensorEventListener
    {
        final PipCameraFragment owner;

        LightSensorListener(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            lightLevel = event.values[0];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.e(TAG, "accuracy = " + accuracy);

        }
    }

    /**
     * Removes the listener from the latest registration; nothing happens when none was made.
     */
    private void unregisterLightSensor()
    {
        if (lightSensorListener != null)
        {
            if (lightSensor != null)
                sensorManager.unregisterListener(lightSensorListener, lightSensor);
        }
    }

    @Override
    public void onDismissRequested() {
        dismissPip(false);
    }

    /**
     * Styles every view found in bindViews, so it must run after bindViews. The image ID arrays
     * fix the order of the timer states (off, 3s, 5s, 10s) and the flash states (off, on, auto,
     * torch, light off, light on) that the click listeners and updateFlashState index into.
     */
    @Override
    public void refreshTheme()
    {
        super.refreshTheme();
        int themeColor = getThemeColor();
        int textColor = getThemeTextColor();

        rootView.setBackgroundDrawable(getThemeBackground(R.drawable.image_edit_main_bg,
                R.drawable.main_bg_color));
        topPanel.setBackgroundDrawable(getThemeBackground(R.drawable.top_panel_bg,
                R.drawable.primary_color));
        bottomPanel.setBackgroundDrawable(getThemeBackground(R.drawable.image_edit_bottom_bg,
                R.drawable.primary_color));

        takePhotoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_selector));
        takePhotoBackground.setImageDrawable(
                getThemeDrawable(R.drawable.main_take_photo_bg));
        backButton.setImageDrawable(
                getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(
                getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        timerButton.overrideImageIds(new int[] {
                R.drawable.main_top_delay_off,
                R.drawable.main_top_delay_3s,
                R.drawable.main_top_delay_5s,
                R.drawable.main_top_delay_10s
        });
        timerButton.setBackgroundDrawable(
                getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        flashButton.overrideImageIds(new int[] {
                R.drawable.main_top_flash_off,
                R.drawable.main_top_flash_on,
                R.drawable.main_top_flash_auto,
                R.drawable.main_top_flash_torch,
                R.drawable.main_top_light_off,
                R.drawable.main_top_light_on
        });
        flashButton.setBackgroundDrawable(
                getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        switchCameraButton.setImageDrawable(getThemeDrawable(R.drawable.camera_swtich_camera));
        switchCameraButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

        if (backgroundHelper != null) {
            backgroundHelper.doThemeChanged(themeColor, textColor);
        }

    }

    @Override
    public void refreshThemeColor()
    {
        super.refreshThemeColor();
        int themeColor = getThemeColor();
        int textColor = getThemeTextColor();
        // Only the two panels take the plain theme color here; the other views keep the drawables
        // set in refreshTheme.
        topPanel.setBackgroundColor(themeColor);
        bottomPanel.setBackgroundColor(themeColor);
    }


    private void showHint(String title)
    {
        // Cancelling the pending hide first gives each new hint its full second. An empty or null
        // title only cancels that hide and leaves the view as it is.
        newHandler.removeMessages(1);// remove previous hiding message
        if (!TextUtils.isEmpty(title)) {
            hintView.setText(title);
            hintView.setVisibility(View.VISIBLE);
            newHandler.sendEmptyMessageDelayed(1, 1000);// hide hint after one second
        }

    }

    private void hideHint()
    {
        hintView.setVisibility(View.GONE);
    }

    /**
     * One countdown step. For 3 s it shows "3s", then "2s" and "1s" one second apart; the step
     * with 0 hides the hint and takes the photo about three seconds after the tap. Each step posts
     * the next, and onDestroy or a new shutter tap removes the pending step.
     */
    private void handleCountdown(int seconds)
    {
        if (seconds == 0) {
            hintView.setVisibility(View.GONE);
            cameraView.takePhoto();
            ProStatistics.logEvent("pip_camera_take_photo");
            if (currentScene != null) {
                ProStatistics.logEventWithValue("pip_scene_take_photo",
                        currentScene.getPackageName());
            }
        } else {
            String title = seconds + "s";
            hintView.setText(title);
            hintView.setVisibility(View.VISIBLE);
            Message msg = newHandler.obtainMessage(2, seconds - 1, 0);
            newHandler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Only onFling acts. The other callbacks print, and onDown returns true so the detector keeps
     * following the gesture.
     */
    class GestureListener implements GestureDetector.OnGestureListener {
        final PipCameraFragment owner;

        GestureListener(PipCameraFragment owner)
        {
            this.owner = owner;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            System.out.println("onDown");

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            System.out.println("onShowPress");

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            System.out.println("onSingleTapUp");
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            System.out.println("onLongPress");

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            System.out.println("onFling");
            // A null start event is replaced with the end event, which makes both deltas zero, so
            // such a fling never qualifies.
            if (e1 == null) {
                e1 = e2;
            }
            Log.i(TAG, "onFling,e1,x:" + (e2.getX() - e1.getX()) + "  y:" + (e2.getY() - e1.getY()) + "  distanceX" + velocityX
                    + "  distanceY" + velocityY);
            // A fling qualifies when the finger moved more than 50 px down and the vertical speed
            // exceeds 100 px/s in either direction; for example, a move of 80 px with velocityY
            // -150 still qualifies.
            if ((e2.getY() - e1.getY() > 50) && Math.abs(velocityY) > 100) {
                if (gestureEnabled) {
                    pipDismissed = false;
                    dismissPip(false);
                }
            }

            return false;
        }
    }
}
