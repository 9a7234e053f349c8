package com.jb.zcamera.screenlock.defaulttheme;

import android.os.Bundle;

/**
 * A lock screen view that follows the lock screen's life; {@link ViewEventDispatcher} calls it.
 */
public interface LifecycleListener {

    void onStart(Bundle data);

    void onShow();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /** A monitored event: {@code type} ("call", "sms", "batterystate", "batterylevel", ...) and {@code param}. */
    void onMonitor(Bundle data);

    /** A view that follows the scrolling of the lock screen's pages. */
    interface PageScrollListener {

        void onScroll(int value);

        boolean finishScroll();

        void onPageChange(int value);

        void onPageTo(int value);

        void updateWeatherInfos(Bundle weatherInfos);
    }
}
