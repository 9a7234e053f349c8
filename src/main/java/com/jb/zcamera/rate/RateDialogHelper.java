package com.jb.zcamera.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.utils.MarketLauncher;
import com.seals.camera360.selfie.beauty.R;

/**
 * Remembers when the user last went to the market from the app, so the rating request is not
 * shown right after, and how many pictures were saved.
 */
public class RateDialogHelper {

    private static final String PREFS = "rate_dialog";
    private static final String KEY_MARKET_VISIT = "market_visit_time";
    private static final String KEY_SAVE_COUNT = "save_count";

    private static final String KEY_RATED = "rated";
    private static final String KEY_SHOWN_TIME = "shown_time";
    private static final String KEY_MARKED = "edit_saved";

    /** Pictures to save before the request is first made. */
    private static final int CAPTURES_BEFORE_ASKING = 5;
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The user went to rate the app. */
    public static boolean hasRated() {
        return prefs().getBoolean(KEY_RATED, false);
    }

    /** Counts a photo taken, as a saved picture. */
    public static void countCapture() {
        recordSave();
    }

    /**
     * The request is due: enough pictures saved, not asked within three days, and the user was not
     * at the market in the last day.
     */
    public static boolean shouldShow(Context context) {
        long now = System.currentTimeMillis();
        SharedPreferences p = prefs();
        return !hasRated() && p.getInt(KEY_SAVE_COUNT, 0) >= CAPTURES_BEFORE_ASKING
                && now - p.getLong(KEY_SHOWN_TIME, 0) >= 3 * DAY
                && now - p.getLong(KEY_MARKET_VISIT, 0) >= DAY;
    }

    /** Asks the user to rate the app; yes opens the market page. */
    public static void show(final Activity activity) {
        prefs().edit().putLong(KEY_SHOWN_TIME, System.currentTimeMillis()).apply();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_request)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs().edit().putBoolean(KEY_RATED, true).apply();
                        markMarketVisit();
                        MarketLauncher.openRatePage(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void markMarketVisit() {
        CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY_MARKET_VISIT, System.currentTimeMillis()).apply();
    }

    /** Counts a saved picture; the rating request waits for enough of them. */
    public static void recordSave() {
        SharedPreferences prefs = CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_SAVE_COUNT, prefs.getInt(KEY_SAVE_COUNT, 0) + 1).apply();
    }

    /** Whether a picture was ever saved from the editor. */
    public static boolean hasMarked() {
        return prefs().getBoolean(KEY_MARKED, false);
    }

    /** Records that a picture was saved from the editor. */
    public static void mark() {
        prefs().edit().putBoolean(KEY_MARKED, true).apply();
    }
}
