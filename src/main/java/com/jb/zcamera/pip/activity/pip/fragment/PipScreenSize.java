package com.jb.zcamera.pip.activity.pip.fragment;

import android.util.DisplayMetrics;

import com.jb.zcamera.pip.PipConfig;

/**
 * The screen the PiP camera runs on: its width, and its size level (1 for a low-density or narrow
 * screen, 2 otherwise), which decide the size of the shot.
 */
public class PipScreenSize {

    public static int getScreenWidth() {
        return PipConfig.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSizeLevel() {
        DisplayMetrics dm = PipConfig.getContext().getResources().getDisplayMetrics();
        return dm.densityDpi < DisplayMetrics.DENSITY_HIGH || dm.widthPixels < 480 ? 1 : 2;
    }
}
