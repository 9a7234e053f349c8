package com.jb.zcamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;

/**
 * The app's stored flags and counters: one-time tips and badges, the home page choice, the
 * filter bar layout, collage options, share and save records, lottery timing.
 */
public class ShareRecorder {

    private static final String PREFS = "share_recorder";
    private static final String SHARE_PREFS = "share_records";

    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    // ---- home page ----

    /** 0: the app opens on the home page, 1: on the camera. */
    public static int getHomepageIndex() {
        return getInt("homepage_index", 0);
    }

    public static void setHomepageIndex(int index) {
        putInt("homepage_index", index);
    }

    public static boolean isHomepageHome() {
        return getHomepageIndex() == 0;
    }

    public static boolean isTouchOverlayShown() {
        return get("touch_overlay_shown", false);
    }

    public static void setTouchOverlayShown(boolean shown) {
        put("touch_overlay_shown", shown);
    }

    /** The first-run overlay is for a first start on the home page. */
    public static boolean needsTouchOverlay() {
        return isHomepageHome();
    }

    public static boolean shouldShowCommunityBadge() {
        return get("show_community_badge", true);
    }

    public static void setShowCommunityBadge(boolean show) {
        put("show_community_badge", show);
    }

    public static boolean shouldShowStoreGuide() {
        return get("show_store_guide", true);
    }

    public static void setShowStoreGuide(boolean show) {
        put("show_store_guide", show);
    }

    // ---- camera ----

    public static boolean isGuideShown() {
        return get("camera_guide_shown", false);
    }

    public static void setGuideShown(boolean shown) {
        put("camera_guide_shown", shown);
    }

    public static boolean shouldShowPipTip() {
        return get("show_pip_tip", true);
    }

    public static void setShowPipTip(boolean show) {
        put("show_pip_tip", show);
    }

    public static boolean shouldShowMotionTip() {
        return get("show_motion_tip", true);
    }

    public static void setShowMotionTip(boolean show) {
        put("show_motion_tip", show);
    }

    public static boolean isRandomFilterTipShown() {
        return get("random_filter_tip_shown", false);
    }

    public static void setRandomFilterTipShown(boolean shown) {
        put("random_filter_tip_shown", shown);
    }

    /** Filters the user may still use for free. */
    public static int getFreeCount() {
        return getInt("free_count", 0);
    }

    /** Set only when a purchase is recorded. */
    public static boolean isWatermarkUnlocked() {
        return get("watermark_unlocked", false);
    }

    /** 0 (off), 2 or 4 seconds between collage shots. */
    public static int getCollageDelay() {
        return getInt("collage_delay", 0);
    }

    public static void setCollageDelay(int seconds) {
        putInt("collage_delay", seconds);
    }

    /** Whether the camera switches front/back between collage shots. */
    public static boolean isCollageAutoSwitch() {
        return get("collage_auto_switch", false);
    }

    public static void setCollageAutoSwitch(boolean on) {
        put("collage_auto_switch", on);
    }

    // ---- filter bar layout: the store entry sits outside the filter list ----

    public static boolean isNewFilterBar() {
        return get("new_filter_bar", false);
    }

    public static boolean isStoreEntranceSeparate() {
        return isNewFilterBar();
    }

    public static boolean isStoreEntryOutsideList() {
        return isNewFilterBar();
    }

    public static boolean isAltLayout() {
        return isNewFilterBar();
    }

    public static boolean isStoreEnabled() {
        return get("store_enabled", true);
    }

    /** Whether PiP scenes come from in-app purchase rather than the store. */
    public static boolean isInApp() {
        return get("pip_in_app", false);
    }

    // ---- editors ----

    public static boolean isShowBeautyGuide() {
        return get("show_beauty_guide", true);
    }

    public static void setShowBeautyGuide(boolean show) {
        put("show_beauty_guide", show);
    }

    public static boolean isHairGuideEnabled() {
        return get("hair_guide", true);
    }

    public static boolean shouldShowHairColorGuide() {
        return isHairGuideEnabled();
    }

    public static void setHairGuideEnabled(boolean enabled) {
        put("hair_guide", enabled);
    }

    public static boolean isBeautyBadgeShown() {
        return get("beauty_badge", true);
    }

    public static void setBeautyBadgeShown(boolean shown) {
        put("beauty_badge", shown);
    }

    public static boolean isShowDynamicGuide() {
        return get("show_dynamic_guide", true);
    }

    public static void setShowDynamicGuide(boolean show) {
        put("show_dynamic_guide", show);
    }

    public static boolean isShowNextLauncherAd() {
        return get("show_next_launcher_ad", true);
    }

    public static void setShowNextLauncherAd(boolean show) {
        put("show_next_launcher_ad", show);
    }

    /** The number of pictures saved, counting the one being saved now. */
    public static int getSaveRecord() {
        return getInt("save_record", 0) + 1;
    }

    public static int getCurrentRecord() {
        return getSaveRecord();
    }

    public static void updateSaveRecord(int count) {
        putInt("save_record", count);
    }

    public static void saveRecord(int count) {
        updateSaveRecord(count);
    }

    // ---- settings hints ----

    public static void setShowConcernHint(boolean show) {
        put("show_concern_hint", show);
    }

    public static void setShowInviteHint(boolean show) {
        put("show_invite_hint", show);
    }

    public static void setShowSavePathHint(boolean show) {
        put("show_save_path_hint", show);
    }

    // ---- share ----

    /** Counts a share to an app's activity; the share sheet lists the most used first. */
    public static void recordShare(String packageName, String activityName) {
        SharedPreferences sp = CameraApp.getApplication().getSharedPreferences(SHARE_PREFS,
                Context.MODE_PRIVATE);
        String key = packageName + "/" + activityName;
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    /** How many times {@link #recordShare} counted that app's activity. */
    public static int getShareCount(String packageName, String activityName) {
        return CameraApp.getApplication().getSharedPreferences(SHARE_PREFS, Context.MODE_PRIVATE)
                .getInt(packageName + "/" + activityName, 0);
    }

    public static void record(String packageName, String activityName) {
        recordShare(packageName, activityName);
    }

    // ---- subscription prompt on leaving the store ----

    public static boolean isExitSubscribeShown() {
        return get("exit_subscribe_shown", false);
    }

    public static void setExitSubscribeShown(boolean shown) {
        put("exit_subscribe_shown", shown);
    }

    public static void setExitSubscribeTime(long time) {
        prefs().edit().putLong("exit_subscribe_time", time).apply();
    }

    /** At most once a day. */
    public static boolean shouldShowExitSubscribe() {
        return System.currentTimeMillis() - prefs().getLong("exit_subscribe_time", 0) >= DAY;
    }

    // ---- lottery ----

    /** Minutes to wait between two spins, as the server gives it. */
    public static void saveLotteryInterval(int minutes) {
        putInt("lottery_interval", minutes);
    }

    public static void saveSpinTime(long time) {
        prefs().edit().putLong("spin_time", time).apply();
    }

    /** Minutes left before the next spin; zero or less means a spin may start. */
    public static int getSpinCount() {
        long elapsed = System.currentTimeMillis() - prefs().getLong("spin_time", 0);
        return (int) (getInt("lottery_interval", 0) - elapsed / MINUTE);
    }

    /** The token the server gave for the next spin, empty before the first. */
    public static String getSpinToken() {
        return prefs().getString("spin_token", "");
    }

    public static void markPrizeGranted() {
        putInt("prizes_granted", getInt("prizes_granted", 0) + 1);
    }

    // ---- private box recovery ----

    public static void saveVerifyCode(String code) {
        prefs().edit().putString("verify_code", code).apply();
    }

    /** The recovery code the server sent, empty when none is pending. */
    public static String getVerifyCode() {
        return prefs().getString("verify_code", "");
    }

    public static void saveMaskedEmail(String email) {
        prefs().edit().putString("masked_email", email).apply();
    }

    // ---- charge locker ----

    public static boolean isLockerConfigCleared() {
        return get("locker_config_cleared", false);
    }

    public static void setLockerConfigCleared(boolean cleared) {
        put("locker_config_cleared", cleared);
    }
}
