/*
 * Turns two kinds of package news into the same pair of hook calls. The first is store broadcasts
 * about sticker files, heard by a receiver that lives from onCreate to onDestroy. The second is
 * package changes passed on by the base activity. Subclasses override the two empty hooks, and the
 * second argument tells which source the event came from.
 */
package com.jb.zcamera.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.jb.zcamera.store.util.StoreNotifier;

/**
 * A themed screen that also hears of sticker packages being installed or removed: sticker apps
 * ({@code isSucceed} true) and sticker packs downloaded from the store as files (false).
 */
public class ZipInstalledNotifyActivity extends CustomThemeActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it hears broadcasts only while the
     * activity exists.
     */
    private final BroadcastReceiver zipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra(StoreNotifier.EXTRA_PACKAGE);
            // A broadcast without a package name is dropped.
            if (packageName == null) {
                return;
            }
            // A missing installed flag reads as false, so the event is treated as a removal.
            if (intent.getBooleanExtra(StoreNotifier.EXTRA_INSTALLED, false)) {
                onStickerInstalled(packageName, false);
            } else {
                onStickerUninstalled(packageName, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(StoreNotifier.ACTION_ZIP_CHANGED);
        // From API 33 a receiver registered at run time must say whether it is exported; not
        // exported keeps it to broadcasts from this app.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(zipReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(zipReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate, since unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(zipReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPackageChanged(String packageName, boolean installed) {
        // The base handling runs first, then the same event reaches the hooks with true.
        super.onPackageChanged(packageName, installed);
        if (installed) {
            onStickerInstalled(packageName, true);
        } else {
            onStickerUninstalled(packageName, true);
        }
    }

    /**
     * Empty by default; subclasses override the hooks they need.
     */
    public void onStickerInstalled(String packageName, boolean isSucceed) {
    }

    public void onStickerUninstalled(String packageName, boolean isSucceed) {
    }
}
