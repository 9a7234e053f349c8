/*
 * Lifecycle calls from the fragment open and close the device. openCamera picks a facing, applies
 * stored settings, sizes the preview and starts it once both the camera and the surface exist.
 * onPause and onFragmentPause cancel the timer, discard any recording and release the camera. A
 * photo flows from takePicture through an optional countdown to capture and then onJpeg, which
 * sends the JPEG to the collage, the beauty editor, a redraw-and-save or a direct save. Video and
 * motion share one MediaRecorder, whose presence marks a recording, and timers and the record
 * ticker run on a handler bound to the main looper.
 */
package com.jb.zcamera.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jb.zcamera.activity.BeutyActivity;
import com.jb.zcamera.camera.collage.CollageController;
import com.jb.zcamera.camera.fragment.BaseCameraFragment;
import com.jb.zcamera.camera.size.PreviewSize;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.utils.ShareRecorder;
import com.seals.camera360.selfie.beauty.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The camera engine of the camera page, on {@link android.hardware.Camera}: opens the front or
 * back camera into a preview in the page's container, takes photos (with self-timer, burst and
 * collage), records video and motion clips, and keeps the flash, HDR, grid, vignette, tilt-shift,
 * zoom, white balance, ISO, exposure and ratio settings. Pictures and clips are saved to
 * {@link CameraFeatures#getSavePath()}; a capture request from another app gets its result; a
 * shot in beauty mode goes to the beauty editor.
 * <p>
 * The live filter, beauty, vignette and tilt-shift drawing runs on OpenGL in the app; here the
 * preview is a plain surface and those effects are kept as settings only.
 */
public class CameraController {

    private static final String TAG = "CameraController";

    /**
     * Mode values are written to the saved state under STATE_MODE and read back as ints, so they
     * must keep their numbers.
     */
    public static final int MODE_VIDEO = 0;
    public static final int MODE_PHOTO = 1;
    public static final int MODE_BEAUTY = 2;
    public static final int MODE_MOTION = 3;

    /** Tilt-shift states, cycled by toggleTiltShift. */
    private static final int TILT_SHIFT_OFF = 0;
    private static final int TILT_SHIFT_RADIAL = 1;
    private static final int TILT_SHIFT_LINEAR = 2;

    /**
     * Burst limits: at most 20 shots, with the second and later shots each posted 200 ms after the
     * previous picture arrives.
     */
    private static final int BURST_MAX = 20;
    private static final long BURST_INTERVAL = 200;
    /**
     * Motion clips stop themselves at 10 000 ms of recorded time and are discarded below 1000 ms.
     * Both limits are compared with getRecordedMillis, so paused time does not count.
     */
    private static final long MOTION_MAX_MILLIS = 10000;
    private static final int MOTION_MIN_MILLIS = 1000;

    /**
     * Bundle keys written by saveInstanceState and read back in the constructor.
     */
    private static final String STATE_MODE = "camera_mode";
    private static final String STATE_COLLAGE = "camera_collage";

    private final BaseCameraFragment fragment;
    private final Activity activity;
    private final ViewGroup container;
    /**
     * Countdown steps, burst delays and the record ticker are posted here, which keeps them on the
     * main thread together with the fragment calls they make.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CollageController collageController = new CollageController();

    /**
     * One of the MODE_ constants. switchMode changes it and re-applies camera parameters when the
     * move crosses between still modes and video kinds.
     */
    private int mode;
    private Camera camera;
    /**
     * -1 means no camera was found; cameraInfo reads camera 0 in that case.
     */
    private int cameraId = -1;
    private SurfaceView previewView;
    /**
     * surfaceReady and previewing together gate startPreview: the preview starts only once both
     * the opened camera and the created surface exist, whichever arrives last.
     */
    private boolean surfaceReady;
    private boolean previewing;
    /**
     * Set while the pager is away from this page; openCamera does nothing while it is true.
     */
    private boolean paused;
    private View emojiEditView;

    /**
     * The device hold in degrees, snapped by onOrientationChanged to 0, 90, 180 or 270 and used
     * for the picture and video rotation.
     */
    private int orientation;
    private int uiRotation;
    private final float[] acceleration = new float[3];
    private final float[] rotationRate = new float[3];

    /**
     * -1 means no live filter.
     */
    private int filterIndex = -1;
    /**
     * Zoom as a share 0..1 of the camera's maximum, so the same share can be applied to cameras
     * with different zoom ranges.
     */
    private float zoomPortion;

    /**
     * True from capture until its JPEG callback or a failure; while set it blocks another shutter
     * capture and a burst start.
     */
    private boolean capturing;
    private int countdown;
    /**
     * Non-null only while a self-timer runs; a shutter press in that state cancels the timer
     * instead of shooting.
     */
    private Runnable countdownRunnable;
    private boolean bursting;
    private int burstCount;

    /**
     * A non-null recorder means a video or motion clip is recording, paused or not.
     */
    private MediaRecorder recorder;
    private File recordingFile;
    private boolean recordingPaused;
    /**
     * recordStart is when the current unpaused segment began; recordedBefore sums the earlier
     * segments.
     */
    private long recordStart;
    private long recordedBefore;
    /**
     * Set false when the finger slides off the motion button, so the clip is thrown away on
     * release.
     */
    private boolean motionValid = true;
    /**
     * Runs every 100 ms while recording and not paused. In motion mode it reports progress as a
     * percent of 10 s (2500 ms gives 25) and ends the clip at the limit; otherwise it shows the
     * elapsed time.
     */
    private final Runnable recordTicker = new Runnable() {
        @Override
        public void run() {
            // A run posted earlier may arrive after the recorder is already gone.
            if (recorder == null) {
                return;
            }
            long elapsed = getRecordedMillis();
            if (isMotionMode()) {
                fragment.updateMotionProgress((int) (elapsed * 100 / MOTION_MAX_MILLIS));
                if (elapsed >= MOTION_MAX_MILLIS) {
                    stopMotionCapture();
                    return;
                }
            } else {
                fragment.updateRecordTime(elapsed);
            }
            // Not re-posted after the motion limit or once the recorder is gone, which ends the
            // loop.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * mode is the page's requested starting mode. A saved state overrides it and restores the
     * collage type, using 0 when the key is absent.
     */
    public CameraController(BaseCameraFragment fragment, Bundle instanceState, ViewGroup container, int mode) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.container = container;
        this.mode = mode;
        if (instanceState != null) {
            this.mode = instanceState.getInt(STATE_MODE, mode);
            collageController.setType(instanceState.getInt(STATE_COLLAGE, 0));
        }
    }

    /** Puts the preview surface into the container. */
    public void init() {
        previewView = new SurfaceView(activity);
        previewView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // This callback may come before or after openCamera; startPreview waits until both
                // are ready.
                surfaceReady = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The flag keeps startPreview from using the surface until it is created again.
                surfaceReady = false;
                stopPreview();
            }
        });
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed, but only the lift acts, so one tap fires once.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onPreviewTapped();
                }
                return true;
            }
        });
        // The preview fills the container until layoutPreview knows the picture ratio.
        container.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // ---- lifecycle ----

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
        // While the pager is away, the camera stays closed until onFragmentResume.
        if (!fragment.isFragmentPaused()) {
            openCamera();
        }
    }

    public void onPause() {
        // The timer is stopped so no capture fires on a closed camera, and the recording is
        // discarded while the camera is still held so stopRecording can relock it before the
        // release.
        cancelCountdown();
        stopRecording(true);
        closeCamera();
    }

    /** The pager left the camera page: the camera is let go. */
    public void onFragmentPause() {
        // Set before onPause so a later onResume cannot reopen the camera while the page is
        // hidden.
        paused = true;
        onPause();
    }

    /** The pager came back to the camera page. */
    public void onFragmentResume() {
        paused = false;
        openCamera();
        fragment.hideCover();
    }

    public void onConfigurationChanged() {
        layoutPreview();
    }

    public void saveInstanceState(Bundle outState) {
        // Only the mode and the collage type go into the bundle; other settings are read from
        // CameraFeatures.
        outState.putInt(STATE_MODE, mode);
        outState.putInt(STATE_COLLAGE, collageController.getCollage().getType());
    }

    public void release() {
        onPause();
        if (previewView != null) {
            container.removeView(previewView);
        }
    }

    /** Leaves the camera screen. */
    public void exit() {
        release();
        activity.finish();
    }

    // ---- the camera device ----

    private int findCamera(boolean front) {
        // Returns the first camera facing the wanted way. If there is none it returns camera 0
        // when any camera exists, else -1; on a device with only a back camera, front=true gives
        // 0.
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    private void openCamera() {
        // An open camera is kept as it is, and nothing opens while the page is hidden.
        if (camera != null || paused) {
            return;
        }
        cameraId = findCamera(CameraFeatures.isFrontCamera());
        try {
            // No camera is turned into an exception so it shares the error path of a failed open.
            if (cameraId < 0) {
                throw new RuntimeException("no camera");
            }
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            DebugLog.error(TAG, "open camera failed", e);
            camera = null;
            fragment.showCameraErrorDialog();
            return;
        }
        // Parameters go first because layoutPreview reads the chosen picture size for the ratio.
        applyParameters();
        layoutPreview();
        startPreview();
        fragment.updateFlashUi();
        fragment.updateHdrButton(false);
        fragment.updatePreviewMask();
    }

    private void closeCamera() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(previewView.getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            DebugLog.error(TAG, "start preview failed", e);
        }
    }

    private void stopPreview() {
        // previewing is cleared even with no camera, so the next startPreview is not skipped.
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
    }

    /**
     * Null with no camera; callers check this before touching parameters.
     */
    private Camera.Parameters parameters() {
        return camera != null ? camera.getParameters() : null;
    }

    /**
     * A rejection by the driver is logged and swallowed, and callers carry on.
     */
    private void setParameters(Camera.Parameters params) {
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            DebugLog.error(TAG, "set parameters failed", e);
        }
    }

    /** Applies the stored settings to a newly opened camera. */
    private void applyParameters() {
        Camera.Parameters params = camera.getParameters();
        // Picks the largest picture by pixel count, e.g. 4000x3000 (12 000 000) over 4608x2592
        // (about 11 940 000).
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        if (sizes != null && !sizes.isEmpty()) {
            Camera.Size best = sizes.get(0);
            for (Camera.Size s : sizes) {
                if (s.width * s.height > best.width * best.height) {
                    best = s;
                }
            }
            params.setPictureSize(best.width, best.height);
        }
        // The recording hint is on only in video and motion modes.
        params.setRecordingHint(isVideoOrMotionMode());
        String flash = toCameraFlash(CameraFeatures.getFlashMode());
        // The stored flash may be torch left over from video mode; in a photo mode it becomes off
        // here.
        if (!isVideoOrMotionMode() && Camera.Parameters.FLASH_MODE_TORCH.equals(flash)) {
            flash = Camera.Parameters.FLASH_MODE_OFF;
        }
        // An unsupported flash mode is not set, leaving the driver's current one.
        if (isSupported(params.getSupportedFlashModes(), flash)) {
            params.setFlashMode(flash);
        }
        if (isSupported(params.getSupportedSceneModes(), "hdr")) {
            params.setSceneMode(isHdrOn() ? "hdr" : Camera.Parameters.SCENE_MODE_AUTO);
        }
        zoomPortion = CameraFeatures.getZoom();
        if (params.isZoomSupported()) {
            // The stored share times the camera's zoom steps, e.g. 0.5 of a maximum of 60 gives
            // zoom 30.
            params.setZoom(Math.round(zoomPortion * params.getMaxZoom()));
        }
        camera.setParameters(params);
        // The preview turn comes from the open camera's sensor mount; see displayOrientation.
        camera.setDisplayOrientation(displayOrientation());
    }

    private static boolean isSupported(List<String> values, String value) {
        return values != null && values.contains(value);
    }

    private Camera.CameraInfo cameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // -1 before any camera is found reads camera 0, so a negative id is never passed.
        Camera.getCameraInfo(Math.max(cameraId, 0), info);
        return info;
    }

    /** The preview turn for the portrait screen. */
    private int displayOrientation() {
        // For the portrait screen a back sensor mounted at 90 gives 90, and a front sensor at 270
        // gives (360-270)%360 = 90, since the front preview is mirrored and its turn counts the
        // other way.
        Camera.CameraInfo info = cameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - info.orientation % 360) % 360;
        }
        return info.orientation % 360;
    }

    /** How far the picture must be turned to stand upright, for the device's hold. */
    private int pictureRotation() {
        // Front: a sensor at 270 with the device held at 90 gives (270-90+360)%360 = 180. Back: a
        // sensor at 90 held at 90 gives 180. The +360 keeps the front result non-negative.
        Camera.CameraInfo info = cameraInfo();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    // ---- preview layout ----

    /** Sizes the preview to the picture's shape, as wide as the container. */
    public void layoutPreview() {
        if (previewView == null) {
            return;
        }
        // With a 4:3 ratio (1.333) and a container 1080 px wide, the preview becomes 1080 x 1440.
        float ratio = getPictureRatio();
        int width = container.getWidth();
        ViewGroup.LayoutParams params = previewView.getLayoutParams();
        // Before the container is measured, or with no camera, the preview just fills the
        // container.
        if (width > 0 && ratio > 0) {
            params.width = width;
            params.height = Math.round(width * ratio);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        previewView.setLayoutParams(params);
        fragment.resizeEmojiView();
    }

    public View getPreviewView() {
        return previewView;
    }

    /** The picture as it shows on screen, in pixels; null before the preview is laid out. */
    public PreviewSize getPictureSize() {
        // Zero sizes mean the view has not been laid out yet.
        if (previewView == null || previewView.getWidth() == 0 || previewView.getHeight() == 0) {
            return null;
        }
        return new PreviewSize(previewView.getWidth(), previewView.getHeight());
    }

    /** The picture's long side over its short side (4:3 gives 1.333), 0 with no camera. */
    public float getPictureRatio() {
        Camera.Parameters params = parameters();
        if (params == null || params.getPictureSize() == null) {
            return 0;
        }
        Camera.Size size = params.getPictureSize();
        // The result does not depend on orientation: 3000x4000 and 4000x3000 both give 1.333.
        return (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
    }

    public void onPictureRatioChanged() {
        fragment.updatePreviewMask();
    }

    public void onOrientationChanged(int orientation) {
        // -1 is skipped, so the last hold stays.
        if (orientation == -1) {
            return;
        }
        // Rounds to the nearest quarter turn: 50 gives (95/90)*90 = 90, and 320 gives 360 % 360 =
        // 0.
        this.orientation = ((orientation + 45) / 90 * 90) % 360;
    }

    public void setUiRotation(int rotation) {
        uiRotation = rotation;
    }

    public void onAccelerometerChanged(SensorEvent event) {
        System.arraycopy(event.values, 0, acceleration, 0, 3);
    }

    public void onGyroscopeChanged(SensorEvent event) {
        System.arraycopy(event.values, 0, rotationRate, 0, 3);
    }

    // ---- modes ----

    public int getCurrentMode() {
        return mode;
    }

    public boolean isVideoMode() {
        return mode == MODE_VIDEO;
    }

    public boolean isMotionMode() {
        return mode == MODE_MOTION;
    }

    public boolean isVideoOrMotionMode() {
        return isVideoMode() || isMotionMode();
    }

    public boolean isBeautyMode() {
        return mode == MODE_BEAUTY;
    }

    public void switchToPhotoMode() {
        switchMode(MODE_PHOTO);
    }

    public void switchToVideoMode() {
        switchMode(MODE_VIDEO);
    }

    public void switchToMotionMode() {
        switchMode(MODE_MOTION);
    }

    public void switchToBeautyMode() {
        switchMode(MODE_BEAUTY);
    }

    private void switchMode(int newMode) {
        // Any timer or clip of the old mode is dropped, and the clip file is deleted.
        cancelCountdown();
        stopRecording(true);
        // Only a move between the still modes and video or motion needs new parameters (recording
        // hint, torch); photo to beauty keeps the preview running.
        boolean videoChanged = isVideoOrMotionMode() != (newMode == MODE_VIDEO || newMode == MODE_MOTION);
        mode = newMode;
        if (videoChanged && camera != null) {
            stopPreview();
            applyParameters();
            startPreview();
        }
        // Collages are for stills only, so video and motion fall back to type 0.
        if (isVideoOrMotionMode() && collageController.isCollageMode()) {
            setCollageType(0);
        }
        fragment.updateBeautyButton();
        fragment.updateHdrButton(false);
        fragment.updateFlashUi();
        fragment.updatePreviewMask();
        fragment.hideCover();
    }

    // ---- photos ----

    /**
     * The shutter: in photo mode takes a picture (after the self-timer, a second press stops the
     * timer); in video mode starts or stops recording; in motion mode starts a clip, which
     * {@link #stopMotionCapture()} ends. {@code motion} is true for the motion button's press.
     */
    public void takePicture(boolean motion) {
        if (camera == null) {
            return;
        }
        if (isMotionMode()) {
            // In motion mode only the motion button starts a clip; the plain shutter does nothing
            // here, and stopMotionCapture ends the clip.
            if (motion && recorder == null) {
                motionValid = true;
                startRecording();
            }
            return;
        }
        if (isVideoMode()) {
            // In video mode the shutter toggles recording and keeps the file when stopping.
            if (recorder != null) {
                stopRecording(false);
            } else {
                startRecording();
            }
            return;
        }
        // A second press during the self-timer cancels it without shooting.
        if (countdownRunnable != null) {
            cancelCountdown();
            return;
        }
        // Ignored while a picture is in flight.
        if (capturing) {
            return;
        }
        int delay = 0;
        // A timer setting that is not a number counts as no delay.
        try {
            delay = Integer.parseInt(CameraFeatures.getTimerDelay());
        } catch (NumberFormatException e) {
            delay = 0;
        }
        // After the first collage shot the collage delay replaces the timer, even when that delay
        // is 0.
        if (collageController.isCollageMode() && collageController.getCapturedCount() > 0) {
            delay = ShareRecorder.getCollageDelay();
        }
        if (delay > 0) {
            startCountdown(delay);
        } else {
            capture();
        }
    }

    private void startCountdown(int seconds) {
        // Shows the count at once and then steps once a second: 3 shows 3, 2 and 1 at 0, 1 and 2
        // s, then captures at 3 s.
        countdown = seconds;
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (countdown <= 0) {
                    // Cleared before capture so takePicture treats the timer as over.
                    countdownRunnable = null;
                    fragment.updateCountdown(0);
                    capture();
                    return;
                }
                fragment.updateCountdown(countdown);
                countdown--;
                handler.postDelayed(this, 1000);
            }
        };
        countdownRunnable.run();
    }

    private void cancelCountdown() {
        if (countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
            countdownRunnable = null;
            fragment.updateCountdown(0);
        }
    }

    private void capture() {
        if (camera == null) {
            return;
        }
        capturing = true;
        Camera.Parameters params = camera.getParameters();
        // The JPEG is tagged with the rotation for the current hold, worked out again at each
        // shot.
        params.setRotation(pictureRotation());
        Location location = fragment.getLocation();
        if (location != null) {
            params.setGpsLatitude(location.getLatitude());
            params.setGpsLongitude(location.getLongitude());
            params.setGpsAltitude(location.getAltitude());
            // Location time is in milliseconds and the camera takes seconds.
            params.setGpsTimestamp(location.getTime() / 1000);
            params.setGpsProcessingMethod(location.getProvider());
        }
        setParameters(params);
        try {
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    capturing = false;
                    // The preview stops after a picture on a device.
                    previewing = false;
                    // startPreview does nothing while previewing is true, which is why the flag is
                    // reset just above.
                    startPreview();
                    // The picture is handled before the next burst shot is scheduled.
                    onJpeg(data);
                    if (bursting) {
                        continueBurst();
                    }
                }
            });
        } catch (RuntimeException e) {
            // A failed call also ends any burst, since no callback will come to continue it.
            capturing = false;
            bursting = false;
            DebugLog.error(TAG, "take picture failed", e);
        }
    }

    /** Holding the shutter takes pictures one after the other until it is let go. */
    public boolean startBurstShooting() {
        // Bursts are refused in video and motion, in collage mode, and while a picture is in
        // flight.
        if (camera == null || isVideoOrMotionMode() || collageController.isCollageMode() || capturing) {
            return false;
        }
        bursting = true;
        burstCount = 0;
        continueBurst();
        return true;
    }

    private void continueBurst() {
        // The shutter is checked only from the second shot on, so a quick press still gives one
        // picture; the chain ends at 20 shots.
        if (!bursting || burstCount >= BURST_MAX || (burstCount > 0 && !fragment.isShutterPressed())) {
            bursting = false;
            return;
        }
        burstCount++;
        // The first shot fires at once; each later one is posted 200 ms after the previous JPEG,
        // from that capture's callback.
        if (burstCount == 1) {
            capture();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The burst may have ended during the wait.
                    if (bursting) {
                        capture();
                    }
                }
            }, BURST_INTERVAL);
        }
    }

    private void onJpeg(byte[] data) {
        // An empty callback leaves nothing to save, so the user is told the save failed.
        if (data == null || data.length == 0) {
            fragment.showToast(activity.getString(R.string.camera_save_failed));
            return;
        }
        // EXIF is read once for every path: the bitmap paths turn the pixels, and the direct save
        // records the turn in the media store.
        int degree = exifDegree(data);
        if (collageController.isCollageMode()) {
            Bitmap shot = decodeUpright(data, degree);
            // A null decode counts as not done; when addShot returns true, the composed picture is
            // saved.
            boolean done = shot != null && collageController.addShot(shot);
            fragment.updateCollageView();
            if (done) {
                saveBitmap(collageController.compose());
                fragment.updateCollageView();
            } else if (ShareRecorder.isCollageAutoSwitch()) {
                switchCamera();
            }
            return;
        }
        // A capture-and-edit launch skips the beauty editor and saves normally.
        if (isBeautyMode() && !fragment.isCaptureAndEditIntent()) {
            openBeauty(decodeUpright(data, degree));
            return;
        }
        // Only a crop or stickers need a decode; otherwise the JPEG bytes are written unchanged,
        // keeping full quality and their EXIF.
        Bitmap cropped = needsRedraw() ? decodeUpright(data, degree) : null;
        if (cropped != null) {
            saveBitmap(cropped);
        } else {
            saveJpeg(data, degree);
        }
    }

    /** The turn the picture's EXIF asks for. */
    private static int exifDegree(byte[] data) {
        // Flip orientations, a missing tag and unreadable data all count as no turn.
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(data));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** A ratio other than the camera's, or stickers on the preview, need the picture redrawn. */
    private boolean needsRedraw() {
        return CameraFeatures.isSquareRatio() || CameraFeatures.isFourThreeRatio()
                || (emojiEditView != null && emojiEditView.getVisibility() == View.VISIBLE);
    }

    /** Decodes a picture turned upright, cropped to the chosen ratio, with the stickers drawn on. */
    private Bitmap decodeUpright(byte[] data, int degree) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // A null decode means the bytes are not an image.
        if (bitmap == null) {
            return null;
        }
        if (degree != 0) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        // Square gives 1 and 4:3 gives 0.75 (short side over long); any other setting keeps the
        // camera's shape.
        float ratio = 0;
        if (CameraFeatures.isSquareRatio()) {
            ratio = 1f;
        } else if (CameraFeatures.isFourThreeRatio()) {
            ratio = 0.75f;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Collage shots skip the crop.
        if (ratio > 0 && !collageController.isCollageMode()) {
            // The target is short over long for a portrait picture and long over short for a
            // landscape one.
            float target = w < h ? ratio : 1f / ratio;
            // Centre crop: a 4000x3000 picture made square is too wide (1.333 > 1), so nw = 3000
            // and 500 px go from each side. A 3000x4000 one is too tall, so nh = 3000 is kept from
            // y = 500.
            if ((float) w / h > target) {
                int nw = Math.round(h * target);
                bitmap = Bitmap.createBitmap(bitmap, (w - nw) / 2, 0, nw, h);
            } else if ((float) w / h < target) {
                int nh = Math.round(w / target);
                bitmap = Bitmap.createBitmap(bitmap, 0, (h - nh) / 2, w, nh);
            }
        }
        // Stickers are drawn only when the layer is shown and measured; a width of 0 would make
        // the scale infinite.
        if (emojiEditView != null && emojiEditView.getVisibility() == View.VISIBLE && emojiEditView.getWidth() > 0) {
            // Canvas needs a mutable bitmap, so an immutable one is copied first.
            Bitmap mutable = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(mutable);
            // The scale maps the on-screen layer to picture pixels, e.g. 3000 / 1080 ≈ 2.78.
            float scale = (float) mutable.getWidth() / emojiEditView.getWidth();
            canvas.scale(scale, scale);
            emojiEditView.draw(canvas);
            bitmap = mutable;
        }
        return bitmap;
    }

    private void saveBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95. The pixels are already upright, so the degree passed on is 0.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        saveJpeg(out.toByteArray(), 0);
    }

    private static String timestamp() {
        // Milliseconds in the name keep burst shots taken in the same second apart, and Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    private void saveJpeg(byte[] data, int degree) {
        // A photo request from another app gets its answer instead of a gallery save.
        if (fragment.isImageCaptureIntent()) {
            returnPicture(data, degree);
            return;
        }
        File file = new File(CameraFeatures.getSavePath(), "IMG_" + timestamp() + ".jpg");
        // The preview's media list waits while the file is written and entered.
        fragment.suspendImageCache();
        Uri uri;
        try {
            writeFile(file, data);
            uri = addToMediaStore(file, "image/jpeg", degree);
        } catch (IOException e) {
            DebugLog.error(TAG, "save failed", e);
            fragment.showToast(activity.getString(R.string.camera_save_failed));
            return;
        } finally {
            // Runs on both success and failure, so the cache is never left suspended.
            fragment.resumeImageCache();
        }
        // The thumbnail for the gallery button is passed with the degree so it can be shown
        // upright.
        Bitmap thumb = decodeThumbnail(data);
        fragment.setGalleryThumbnail(thumb, degree);
        // The broadcast is limited to this app's own package.
        activity.sendBroadcast(new Intent("action_update_gallary_icon").setPackage(activity.getPackageName()));
        // Edit, share and publish launches go on to the editor. The media-store Uri is preferred,
        // with the file Uri as the fallback when the insert failed.
        if (fragment.isCaptureAndEditIntent() || fragment.isCaptureAndShareIntent() || fragment.isPublishIntent()) {
            openEditor(uri != null ? uri : Uri.fromFile(file), degree);
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        // The folders are created first. The stream is closed even if the write throws, and the
        // exception goes to the caller.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private Uri addToMediaStore(File file, String mimeType, int degree) {
        ContentValues values = new ContentValues();
        // DATA holds the file path, and DATE_ADDED is in seconds.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // Video and image files go to their own tables; ORIENTATION is set only for images.
        Uri table = mimeType.startsWith("video")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (!mimeType.startsWith("video")) {
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, degree);
        }
        Uri uri = null;
        try {
            // An insert failure leaves uri null, and the scan below still runs.
            uri = activity.getContentResolver().insert(table, values);
        } catch (RuntimeException e) {
            DebugLog.error(TAG, "media store insert failed", e);
        }
        MediaScannerConnection.scanFile(activity, new String[] {file.getAbsolutePath()}, new String[] {mimeType}, null);
        return uri;
    }

    private static Bitmap decodeThumbnail(byte[] data) {
        // The first pass reads only the size. The sample then doubles while half the current size
        // stays at least 160 on both sides: 4000x3000 gives 16 (250x187), and a 200x200 image
        // stays at 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 160 && options.outHeight / (sample * 2) >= 160) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Answers another app's photo request: the picture to its output, or a small copy. */
    private void returnPicture(byte[] data, int degree) {
        Intent request = activity.getIntent();
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent result = new Intent("inline-data");
        // With EXTRA_OUTPUT the full JPEG goes to the caller's Uri; a write failure cancels the
        // request and closes the screen.
        if (output != null) {
            try {
                OutputStream out = activity.getContentResolver().openOutputStream(output);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException | RuntimeException e) {
                DebugLog.error(TAG, "write to caller failed", e);
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            result.setData(output);
        } else {
            // Without an output Uri the result carries a small bitmap under "data", turned by hand
            // because decoding does not apply the EXIF turn.
            Bitmap thumb = decodeThumbnail(data);
            if (degree != 0 && thumb != null) {
                Matrix m = new Matrix();
                m.postRotate(degree);
                thumb = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), m, true);
            }
            result.putExtra("data", thumb);
        }
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /** Capture to edit, share or publish: the editor opens on the new picture. */
    private void openEditor(Uri uri, int degree) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.jb.zcamera.activity.ImageEditActivity");
        intent.setData(uri);
        intent.putExtra("degree", degree);
        intent.putExtra("isPrivate", fragment.isSecureCamera());
        // Share and publish start the editor and leave the camera running; plain capture-and-edit
        // waits for a result with request code 1001.
        if (fragment.isCaptureAndShareIntent()) {
            intent.setAction("com.jb.zcamera.action.IAMGE_EDIT_AND_SHARE");
            activity.startActivity(intent);
        } else if (fragment.isPublishIntent()) {
            intent.setAction("com.jb.zcamera.action.IAMGE_EDIT_AND_PUBLISH");
            intent.putExtra("com.jb.zcamera.extra.TOPIC_ID", fragment.getTopicId());
            intent.putExtra("com.jb.zcamera.extra.FUNCTION_ID", fragment.getFunctionId());
            activity.startActivity(intent);
        } else {
            intent.setAction("com.jb.zcamera.action.IMAGE_CAPTURE_AND_EDIT");
            activity.startActivityForResult(intent, 1001);
        }
    }

    /** A beauty-mode shot goes to the beauty editor, started to fit the camera's launch. */
    private void openBeauty(Bitmap shot) {
        Intent request = activity.getIntent();
        int from = BeutyActivity.FROM_BEUTYCAMERA;
        // Capture and share launches pass the caller's action and output Uri, publish passes its
        // topic and function ids, and a normal launch passes only the secure flag.
        if (fragment.isImageCaptureIntent() || fragment.isCaptureAndShareIntent()) {
            BeutyActivity.startBeutyActivityForResult(activity, shot, from, 1001, request.getAction(),
                    (Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        } else if (fragment.isPublishIntent()) {
            BeutyActivity.startBeutyActivityForResult(activity, shot, from, 1001, request.getAction(),
                    fragment.getTopicId(), fragment.getFunctionId());
        } else {
            BeutyActivity.startBeutyActivity(activity, shot, from, fragment.isSecureCamera());
        }
    }

    private void onPreviewTapped() {
        if (camera == null) {
            return;
        }
        // The touch shutter works only in photo and beauty modes; any other tap focuses.
        if (CameraFeatures.isTouchShutterOn() && !isVideoOrMotionMode()) {
            takePicture(false);
        } else {
            onFocusKey(true);
        }
    }

    public void onFocusKey(boolean pressed) {
        if (camera == null) {
            return;
        }
        try {
            if (pressed) {
                // No callback is given, so the focus result is not used.
                camera.autoFocus(null);
            } else {
                camera.cancelAutoFocus();
            }
        } catch (RuntimeException e) {
            DebugLog.error(TAG, "focus failed", e);
        }
    }

    // ---- video and motion ----

    private void startRecording() {
        // Only one recorder at a time.
        if (camera == null || recorder != null) {
            return;
        }
        // The clip's file is named before recording; a discarded clip deletes it.
        recordingFile = new File(CameraFeatures.getSavePath(), "VID_" + timestamp() + ".mp4");
        recordingFile.getParentFile().mkdirs();
        MediaRecorder mr = new MediaRecorder();
        try {
            // The camera is unlocked so MediaRecorder can use it; both the failure path and
            // stopRecording lock it again.
            camera.unlock();
            mr.setCamera(camera);
            // Sources are set before the profile or format, and the output before prepare, as
            // MediaRecorder's state order requires.
            mr.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mr.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses the high-quality profile when the camera has one; otherwise MPEG-4 with H.264
            // and AAC at the driver's defaults.
            if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH)) {
                mr.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
            } else {
                mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mr.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            // The rotation is stored as a hint in the file, not applied to the pixels.
            mr.setOrientationHint(pictureRotation());
            mr.setOutputFile(recordingFile.getAbsolutePath());
            mr.setPreviewDisplay(previewView.getHolder().getSurface());
            mr.prepare();
            mr.start();
        } catch (IOException | RuntimeException e) {
            DebugLog.error(TAG, "start recording failed", e);
            mr.release();
            camera.lock();
            fragment.showToast(activity.getString(R.string.camera_save_failed));
            return;
        }
        // recorder is set only after start succeeds, so a failed start leaves no recording state
        // behind.
        recorder = mr;
        recordingPaused = false;
        recordedBefore = 0;
        recordStart = SystemClock.elapsedRealtime();
        fragment.updateRecordingUi(true);
        fragment.updateFlashUi();
        handler.post(recordTicker);
    }

    private long getRecordedMillis() {
        // While paused this is only the sum of earlier segments. For example, 3 s, a pause, a
        // resume and then 2 s more gives 3000 + 2000 = 5000.
        return recordedBefore + (recordingPaused ? 0 : SystemClock.elapsedRealtime() - recordStart);
    }

    /** Ends recording; a discarded clip (cancelled motion, too short, or pause) is deleted. */
    private void stopRecording(boolean discard) {
        if (recorder == null) {
            return;
        }
        // The ticker is stopped first so it cannot run against a released recorder.
        handler.removeCallbacks(recordTicker);
        boolean ok = true;
        try {
            // stop throws when nothing usable was recorded, and that clip is treated as failed.
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        if (camera != null) {
            camera.lock();
        }
        recordingPaused = false;
        fragment.updateRecordingUi(false);
        fragment.updateFlashUi();
        if (!ok || discard) {
            recordingFile.delete();
            return;
        }
        // For launches asking for a video or motion clip, the Uri goes back to the caller and the
        // camera screen closes.
        if (fragment.isVideoCaptureIntent() || fragment.isMotionCaptureIntent() || fragment.isMotionShareIntent()) {
            Uri uri = addToMediaStore(recordingFile, "video/mp4", 0);
            Intent result = new Intent();
            result.setData(uri != null ? uri : Uri.fromFile(recordingFile));
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
            return;
        }
        addToMediaStore(recordingFile, "video/mp4", 0);
        activity.sendBroadcast(new Intent("action_update_gallary_icon").setPackage(activity.getPackageName()));
    }

    public boolean isVideoRecording() {
        return recorder != null && !recordingPaused;
    }

    public boolean isVideoPaused() {
        return recorder != null && recordingPaused;
    }

    /**
     * Pausing folds the running segment into recordedBefore, and resuming starts a new segment;
     * the ticker runs only while not paused.
     */
    public void togglePauseVideo() {
        if (recorder == null) {
            return;
        }
        if (recordingPaused) {
            recorder.resume();
            recordStart = SystemClock.elapsedRealtime();
            recordingPaused = false;
            handler.post(recordTicker);
        } else {
            recorder.pause();
            recordedBefore += SystemClock.elapsedRealtime() - recordStart;
            recordingPaused = true;
            handler.removeCallbacks(recordTicker);
        }
        fragment.updatePauseButton(!recordingPaused);
    }

    /** A still picture while a video records. */
    public void takeVideoSnapshot() {
        // Only while recording and only if the driver allows stills during video; the normal
        // capture path is used.
        if (recorder != null && camera != null && cameraParameters().isVideoSnapshotSupported()) {
            capture();
        }
    }

    private Camera.Parameters cameraParameters() {
        return camera.getParameters();
    }

    public boolean isMotionCaptureValid() {
        return motionValid;
    }

    public void setMotionCaptureValid() {
        motionValid = true;
    }

    /** The finger slid off the motion button: letting go now cancels the clip. */
    public void setMotionCaptureInvalid() {
        motionValid = false;
    }

    /** The motion button was let go: the clip is kept unless cancelled or shorter than a second. */
    public void stopMotionCapture() {
        if (recorder == null || !isMotionMode()) {
            return;
        }
        // Measured before stopRecording clears the recorder state.
        boolean tooShort = getRecordedMillis() < MOTION_MIN_MILLIS;
        stopRecording(!motionValid || tooShort);
        // The hint shows only for a clip that was kept but too short, not for a cancelled one.
        if (tooShort && motionValid) {
            fragment.scheduleMotionHint();
        }
        fragment.updateMotionProgress(0);
    }

    // ---- camera switch and flash ----

    public boolean isFrontCamera() {
        // With a camera open the real facing is read, which can differ from the stored choice when
        // findCamera fell back to camera 0.
        return camera != null ? cameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                : CameraFeatures.isFrontCamera();
    }

    public void switchCamera() {
        // No switching while a clip records.
        if (recorder != null) {
            return;
        }
        // The stored choice is flipped first because openCamera reads it.
        CameraFeatures.setFrontCamera(!isFrontCamera());
        closeCamera();
        openCamera();
        fragment.updateFlashUi();
        fragment.hideCover();
    }

    private static String toCameraFlash(String mode) {
        // Strips the UI prefix, so "flash_torch" becomes "torch"; a value without the prefix
        // passes through unchanged.
        return mode.startsWith("flash_") ? mode.substring("flash_".length()) : mode;
    }

    /** "flash_off", "flash_on", "flash_auto" or "flash_torch". */
    public String getFlashMode() {
        return "flash_" + CameraFeatures.getFlashMode();
    }

    /** Steps off, on, auto, torch (torch in video and motion only), as far as the camera can. */
    public void switchFlashMode() {
        Camera.Parameters params = parameters();
        List<String> supported = params != null ? params.getSupportedFlashModes() : null;
        String[] order = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_TORCH};
        // An unknown stored value starts from off.
        String current = CameraFeatures.getFlashMode();
        int start = 0;
        for (int i = 0; i < order.length; i++) {
            if (order[i].equals(current)) {
                start = i;
            }
        }
        String next = Camera.Parameters.FLASH_MODE_OFF;
        // Tries the next three modes in turn and the current one last. Torch is skipped in photo
        // modes, on and auto in video and motion, and any unsupported mode unless the list is
        // unknown. From off in video, this gives torch if supported, otherwise it wraps back to
        // off.
        for (int i = 1; i <= order.length; i++) {
            String candidate = order[(start + i) % order.length];
            boolean torch = Camera.Parameters.FLASH_MODE_TORCH.equals(candidate);
            boolean photoOnly = Camera.Parameters.FLASH_MODE_ON.equals(candidate)
                    || Camera.Parameters.FLASH_MODE_AUTO.equals(candidate);
            if ((torch && !isVideoOrMotionMode()) || (photoOnly && isVideoOrMotionMode())) {
                continue;
            }
            if (supported == null || supported.contains(candidate)) {
                next = candidate;
                break;
            }
        }
        // Stored even with no camera open, so applyParameters uses it on the next open.
        CameraFeatures.setFlashMode(next);
        if (params != null && isSupported(supported, next)) {
            params.setFlashMode(next);
            setParameters(params);
        }
        fragment.onFlashModeChanged(getFlashMode(), true);
    }

    // ---- HDR, grid, vignette, tilt-shift ----

    public boolean isHdrSupported() {
        Camera.Parameters params = parameters();
        return params != null && isSupported(params.getSupportedSceneModes(), "hdr");
    }

    /** The stored HDR choice. */
    public boolean isHdrSettingOn() {
        return CameraFeatures.isHdrOn();
    }

    /** HDR in effect: chosen, and a photo on the back camera. */
    public boolean isHdrOn() {
        // A front camera or a video or motion mode turns HDR off in effect, while the stored
        // choice stays.
        return CameraFeatures.isHdrOn() && !isVideoOrMotionMode() && !isFrontCamera();
    }

    public void setHdr(boolean on) {
        CameraFeatures.setHdrOn(on);
        Camera.Parameters params = parameters();
        if (params != null && isSupported(params.getSupportedSceneModes(), "hdr")) {
            // Uses the effective state, so on a front camera the scene mode stays auto.
            params.setSceneMode(isHdrOn() ? "hdr" : Camera.Parameters.SCENE_MODE_AUTO);
            setParameters(params);
        }
    }

    public boolean isGridOn() {
        return CameraFeatures.isGridOn();
    }

    public void setGridOn(boolean on) {
        CameraFeatures.setGridOn(on);
    }

    public boolean isVignetteOn() {
        return CameraFeatures.isVignetteOn();
    }

    public void toggleVignette() {
        CameraFeatures.setVignetteOn(!CameraFeatures.isVignetteOn());
        fragment.updateVignetteButton(true);
    }

    public boolean isTiltShiftRadial() {
        return CameraFeatures.getTiltShift() == TILT_SHIFT_RADIAL;
    }

    public boolean isTiltShiftLinear() {
        return CameraFeatures.getTiltShift() == TILT_SHIFT_LINEAR;
    }

    /** Steps off, radial, linear; the first use shows how to move the sharp area. */
    public void toggleTiltShift() {
        // Cycles 0 → 1 → 2 → 0.
        int tiltShift = (CameraFeatures.getTiltShift() + 1) % 3;
        CameraFeatures.setTiltShift(tiltShift);
        fragment.updateTiltShiftButton(true);
        if (tiltShift != TILT_SHIFT_OFF && TipPrefs.isTiltShiftTipEnabled()) {
            fragment.showTiltShiftHint();
        }
    }

    public void onTiltShiftTipDismissed() {
        TipPrefs.setTiltShiftTipEnabled(false);
    }

    // ---- filters ----

    /** Readies the next filter; the live drawing of filters needs OpenGL. */
    public void prepareFilterSwitch() {
    }

    /** The live filter, -1 for none. */
    public void setFilterIndex(int index) {
        filterIndex = index;
    }

    public boolean isFilterOn() {
        return filterIndex >= 0;
    }

    // ---- zoom ----

    /** Zooms to a portion 0..1 of the camera's largest zoom. */
    public void setZoom(float portion) {
        // Clamped, so 1.4 becomes 1 and -0.2 becomes 0. It is stored before the camera is touched,
        // so it also applies on the next open.
        zoomPortion = Math.max(0, Math.min(1, portion));
        CameraFeatures.setZoom(zoomPortion);
        Camera.Parameters params = parameters();
        if (params != null && params.isZoomSupported()) {
            params.setZoom(Math.round(zoomPortion * params.getMaxZoom()));
            setParameters(params);
        }
    }

    public void zoomIn() {
        zoomBy(1);
    }

    public void zoomOut() {
        zoomBy(-1);
    }

    private void zoomBy(int steps) {
        Camera.Parameters params = parameters();
        // No camera or no zoom support gives a maximum of 0, and nothing happens.
        int max = params != null && params.isZoomSupported() ? params.getMaxZoom() : 0;
        if (max <= 0) {
            return;
        }
        // Steps in the camera's own units, clamped to 0..max: with a maximum of 60 at 30, zoomIn
        // gives 31, a share of 31/60.
        int zoom = Math.max(0, Math.min(max, params.getZoom() + steps));
        setZoom((float) zoom / max);
        fragment.updateZoomOffset(zoomPortion);
        fragment.getUiHandler().sendEmptyMessage(3);
    }

    // ---- white balance, ISO, exposure ----

    public List<String> getSupportedWhiteBalances() {
        Camera.Parameters params = parameters();
        return params != null ? params.getSupportedWhiteBalance() : null;
    }

    public String getWhiteBalance() {
        Camera.Parameters params = parameters();
        return params != null ? params.getWhiteBalance() : null;
    }

    public void setWhiteBalance(String value) {
        Camera.Parameters params = parameters();
        if (params != null) {
            params.setWhiteBalance(value);
            setParameters(params);
        }
    }

    /** The ISO values the camera names, e.g. "auto", "ISO100". */
    public List<String> getSupportedIsoValues() {
        Camera.Parameters params = parameters();
        // The driver's "iso-values" is a comma-separated string whose entries are trimmed; null
        // when the driver lists none.
        String values = params != null ? params.get("iso-values") : null;
        if (values == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String v : values.split(",")) {
            list.add(v.trim());
        }
        return list;
    }

    public String getIso() {
        Camera.Parameters params = parameters();
        return params != null ? params.get("iso") : null;
    }

    /** Sets ISO from a label without the "ISO" prefix the camera may use. */
    public void setIso(String label) {
        Camera.Parameters params = parameters();
        List<String> supported = getSupportedIsoValues();
        if (params == null || supported == null) {
            return;
        }
        // A label found as it is gets used directly; any other label gets "ISO" put in front, so
        // "100" becomes "ISO100".
        String value = supported.contains(label) ? label : "ISO" + label;
        params.set("iso", value);
        setParameters(params);
    }

    /** The exposure compensation index. */
    public int getExposureCompensation() {
        Camera.Parameters params = parameters();
        return params != null ? params.getExposureCompensation() : 0;
    }

    /** The compensation indexes the camera takes, from least to most, as text. */
    public List<String> getSupportedExposureValues() {
        Camera.Parameters params = parameters();
        // Equal minimum and maximum (both 0 on a camera without compensation) leaves no choice, so
        // the result is null.
        if (params == null || params.getMinExposureCompensation() == params.getMaxExposureCompensation()) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        // A minimum of -2 and a maximum of 2 gives "-2" through "2", five entries.
        for (int i = params.getMinExposureCompensation(); i <= params.getMaxExposureCompensation(); i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    public void setExposure(String value) {
        Camera.Parameters params = parameters();
        if (params == null) {
            return;
        }
        try {
            // Text from getSupportedExposureValues parses back; anything else is logged and
            // ignored.
            params.setExposureCompensation(Integer.parseInt(value));
            setParameters(params);
        } catch (NumberFormatException e) {
            DebugLog.error(TAG, "bad exposure " + value, e);
        }
    }

    // ---- collage, stickers, popups, theme ----

    public CollageController getCollageController() {
        return collageController;
    }

    public void setCollageType(int type) {
        collageController.setType(type);
        fragment.updateCollageView();
    }

    /** The sticker layer drawn onto the pictures. */
    public void setEmojiEditView(View view) {
        // Read at each capture by needsRedraw and decodeUpright; null means no stickers.
        emojiEditView = view;
    }

    /** The camera shows no popups of its own. */
    public boolean isPopupShown() {
        return false;
    }

    public void hidePopup() {
    }

    public void openSettings() {
        fragment.openSettings();
    }

    public void applyTheme() {
        fragment.updateFlashUi();
    }
}
