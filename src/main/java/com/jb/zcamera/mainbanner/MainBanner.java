package com.jb.zcamera.mainbanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * The home page banner: it turns through the pages put in its container, one every few seconds,
 * while the home page is on screen. An empty container stays hidden. A banner also carries the
 * action it leads to (a topic's banner: see {@link BannerNavigator}).
 */
public class MainBanner implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private static final long INTERVAL = 4000;

    private final transient Activity activity;
    private final transient Handler handler = new Handler(Looper.getMainLooper());
    private transient ViewGroup container;
    private int current;
    private int actionId;
    private String actionParam;
    private int actionType;

    private final transient Runnable turn = new Runnable() {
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

    /** A banner that only carries its action. */
    public MainBanner() {
        this(null);
    }

    /** What the action opens: a function, sticker, filter or link id, see {@link BannerNavigator}. */
    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /** The action's argument (a package name or an address). */
    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    /** One of the BannerNavigator.TYPE_ values. */
    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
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
