package com.jb.zcamera.recommend;

import android.app.Activity;
import android.content.Intent;

import com.jb.zcamera.utils.MarketLauncher;

/**
 * Handles the app being opened to recommend another app (extra {@value #EXTRA_PACKAGE}): its
 * market page opens.
 */
public class RecommendManager {

    public static final String EXTRA_PACKAGE = "extra_recommend_package";

    private static RecommendManager instance;

    public static synchronized RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    /** True when the intent recommended an app. */
    public boolean handleIntent(Activity activity, Intent intent) {
        String pkg = intent != null ? intent.getStringExtra(EXTRA_PACKAGE) : null;
        if (pkg == null) {
            return false;
        }
        MarketLauncher.openMarket(activity, "market://details?id=" + pkg, false);
        return true;
    }
}
