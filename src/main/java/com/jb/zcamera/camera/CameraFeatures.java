/*
 * Keeps the camera's settings as key-value pairs in one private SharedPreferences file. Each
 * getter reads a value with a fixed default, and each setter writes it back with apply. The
 * purchase checks keep no state here: they pass straight through to PaymentUtil, SubscriptionUtil
 * or VipStatus, and several differently named methods return the same answer. The two folder
 * getters build paths under the shared external storage folders and try to make the directory on
 * every call.
 */
package com.jb.zcamera.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.utils.PaymentUtil;
import com.jb.zcamera.vip.VipStatus;
import com.jb.zcamera.vip.subscription.SubscriptionUtil;

import java.io.File;

/**
 * The camera's stored settings (ratio, timer, flash light, touch shutter, HDR, zoom, location)
 * and the purchase states the screens read (from PaymentUtil, VipStatus and SubscriptionUtil).
 */
public class CameraFeatures {

    /**
     * Name of the one preferences file that every setting here shares. Renaming it would leave
     * values saved earlier behind in the old file.
     */
    private static final String PREFS = "camera_features";

    private static final String KEY_TIMER_DELAY = "pref_timer_delay";
    private static final String KEY_SQUARE_RATIO = "pref_square_ratio";
    private static final String KEY_FOUR_THREE_RATIO = "pref_four_three_ratio";
    private static final String KEY_LIGHT_ON = "pref_light_on";
    private static final String KEY_TOUCH_SHUTTER = "pref_touch_shutter";
    private static final String KEY_HDR = "pref_hdr";
    private static final String KEY_GRID = "pref_grid";
    private static final String KEY_VIGNETTE = "pref_vignette";
    private static final String KEY_TILT_SHIFT = "pref_tilt_shift";
    private static final String KEY_FLASH_MODE = "pref_flash_mode";
    private static final String KEY_ZOOM = "pref_zoom";
    private static final String KEY_FRONT_CAMERA = "pref_front_camera";
    private static final String KEY_POSITION = "pref_position_enabled";
    private static final String KEY_SAVE_PATH = "pref_save_path";

    /**
     * Kept in the same file as the camera settings and read only through isBlocked, with a default
     * of false.
     */
    private static final String KEY_BLOCKED = "lottery_blocked";

    /**
     * Package-private, so other classes in this package can use the same file. The file is fetched
     * through the application on each call, so callers need no Context of their own.
     */
    static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void put(String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a put already sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    /** The folder photos and videos are saved to; made when missing. */
    public static String getSavePath() {
        // Null until setSavePath has stored a path. In that case the default is a Camera folder
        // under the public DCIM directory.
        String path = prefs().getString(KEY_SAVE_PATH, null);
        if (path == null) {
            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    "Camera").getAbsolutePath();
        }
        // mkdirs returns false both when the folder already exists and when it cannot be made, and
        // the path is returned either way.
        new File(path).mkdirs();
        return path;
    }

    public static void setSavePath(String path) {
        prefs().edit().putString(KEY_SAVE_PATH, path).apply();
    }

    /** The folder downloaded pictures are kept in. */
    public static String getStoragePath() {
        // Unlike the save path, this folder cannot be changed: it is always Download under the
        // public Pictures directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Download");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The self-timer in seconds, as text: "0", "3", "5" or "10". */
    public static String getTimerDelay() {
        // Stored as text, so callers parse it. When nothing has been saved yet the result is "0",
        // which means no timer.
        return prefs().getString(KEY_TIMER_DELAY, "0");
    }

    public static void setTimerDelay(String delay) {
        prefs().edit().putString(KEY_TIMER_DELAY, delay).apply();
    }

    public static boolean isSquareRatio() {
        // The two ratio flags are stored separately and both default to false. Nothing here stops
        // both from being set at once.
        return get(KEY_SQUARE_RATIO, false);
    }

    public static void setSquareRatio(boolean on) {
        put(KEY_SQUARE_RATIO, on);
    }

    public static boolean isFourThreeRatio() {
        return get(KEY_FOUR_THREE_RATIO, false);
    }

    public static void setFourThreeRatio(boolean on) {
        put(KEY_FOUR_THREE_RATIO, on);
    }

    /** The front camera's screen light. */
    public static boolean isLightOn() {
        return get(KEY_LIGHT_ON, false);
    }

    public static void setLightOn(boolean on) {
        put(KEY_LIGHT_ON, on);
    }

    public static boolean isTouchShutterOn() {
        return get(KEY_TOUCH_SHUTTER, false);
    }

    public static void setTouchShutterOn(boolean on) {
        put(KEY_TOUCH_SHUTTER, on);
    }

    public static boolean isHdrOn() {
        return get(KEY_HDR, false);
    }

    public static void setHdrOn(boolean on) {
        put(KEY_HDR, on);
    }

    public static boolean isGridOn() {
        return get(KEY_GRID, false);
    }

    public static void setGridOn(boolean on) {
        put(KEY_GRID, on);
    }

    public static boolean isVignetteOn() {
        return get(KEY_VIGNETTE, false);
    }

    public static void setVignetteOn(boolean on) {
        put(KEY_VIGNETTE, on);
    }

    /** 0 off, 1 radial, 2 linear. */
    public static int getTiltShift() {
        // Defaults to 0 (off). Any int is stored as given, with no check against the three
        // documented states.
        return prefs().getInt(KEY_TILT_SHIFT, 0);
    }

    public static void setTiltShift(int state) {
        prefs().edit().putInt(KEY_TILT_SHIFT, state).apply();
    }

    /** One of Camera.Parameters' FLASH_MODE_* values. */
    public static String getFlashMode() {
        // The default "off" is the same string as Camera.Parameters.FLASH_MODE_OFF.
        return prefs().getString(KEY_FLASH_MODE, "off");
    }

    public static void setFlashMode(String mode) {
        prefs().edit().putString(KEY_FLASH_MODE, mode).apply();
    }

    /** The zoom, a portion 0..1 of the camera's largest. */
    public static float getZoom() {
        // Defaults to 0, meaning no zoom. The setter stores the float as given, with no clamping
        // to the 0..1 range.
        return prefs().getFloat(KEY_ZOOM, 0f);
    }

    public static void setZoom(float portion) {
        prefs().edit().putFloat(KEY_ZOOM, portion).apply();
    }

    public static boolean isFrontCamera() {
        return get(KEY_FRONT_CAMERA, false);
    }

    public static void setFrontCamera(boolean front) {
        put(KEY_FRONT_CAMERA, front);
    }

    /** Whether photos are tagged with the location. */
    public static boolean isPositionEnabled() {
        return get(KEY_POSITION, false);
    }

    public static void setPositionEnabled(boolean on) {
        put(KEY_POSITION, on);
    }

    public static boolean isVip() {
        // Asks PaymentUtil, while isSvip asks SubscriptionUtil, so a user can be one without the
        // other.
        return PaymentUtil.isVip();
    }

    public static boolean isSvip() {
        return SubscriptionUtil.isSVip();
    }

    public static boolean isAdsRemoved() {
        return VipStatus.isAdsRemoved();
    }

    public static boolean isFilterPurchased() {
        return VipStatus.isFilterPurchased();
    }

    public static boolean isFilterUnlocked() {
        // isFilterUnlocked, isFilterPackUnlocked and isFilterPro all return exactly what
        // isFilterPurchased returns.
        return isFilterPurchased();
    }

    public static boolean isFilterPackUnlocked() {
        return isFilterPurchased();
    }

    public static boolean isFilterPro() {
        return isFilterPurchased();
    }

    /** Pro: anything bought. */
    public static boolean isProPurchased() {
        return PaymentUtil.isPaid();
    }

    /**
     * isProVersion, isProUnlocked, isProActivated, isCameraPro and isPremiumUnlocked all return
     * exactly what isProPurchased returns, which is PaymentUtil.isPaid.
     */
    public static boolean isProVersion() {
        return isProPurchased();
    }

    public static boolean isProUnlocked() {
        return isProPurchased();
    }

    public static boolean isProActivated() {
        return isProPurchased();
    }

    public static boolean isCameraPro() {
        return isProPurchased();
    }

    public static boolean isPremiumUnlocked() {
        return isProPurchased();
    }

    /** PiP templates come with VIP. */
    public static boolean isPipPro() {
        // Both isPipPro and isAllUnlocked depend only on PaymentUtil's VIP flag, not on the SVIP
        // subscription.
        return isVip();
    }

    /** Everything unlocked: VIP. */
    public static boolean isAllUnlocked() {
        return isVip();
    }

    /** Whether the lottery is closed to this user. */
    public static boolean isBlocked() {
        return get(KEY_BLOCKED, false);
    }
}
