package com.jb.zcamera.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.jb.zcamera.CameraApp;

/**
 * Checks which apps are installed and opens pages in them: the app's Facebook page, in the
 * Facebook app when it is there, else in the browser. Also installs the app's own launcher
 * shortcut to its gallery: asked for once, after the first start, unless the shortcut is in use.
 */
public class AppInstallChecker {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /** The app's own Facebook page, which the "follow us" entries open. */
    public static final String CONCERN_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static final String CONCERN_PAGE_URL = "https://www.facebook.com/examplepage";

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the page {@code pageId} in the Facebook app, or {@code url} in the browser. */
    public static void openFacebookPage(Context context, String pageId, String url) {
        if (isInstalled(context, FACEBOOK_PACKAGE) && open(context, "fb://page/" + pageId)) {
            return;
        }
        open(context, url);
    }

    /** The "follow us" entry: the app's Facebook page. */
    public static void openConcernPage(Context context) {
        openFacebookPage(context, CONCERN_PAGE_ID, CONCERN_PAGE_URL);
    }

    private static boolean open(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** This device's id (Android id), as the services that count installs take it. */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(CameraApp.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** Asks the system to uninstall the app {@code packageName}. */
    /** Asks the system to remove the app; the activity hears back under the request code. */
    public static void requestUninstall(android.app.Activity activity, String packageName, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No package installer on the device.
        }
    }

    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No package installer on the device.
        }
    }

    /** Opens the page that tells where VIP activation codes come from, on the app's server. */
    public static void openActivationHelp(android.app.Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse(com.jb.zcamera.store.util.StoreUrlUtil.getUrl("/vip/help")));
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // No browser: nothing to open it with.
        }
    }

    private static final String PREFS = "app_install";
    private static final String KEY_STARTS = "starts";
    private static final String KEY_SHORTCUT_ASKED = "shortcut_asked";
    private static final String KEY_SHORTCUT_USED = "shortcut_used";

    private static android.content.SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts the app's starts. */
    public static void checkOnCreate(Context context) {
        prefs().edit().putInt(KEY_STARTS, prefs().getInt(KEY_STARTS, 0) + 1).apply();
    }

    /** Asks the launcher once for the gallery shortcut, from the second start on. */
    public static void checkPending() {
        android.content.SharedPreferences prefs = prefs();
        if (prefs.getInt(KEY_STARTS, 0) < 2 || prefs.getBoolean(KEY_SHORTCUT_ASKED, false)
                || prefs.getBoolean(KEY_SHORTCUT_USED, false)) {
            return;
        }
        Context context = CameraApp.getApplication();
        if (!android.support.v4.content.pm.ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(context, "com.jb.zcamera.gallery.common.GalleryActivity");
        intent.putExtra("entrance", "shortcut");
        android.support.v4.content.pm.ShortcutInfoCompat info =
                new android.support.v4.content.pm.ShortcutInfoCompat.Builder(context, "gallery")
                        .setShortLabel(context.getString(com.seals.camera360.selfie.beauty.R.string.shortcut_gallery))
                        .setIcon(android.support.v4.graphics.drawable.IconCompat.createWithResource(context,
                                com.seals.camera360.selfie.beauty.R.drawable.gallery_icon))
                        .setIntent(intent)
                        .build();
        android.support.v4.content.pm.ShortcutManagerCompat.requestPinShortcut(context, info, null);
        prefs.edit().putBoolean(KEY_SHORTCUT_ASKED, true).apply();
    }

    /** The gallery was opened from its shortcut: it is installed, nothing more to ask. */
    public static void onShortcutLaunch() {
        prefs().edit().putBoolean(KEY_SHORTCUT_USED, true).apply();
    }

    /** Whether one of the app's screens is in front of the user. */
    public static boolean isAppForeground(Context context) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = manager == null ? null
                : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Opens the app's main page over any of its screens. */
    public static void openMainPage(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.jb.zcamera.camera.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called as a screen started from outside the app's own screens closes: when nothing of the
     * app is beneath it, the main page is opened so the user stays in the app.
     */
    public static void check(android.app.Activity activity) {
        if (activity.isTaskRoot()) {
            openMainPage(activity);
        }
    }
}
