/*
 * Reads this app's version name and delegates the channel lookup to ChannelUtil.
 */
package com.jb.zcamera.info;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.channel.ChannelUtil;

/**
 * This app's version and channel.
 */
public class AppUtil {

    public static String getAppVersion() {
        Context context = CameraApp.getApplication();
        try {
            // Asks the package manager for this package's own info; a null versionName and a
            // missing package both end as an empty string, so callers never get null.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getChannel() {
        return ChannelUtil.getChannel();
    }
}
