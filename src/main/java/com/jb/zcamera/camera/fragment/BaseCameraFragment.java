package com.jb.zcamera.camera.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jb.zcamera.theme.CustomThemeActivity;

/**
 * A page of the main screen (home or camera). It reads theme drawables and colours through its
 * {@link CustomThemeActivity}, knows whether it is showing or paused as the pager moves, and
 * receives the clicks the layout routes to {@code clickedButton}.
 * <p>
 * The camera engine ({@link com.jb.zcamera.camera.CameraController}) reports to its page through
 * the hooks below; the camera page overrides them to update its UI. A page without a camera
 * keeps the defaults.
 */
public class BaseCameraFragment extends Fragment {

    private boolean pageShowing;
    private boolean fragmentPaused;
    private Handler defaultHandler;

    private CustomThemeActivity themeActivity() {
        return (CustomThemeActivity) getActivity();
    }

    public Drawable getThemeDrawable(int id) {
        return themeActivity().getThemeDrawable(id);
    }

    public Drawable getThemeDrawable(int id, int defaultId) {
        return themeActivity().getThemeDrawable(id, defaultId);
    }

    public int getThemeColor(int id) {
        return themeActivity().getThemeColor(id);
    }

    public int getThemeColor(int id, int defaultId) {
        return themeActivity().getThemeColor(id, defaultId);
    }

    public int getPrimaryColor() {
        return themeActivity().getPrimaryColor();
    }

    public int getEmphasisColor() {
        return themeActivity().getEmphasisColor();
    }

    /** Restyles the page from the current theme. */
    public void applyTheme() {
        applyThemeColor();
    }

    /** Restyles the page from the user's primary and emphasis colours. */
    public void applyThemeColor() {
    }

    /** A click the layout sends to {@code clickedButton} while this page shows. */
    public void clickedButton(View v) {
    }

    /** The pager brought this page on screen. */
    public void onShow() {
        pageShowing = true;
    }

    public boolean isPageShowing() {
        return pageShowing;
    }

    /** The pager moved away from this page. */
    public void onPauseFragment() {
        fragmentPaused = true;
        pageShowing = false;
    }

    /** The pager came back to this page. */
    public void onResumeFragment() {
        fragmentPaused = false;
        onShow();
    }

    public boolean isFragmentPaused() {
        return fragmentPaused;
    }

    // ---- what the camera engine reports to its page ----

    /** The handler the engine posts UI messages to. */
    public Handler getUiHandler() {
        if (defaultHandler == null) {
            defaultHandler = new Handler(Looper.getMainLooper());
        }
        return defaultHandler;
    }

    public void updatePreviewMask() {
    }

    public void resizeEmojiView() {
    }

    public void onFlashModeChanged(String flashMode, boolean show) {
    }

    public void updateFlashUi() {
    }

    public void updateHdrButton(boolean show) {
    }

    public void updateGridButton(boolean showMessage) {
    }

    public void updateVignetteButton(boolean show) {
    }

    public void updateTiltShiftButton(boolean showMessage) {
    }

    public void showTiltShiftHint() {
    }

    public void updateBeautyButton() {
    }

    public void updateCollageView() {
    }

    public void updateZoomOffset(float maxPercent) {
    }

    public boolean isZoomBarTouched() {
        return false;
    }

    public boolean isShutterPressed() {
        return false;
    }

    public void updateCountdown(int remainingTime) {
    }

    public void updateRecordingUi(boolean recording) {
    }

    public void updateRecordTime(long millis) {
    }

    public void updatePauseButton(boolean isPause) {
    }

    public void updateMotionProgress(int progress) {
    }

    public void scheduleMotionHint() {
    }

    public void hideMotionHint() {
    }

    public void setGalleryThumbnail(Bitmap bitmap, int degree) {
    }

    public void showCover() {
    }

    /** Told before a capture is written to the save folder. */
    public void suspendImageCache() {
    }

    /** Told once the capture is written. */
    public void resumeImageCache() {
    }

    public void hideCover() {
    }

    public void showLoadingDialog() {
    }

    public void dismissLoadingDialog() {
    }

    public void showToast(String msg) {
    }

    public void showCameraErrorDialog() {
    }

    public void openSettings() {
    }

    public Location getLocation() {
        return null;
    }

    public String getCurrentFilterName() {
        return "Original";
    }

    public boolean isSecureCamera() {
        return false;
    }

    public boolean isImageCaptureIntent() {
        return false;
    }

    public boolean isVideoCaptureIntent() {
        return false;
    }

    public boolean isMotionCaptureIntent() {
        return false;
    }

    public boolean isCaptureAndShareIntent() {
        return false;
    }

    public boolean isCaptureAndEditIntent() {
        return false;
    }

    public boolean isMotionShareIntent() {
        return false;
    }

    public boolean isPublishIntent() {
        return false;
    }

    public int getTopicId() {
        return 0;
    }

    public int getFunctionId() {
        return 0;
    }
}
