package com.jb.zcamera.pip;

import android.content.Context;
import android.content.res.Configuration;

import com.jb.zcamera.CameraApp;

/**
 * What the PiP screens share: the app's context and the kind of screen.
 */
public class PipConfig {

    public static Context getContext() {
        return CameraApp.getApplication();
    }

    /** A small-layout screen, where the PiP panel is laid out against a fixed width. */
    public static boolean isSmallScreen() {
        int size = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }
}
