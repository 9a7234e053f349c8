/*
 * Runs package downloads and tells the screens about them. download() records the item and calls
 * start(), which marks the package downloading and hands fetch() to HttpUtil. fetch streams the
 * address into a ".part" file, reports progress, checks that the result is a zip and renames it
 * into place. State, progress and the last ContentInfo of each package live in concurrent maps
 * shared by the caller and the download task. Listener callbacks and the finish broadcast always
 * go to the main thread through mainHandler, so listeners may touch views.
 */
package com.jb.zcamera.filterstore.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.extra.bean.ExtraEmojiInfo;
import com.jb.zcamera.extra.util.ExtraConfig;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.filterstore.data.FilterStore;
import com.jb.zcamera.filterstore.data.PipStore;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.filterstore.sticker.StickerItem;
import com.jb.zcamera.filterstore.utils.HttpUtil;
import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.store.util.StoreNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

/**
 * Downloads the store's packages and installs them where the app's loaders read them: filters and
 * PiP templates as zip files named after their package in the filter folder, sticker packs as zip
 * files in the app's sticker folder. States: 1 not
 * downloading (never started, failed or done), 2 downloading; a finished download stays at
 * progress 100 and is announced by the broadcast {@value #ACTION_DOWNLOAD_FINISH} with the item
 * as "contentInfoBO".
 */
public class DownloadManager {

    public static final String ACTION_DOWNLOAD_FINISH = "com.jb.zcamera.filterstore.downloadfinish";

    public static final int STATE_IDLE = 1;

    public static final int STATE_DOWNLOADING = 2;

    private static final String TAG = "DownloadManager";

    private static DownloadManager sInstance;

    /**
     * Keyed by package name; a package with no entry reads as STATE_IDLE.
     */
    private final Map<String, Integer> states = new ConcurrentHashMap<String, Integer>();
    /**
     * Progress 0 to 100 per package. Only a finished or installed package reaches 100; downloads
     * stop at 99.
     */
    private final Map<String, Integer> progresses = new ConcurrentHashMap<String, Integer>();
    /**
     * The ContentInfo of each package downloaded this session, reused by notifyDownloaded.
     */
    private final Map<String, ContentInfo> items = new ConcurrentHashMap<String, ContentInfo>();
    /**
     * Copy-on-write, so listeners can be added or removed from inside a callback while the list is
     * being walked.
     */
    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<DownloadListener2>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /** The file a package is installed to. */
    public static File getPackageFile(String packageName) {
        // FilterStore.syncZipFilters uses this same path, so its records and the downloads agree.
        return new File(BitmapFileSaver.getFilterRootPath(), packageName + ".zip");
    }

    /** Marks the packages already installed on this device as downloaded. */
    public void init() {
        String[] names = new File(BitmapFileSaver.getFilterRootPath()).list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".zip")) {
                    // Only the progress is seeded, e.g. "abc.zip" sets "abc" to 100; the state
                    // stays idle.
                    progresses.put(name.substring(0, name.length() - 4), 100);
                }
            }
        }
    }

    /** Forgets the screens' listeners; downloads under way go on. */
    public void release() {
        // Screens that should keep hearing events must add their listeners again.
        listeners.clear();
    }

    public Map<String, Integer> getDownloadStates() {
        // A copy, so the caller cannot change the live map.
        return new HashMap<String, Integer>(states);
    }

    public int getState(String packageName) {
        Integer state = packageName == null ? null : states.get(packageName);
        return state == null ? STATE_IDLE : state;
    }

    public void setState(String packageName, int state) {
        states.put(packageName, state);
    }

    public Integer getProgress(String packageName) {
        Integer progress = packageName == null ? null : progresses.get(packageName);
        // A null or unknown package reads as 0, never null.
        return progress == null ? 0 : progress;
    }

    /** Sets a package's progress and tells the listeners. */
    public void setProgress(String packageName, int progress) {
        progresses.put(packageName, progress);
        // Even when this is called from the download task, listeners hear of it on the main
        // thread.
        notifyProgress(packageName, progress);
    }

    /** Shows the progress of its package's downloads in a store cell's holder. */
    public void addHolder(final DownloadHolder holder) {
        if (holder == null) {
            return;
        }
        // A holder already followed by a listener gets no second one, so a re-bound cell is not
        // updated twice per event.
        for (DownloadListener2 listener : listeners) {
            if (listener instanceof HolderListener && ((HolderListener) listener).holder == holder) {
                return;
            }
        }
        addListener(new HolderListener(holder));
    }

    /** Passes the progress of the holder's package to the holder. */
    private static class HolderListener extends DownloadListener2 {
        final DownloadHolder holder;

        HolderListener(DownloadHolder holder) {
            this.holder = holder;
        }

        @Override
        public String getPackageName() {
            return holder.packageName;
        }

        @Override
        public void onProgress(String packageName, int progress) {
            // The holder's package is read on each event, so a recycled holder whose packageName
            // has changed follows its new package.
            if (packageName != null && packageName.equals(holder.packageName)) {
                holder.setProgress(progress);
            }
        }

        @Override
        public void onFailed(String packageName) {
            if (packageName != null && packageName.equals(holder.packageName)) {
                // -1 makes the holder show the download button again.
                holder.setProgress(-1);
            }
        }

        @Override
        public String getListenerKey() {
            // All holder listeners share this tag, so removeListenerByTag with it drops every one
            // of them.
            return DownloadHolder.class.getName();
        }
    }

    public void addListener(DownloadListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    public void removeListenerByTag(String tag) {
        // Removing while looping is allowed here because the copy-on-write iterator walks a
        // snapshot; a null tag removes nothing.
        for (DownloadListener2 listener : listeners) {
            if (tag != null && tag.equals(listener.getListenerKey())) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Downloads the item's package from its download address and installs it. A package already
     * downloading is not started again.
     *
     * @param from where the download was started (1 a store list, 2 a details page)
     */
    public void download(final ContentInfo item, int from) {
        final String pkg = item.getPackageName();
        // Stored before starting so notifyDownloaded can reuse it. A null package is stored under
        // "", and start then does nothing.
        items.put(pkg == null ? "" : pkg, item);
        start(pkg, item.getDownloadUrl(), getPackageFile(pkg == null ? "" : pkg), new Runnable() {
            @Override
            public void run() {
                // Runs after a successful fetch. The item's url now points to the installed file,
                // and the item is recorded in PipStore or FilterStore, chosen by isPip, before
                // listeners and the broadcast hear of it.
                item.setUrl(getPackageFile(pkg).getAbsolutePath());
                item.setInstalled(true);
                if (item.isPip()) {
                    PipStore.getInstance().addDownloaded(item, item.getUrl());
                } else {
                    FilterStore.getInstance().addDownloaded(item, item.getUrl());
                }
                finished(item);
            }
        });
    }

    /**
     * Downloads a sticker pack's package into the sticker folder; the item then holds its path and
     * counts as installed.
     */
    public void download(final StickerItem item, int from) {
        final String pkg = item.getPackageName();
        // Sticker packs go to files/sticker/<package>.zip, not the filter folder; the folder is
        // created first so the download can be written there.
        final File file = new File(CameraApp.getApplication().getFilesDir(), "sticker/" + pkg + ".zip");
        file.getParentFile().mkdirs();
        start(pkg, item.getDownloadUrl(), file, new Runnable() {
            @Override
            public void run() {
                item.setSourcePath(file.getAbsolutePath());
                item.setZipInstalled(true);
                ExtraConfig.getInstance().addEmojiInfo(ExtraEmojiInfo.createDetailed(pkg, pkg, item.getName(),
                        item.isUnlocked(), 1, 1, file.getAbsolutePath()));
                // Stickers skip finished(): listeners hear 100 and onFinish, and StoreNotifier is
                // told in place of the broadcast.
                progresses.put(pkg, 100);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadListener2 listener : listeners) {
                            listener.onProgress(pkg, 100);
                            listener.onFinish(pkg);
                        }
                        StoreNotifier.notifyInstalled(CameraApp.getApplication(), pkg);
                    }
                });
            }
        });
    }

    private void start(final String pkg, final String url, final File file, final Runnable done) {
        // A second call for a package already downloading is ignored. The state is set before the
        // task is queued, so a quick repeat call sees it.
        if (pkg == null || getState(pkg) == STATE_DOWNLOADING) {
            return;
        }
        states.put(pkg, STATE_DOWNLOADING);
        setProgress(pkg, 0);
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = fetch(url, file, pkg);
                // The state returns to idle whether the fetch succeeded or failed, before the done
                // step runs.
                states.put(pkg, STATE_IDLE);
                if (ok) {
                    done.run();
                } else {
                    // Stored directly, so listeners hear onFailed rather than a progress of 0.
                    progresses.put(pkg, 0);
                    notifyFailed(pkg);
                }
            }
        });
    }

    /** A package found on the device counts as downloaded: listeners hear 100 and the broadcast goes out. */
    public void notifyDownloaded(Context context, String packageName) {
        // Uses the item download() saw this session if there is one; otherwise a bare ContentInfo
        // holding only the package name, which the broadcast then carries.
        ContentInfo item = items.get(packageName);
        if (item == null) {
            item = new ContentInfo();
            item.setPackageName(packageName);
        }
        finished(item);
    }

    /** Removes an installed package from the device. */
    public void deleteDownload(String packageName, String url) {
        // Dropping the three entries makes the package read as idle at progress 0; the FilterStore
        // and PipStore records are left untouched.
        getPackageFile(packageName).delete();
        progresses.remove(packageName);
        states.remove(packageName);
        items.remove(packageName);
    }

    private void finished(final ContentInfo item) {
        final String pkg = item.getPackageName();
        // Set before posting, so getProgress already reads 100 before listeners are told.
        progresses.put(pkg, 100);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener2 listener : listeners) {
                    // Each listener hears progress 100 and then onFinish, in that order; the
                    // broadcast goes out once all have been called.
                    listener.onProgress(pkg, 100);
                    listener.onFinish(pkg);
                }
                Intent intent = new Intent(ACTION_DOWNLOAD_FINISH);
                intent.putExtra("contentInfoBO", item);
                CameraApp.getApplication().sendBroadcast(intent);
            }
        });
    }

    private void notifyProgress(final String pkg, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener2 listener : listeners) {
                    listener.onProgress(pkg, progress);
                }
            }
        });
    }

    private void notifyFailed(final String pkg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener2 listener : listeners) {
                    listener.onFailed(pkg);
                }
            }
        });
    }

    /** Fetches the address into a temporary file, checks it is a zip and moves it in place. */
    private boolean fetch(String url, File target, String pkg) {
        // With no address the fetch fails at once, without opening a connection.
        if (url == null || url.length() == 0) {
            return false;
        }
        // Writing to a separate ".part" file keeps a half-downloaded package out of the path the
        // loaders read.
        File temp = new File(target.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // -1 when the server sends no length.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastShown = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    // Scaled to 99 so that 100 is left for finished(): 505 of 1000 bytes gives 505
                    // * 99 / 1000 = 49. With no length the value stays 0 and no progress is sent.
                    int shown = total > 0 ? (int) (done * 99 / total) : 0;
                    // Only a rise is sent, so fetch posts at most 99 progress updates.
                    if (shown > lastShown) {
                        lastShown = shown;
                        setProgress(pkg, shown);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A body that does not read as a zip fails the download instead of being installed.
            if (!isZip(temp)) {
                return false;
            }
            // The old file is deleted first so the rename does not meet an existing target.
            target.delete();
            return temp.renameTo(target);
        } catch (IOException e) {
            DebugLog.error(TAG, "download failed: " + url + ": " + e);
            return false;
        } finally {
            // Removes the partial file on any failure; after a successful rename the file no
            // longer exists and this does nothing.
            temp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Opens the file as a zip stream and passes when a first entry can be read. A bad header
     * thrown as ZipException is an IOException, so it fails the fetch through its catch.
     */
    private static boolean isZip(File file) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
        try {
            return zip.getNextEntry() != null;
        } finally {
            zip.close();
        }
    }
}
