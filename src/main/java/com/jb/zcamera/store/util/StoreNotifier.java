package com.jb.zcamera.store.util;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's screens that a sticker pack downloaded from the store (a package file, not an
 * app) was installed or removed; {@link com.jb.zcamera.theme.ZipInstalledNotifyActivity} hears it.
 */
public class StoreNotifier {

    public static final String ACTION_ZIP_CHANGED = "com.jb.zcamera.action.STICKER_ZIP_CHANGED";
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_INSTALLED = "installed";

    public static void notifyInstalled(Context context, String packageName) {
        send(context, packageName, true);
    }

    public static void notifyRemoved(Context context, String packageName) {
        send(context, packageName, false);
    }

    private static void send(Context context, String packageName, boolean installed) {
        Intent intent = new Intent(ACTION_ZIP_CHANGED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.putExtra(EXTRA_INSTALLED, installed);
        context.sendBroadcast(intent);
    }
}
