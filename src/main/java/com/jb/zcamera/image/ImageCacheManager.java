package com.jb.zcamera.image;

/**
 * Guards the media list the picture preview reads: while the camera has it suspended (it is
 * writing a capture into the save folder), the list is not ready; a preview that asks then waits
 * for the ready listener, told when the camera resumes it.
 */
public class ImageCacheManager {

    /** Told once the media list can be read again. */
    public interface ReadyListener {
        void onReady();
    }

    private static ImageCacheManager sInstance;

    private boolean loading;
    private ReadyListener readyListener;

    public static synchronized ImageCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCacheManager();
        }
        return sInstance;
    }

    public synchronized void suspend() {
        loading = true;
    }

    /** Ends a suspension and tells the waiting listener, once. */
    public void resume() {
        ReadyListener listener;
        synchronized (this) {
            loading = false;
            listener = readyListener;
            readyListener = null;
        }
        if (listener != null) {
            listener.onReady();
        }
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    public void setListener(ReadyListener listener) {
        setReadyListener(listener);
    }
}
