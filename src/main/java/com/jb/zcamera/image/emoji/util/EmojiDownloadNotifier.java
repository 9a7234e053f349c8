/*
 * Runs one background download per address, writes the pack to a part file beside its target,
 * renames it into place and registers it with the extra package manager. Each DownloadTask carries
 * its own progress and end listeners, and its end also reaches a static list of load listeners.
 * The static task map, keyed by address, is guarded by the class lock.
 */
package com.jb.zcamera.image.emoji.util;

import android.content.Context;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.extra.model.ExtraPackageInfo;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.log.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads sticker packs (by their download address) into the app's sticker folder as
 * {@code <package>.apk} and passes their progress and end to the screens listening.
 */
public class EmojiDownloadNotifier {

    private static final String TAG = "EmojiDownloadNotifier";

    /** A running download that reports its progress and its end. */
    public static class DownloadTask {

        private final String url;
        private final String pkgName;
        private final int version;
        private volatile int progress;
        private volatile boolean running = true;
        private volatile boolean succeeded;
        /**
         * Copy-on-write lists let progress() iterate on the download thread without the lock while
         * listeners are added.
         */
        private final List<EmojiDownloadListener> listeners = new CopyOnWriteArrayList<EmojiDownloadListener>();
        private final List<EmojiLoadListener> loadListeners = new CopyOnWriteArrayList<EmojiLoadListener>();

        DownloadTask(String url, String pkgName, int version) {
            this.url = url;
            this.pkgName = pkgName;
            this.version = version;
        }

        /** A listener added after the end hears the end at once. */
        public synchronized void addListener(EmojiDownloadListener listener) {
            // Duplicates are ignored. This and finish share the task's lock, so a listener is
            // either in the list when finish iterates or sees running false here, and hears the
            // end once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
                if (!running) {
                    listener.onFinish(succeeded);
                }
            }
        }

        /** Told once the pack is loaded (or failed); at once when that has happened already. */
        public synchronized void addLoadListener(EmojiLoadListener listener) {
            if (listener != null && !loadListeners.contains(listener)) {
                loadListeners.add(listener);
                if (!running) {
                    listener.onEmojiLoaded(succeeded);
                }
            }
        }

        public int getProgress() {
            return progress;
        }

        private void progress(int value) {
            progress = value;
            for (EmojiDownloadListener l : listeners) {
                l.onProgress(value);
            }
        }

        /**
         * Running is cleared before the callbacks, so a listener added from inside one is told at
         * once; the end also goes to the static listeners through notifyLoaded.
         */
        private synchronized void finish(boolean ok) {
            succeeded = ok;
            running = false;
            for (EmojiDownloadListener l : listeners) {
                l.onFinish(ok);
            }
            for (EmojiLoadListener l : loadListeners) {
                l.onEmojiLoaded(ok);
            }
            notifyLoaded(ok);
        }
    }

    private static final List<EmojiLoadListener> listeners = new ArrayList<EmojiLoadListener>();

    /**
     * Tasks by download address; an ended task stays until clear, so late listeners still hear its
     * result.
     */
    private static final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

    /** The file a downloaded pack is kept in. */
    public static File getPackFile(String pkgName) {
        // The folder is created on each call; package pkg is kept as sticker/pkg.apk.
        File dir = new File(CameraApp.getApplication().getFilesDir(), "sticker");
        dir.mkdirs();
        return new File(dir, pkgName + ".apk");
    }

    /** Starts downloading a pack, unless the same address is being downloaded already. */
    public static synchronized void startDownload(Context context, final String url, final String pkgName, int version) {
        // A running task for the same address and version (and package, when given) makes this a
        // no-op; an ended task, or one of another version, is replaced in the map.
        if (isDownloading(url, pkgName, version)) {
            return;
        }
        final DownloadTask task = new DownloadTask(url, pkgName, version);
        tasks.put(url, task);
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The result of fetch, true only once the pack is renamed into place and
                // registered, goes to finish.
                task.finish(fetch(task));
            }
        });
    }

    /** The download of this address, or null. */
    public static synchronized DownloadTask getTask(String url) {
        return tasks.get(url);
    }

    /** Whether this pack (address, package and version) is being downloaded. */
    public static synchronized boolean isDownloading(String url, String pkgName, int version) {
        DownloadTask task = tasks.get(url);
        // A null pkgName matches any package; the version must match, so a newer version at the
        // same address is downloaded again.
        return task != null && task.running && task.version == version
                && (pkgName == null || pkgName.equals(task.pkgName));
    }

    private static boolean fetch(DownloadTask task) {
        File target = getPackFile(task.pkgName);
        // Bytes go to the .apk.part file first, so a partial download never takes the pack's name;
        // the finally deletes the part file in every case.
        File temp = new File(target.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status but 200 is a failure with nothing written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength gives -1 when the server sends no length; then no progress is
            // reported until the final 100.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // Scaled to 99 so 100 is sent only after the rename: 100000 of 200000
                        // bytes gives 100000*99/200000 = 49.
                        task.progress((int) (done * 99 / total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            target.delete();
            if (!temp.renameTo(target)) {
                return false;
            }
            task.progress(100);
            // The pack is kept in the sticker pack list, so the sticker panels show it.
            ExtraPackageInfo pack = ExtraPackageInfo.create(task.pkgName, task.pkgName,
                    ExtraPackageInfo.TYPE_RESOURCE, task.version);
            pack.setResourcePath(target.getPath());
            ExtraManager.getInstance().add(pack);
            return true;
        } catch (IOException e) {
            // IO failures are logged and reach the listeners as false.
            DebugLog.error(TAG, "download failed: " + task.url + ": " + e);
            return false;
        } finally {
            temp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static synchronized void addListener(EmojiLoadListener listener) {
        listeners.add(listener);
    }

    public static synchronized void notifyLoaded(boolean success) {
        // Iterates over a copy so a listener may register listeners while being told.
        for (EmojiLoadListener l : new ArrayList<EmojiLoadListener>(listeners)) {
            l.onEmojiLoaded(success);
        }
    }

    /** Forgets the ended downloads and the screens' listeners (the editor is gone). */
    public static synchronized void clear() {
        // Ended tasks are dropped; running ones stay so isDownloading still blocks a second start,
        // but lose their listeners.
        for (String url : new ArrayList<String>(tasks.keySet())) {
            DownloadTask task = tasks.get(url);
            task.listeners.clear();
            task.loadListeners.clear();
            if (!task.running) {
                tasks.remove(url);
            }
        }
    }

    /** Forgets every listener (the camera screen is gone). */
    public static synchronized void release() {
        listeners.clear();
        clear();
    }
}
