package com.jb.zcamera.image.emoji.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.jb.zcamera.store.util.StoreUrlUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the installed sticker apps: those with an activity for {@value #ACTION_EMOJI}.
 */
public class EmojiPackageScanner {

    public static final String ACTION_EMOJI = "com.jb.zcamera.action.EMOJI";

    /** Where the five sticker packs the app offers for download are fetched from, on the app's server. */
    public static final String[] DOWNLOAD_URLS = {
            StoreUrlUtil.getUrl("/download/emoji_pack_1.zip"), StoreUrlUtil.getUrl("/download/emoji_pack_2.zip"),
            StoreUrlUtil.getUrl("/download/emoji_pack_3.zip"), StoreUrlUtil.getUrl("/download/emoji_pack_4.zip"),
            StoreUrlUtil.getUrl("/download/emoji_pack_5.zip")
    };

    private static Set<String> lastPackages;

    public static List<ResolveInfo> queryEmojiApps(Context context) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(new Intent(ACTION_EMOJI), 0);
        return list != null ? list : new ArrayList<ResolveInfo>();
    }

    /** Looks again; true when the installed sticker apps changed since the last look. */
    public static synchronized boolean scanPackages(Context context) {
        Set<String> packages = new HashSet<String>();
        for (ResolveInfo info : queryEmojiApps(context)) {
            packages.add(info.activityInfo.packageName);
        }
        boolean changed = lastPackages != null && !lastPackages.equals(packages);
        lastPackages = packages;
        return changed;
    }
}
