package com.jb.zcamera.mainbanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * The home page banner: it turns through the pages put in its container, one every few seconds,
 * while the home page is on screen. An empty container stays hidden.
 */
public class MainBanner {

    private static final long INTERVAL = 4000;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewGroup container;
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = container.getChildCount();
            if (count > 1) {
                container.getChildAt(current).setVisibility(View.GONE);
                current = (current + 1) % count;
                container.getChildAt(current).setVisibility(View.VISIBLE);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public MainBanner(Activity activity) {
        this.activity = activity;
    }

    public void initBanner(View bannerContainer) {
        container = (ViewGroup) bannerContainer;
        int count = container.getChildCount();
        container.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < count; i++) {
            container.getChildAt(i).setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        }
        current = 0;
    }

    public void startBanner() {
        stopBanner();
        if (container != null && container.getChildCount() > 1) {
            handler.postDelayed(turn, INTERVAL);
        }
    }

    public void stopBanner() {
        handler.removeCallbacks(turn);
    }

    public void doOnDestroy() {
        stopBanner();
        container = null;
    }
}
