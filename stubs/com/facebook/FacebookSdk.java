package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point: the plain sign-in and share service of this build
 * keeps the application context it is started with.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
