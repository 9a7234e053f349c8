package com.jb.zcamera.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the market, or in the browser where no market app is installed.
 */
public class MarketLauncher {

    private static final String MARKET_PREFIX = "market://";
    private static final String WEB_PREFIX = "https://play.google.com/store/apps/";

    /**
     * Opens a {@code market://} link (or a web link) to an app's page.
     *
     * @param newTask whether the page opens in a task of its own (needed from a non-activity context)
     * @return false when nothing on the device can open it
     */
    public static boolean openMarket(Context context, String url, boolean newTask) {
        if (url == null) {
            return false;
        }
        if (view(context, url, newTask)) {
            return true;
        }
        return url.startsWith(MARKET_PREFIX) && view(context, WEB_PREFIX + url.substring(MARKET_PREFIX.length()), newTask);
    }

    /** Opens a {@code market://} link to an app's page from a screen. */
    public static boolean gotoMarket(Context context, String url) {
        return openMarket(context, url, !(context instanceof android.app.Activity));
    }

    /** Opens this app's own page in the market, where the user rates it. */
    public static boolean openRatePage(Context context) {
        return openMarket(context, MARKET_PREFIX + "details?id=" + context.getPackageName(), true);
    }

    private static boolean view(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Opens a web or market address from a screen. */
    public static boolean openLink(Context context, String url) {
        return url != null && view(context, url, false);
    }
}
