/*
 * Keeps one shared loader whose registered callbacks all hear the outcome of each update check.
 * checkUpdate posts the package, current version and channel to the server through HttpUtil. Only
 * a response with result 1 and a strictly newer version counts as an update; every other outcome,
 * a null response included, reaches onLoadFailed. show then offers the found version in a dialog.
 */
package com.jb.zcamera.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.info.AppUtil;
import com.jb.zcamera.utils.MarketLauncher;
import com.seals.camera360.selfie.beauty.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The update check: asks the app's server for its latest version and tells the callbacks of a
 * newer one ({@link AdLoadCallback#onLoaded}) or of none ({@link AdLoadCallback#onLoadFailed}),
 * on a background thread.
 */
public class AdLoader {

    /** A check started from the About screen. */
    public static final int AD_TYPE_ABOUT = 1;

    /**
     * Each check calls exactly one of these on every callback registered when the response
     * arrives, always with AD_TYPE_ABOUT.
     */
    public interface AdLoadCallback {
        void onLoaded(AdInfo2 adInfo2, int type);

        void onLoadFailed(int type);
    }

    private static AdLoader sInstance;

    /**
     * Guarded by this loader's lock through its synchronized methods.
     */
    private final List<AdLoadCallback> callbacks = new ArrayList<>();

    /**
     * Created lazily under the class lock, so all threads share one instance.
     */
    public static synchronized AdLoader getInstance() {
        if (sInstance == null) {
            sInstance = new AdLoader();
        }
        return sInstance;
    }

    public synchronized void addCallback(AdLoadCallback callback) {
        callbacks.add(callback);
    }

    public synchronized void removeCallback(AdLoadCallback callback) {
        callbacks.remove(callback);
    }

    public void checkUpdate() {
        final String current = AppUtil.getAppVersion();
        final String packageName = CameraApp.getApplication().getPackageName();
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = HttpUtil.toJson(HttpUtil.post("/update/check", "package", packageName,
                        "version", current, "channel", AppUtil.getChannel()));
                AdInfo2 info = null;
                if (json != null && json.optInt("result") == 1
                        && compareVersions(json.optString("version"), current) > 0) {
                    info = new AdInfo2(json.optString("version"), json.optString("url"), json.optString("description"));
                }
                // Callbacks are called on a copy and outside the lock, so one that adds or removes
                // itself does not disturb the loop.
                for (AdLoadCallback callback : snapshot()) {
                    if (info != null) {
                        callback.onLoaded(info, AD_TYPE_ABOUT);
                    } else {
                        callback.onLoadFailed(AD_TYPE_ABOUT);
                    }
                }
            }
        });
    }

    private synchronized List<AdLoadCallback> snapshot() {
        return new ArrayList<>(callbacks);
    }

    /** Compares dotted version names part by part as numbers: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // For example, "1.10" against "1.9" stops at the second part with 10 - 9 = 1. "1.2"
            // against "1.2.0" finds no difference, because a missing part counts as 0.
            int diff = part(pa, i) - part(pb, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // A part that is not a whole number, such as "2-beta" or an empty one, also counts as
            // 0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Offers the newer version: its update button opens its page in the market. */
    public void show(final Activity activity, final AdInfo2 info) {
        // The description is added on its own line only when it is not empty; cancel just closes
        // the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.mq)
                .setMessage(activity.getString(R.string.about_update_found, info.getVersion())
                        + (info.getDescription().isEmpty() ? "" : "\n" + info.getDescription()))
                .setPositiveButton(R.string.about_update_get, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarketLauncher.openMarket(activity, info.getUrl(), false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
