package com.jb.zcamera.mainbanner;

import com.jb.zcamera.CameraApp;

/**
 * The home page banner's size.
 */
public class BannerConfig {

    /** Banner height in pixels: 120dp. */
    public static int getBannerHeight() {
        return (int) (120 * CameraApp.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }
}
