package com.jb.zcamera.ad;

/**
 * Options of an ad load: a listener told whether the load gave an ad.
 */
public class AdLoadOptions {

    /** Told once per load. */
    public interface Listener {
        void onLoadFinish();

        void onLoadFail();
    }

    private final Listener listener;

    public AdLoadOptions(Listener listener) {
        this.listener = listener;
    }

    void notifyResult(boolean loaded) {
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onLoadFinish();
        } else {
            listener.onLoadFail();
        }
    }
}
