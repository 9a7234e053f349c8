package com.jb.zcamera.filterstore.download;

/**
 * Hears the {@link DownloadManager}'s downloads on the main thread. Every listener hears every
 * package; each one picks its own by id.
 */
public abstract class DownloadListener2 {

    /** The package this listener shows. */
    public abstract String getPackageName();

    /** Progress 0 to 100 of a package's download; 100 means downloaded and installed. */
    public abstract void onProgress(String packageName, int progress);

    /** A package's download failed. */
    public void onFailed(String packageName) {
    }

    /** A package's download ended and it is installed. */
    public void onFinish(String packageName) {
    }

    /** The tag under which {@link DownloadManager#removeListenerByTag} removes this listener. */
    public abstract String getListenerKey();
}
