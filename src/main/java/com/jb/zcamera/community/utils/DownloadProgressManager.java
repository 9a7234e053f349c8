/*
 * Keeps, per video key, the holders showing that video and the Future of its download. addHolder
 * and bindHolder register a holder, then call start. start stores a new CommunityVideoInfo in
 * LoginStateManager and submits the download to CommunityTaskManager. The download streams the
 * video into the app cache dir and posts each step to the main thread. There, update refreshes the
 * progress bars, or plays the finished file, and drops holders whose video view now carries
 * another key. Registration, update and the failure cleanup all synchronize on this singleton.
 */
package com.jb.zcamera.community.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jb.zcamera.CameraApp;
import com.jb.zcamera.community.bean.CommunityVideoInfo;
import com.jb.zcamera.community.holder.CommunityViewHolder;
import com.jb.zcamera.community.manager.CommunityTaskManager;
import com.jb.zcamera.community.manager.LoginStateManager;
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
import java.util.concurrent.Future;

/**
 * Downloads the videos of video posts (a video is played from its local file) and shows each
 * download's progress in the views bound to it, by video key (its address). When a download is
 * done the bound views hide cover and progress and play the file.
 */
public class DownloadProgressManager {

    private static final String TAG = "DownloadProgressManager";

    /** Download states of {@link CommunityVideoInfo}. */
    public static final int STATE_DOWNLOADING = 1;
    /**
     * Set only after the whole file is written and both streams are closed.
     */
    public static final int STATE_DONE = 2;
    /**
     * Set on any I/O error, a non-200 status or an interrupt. start then downloads the key again
     * the next time a holder is added.
     */
    public static final int STATE_FAILED = 3;

    private static DownloadProgressManager sInstance;

    /**
     * Holders per video key. A key's list is dropped once its download leaves the downloading
     * state.
     */
    private final HashMap<String, ArrayList<CommunityViewHolder>> holders = new HashMap<String, ArrayList<CommunityViewHolder>>();
    /**
     * Futures per key, which start uses to tell a live download from one whose task has ended or
     * been cancelled.
     */
    private final HashMap<String, Future<?>> downloads = new HashMap<String, Future<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadProgressManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadProgressManager();
        }
        return sInstance;
    }

    /** The video's download progress in percent; 0 when it has not started. */
    public int getProgress(String key) {
        CommunityVideoInfo info = LoginStateManager.getInstance().getVideoInfo(key);
        // An unknown or zero total size gives 0 and so avoids dividing by zero.
        if (info == null || info.getTotalSize() <= 0) {
            return 0;
        }
        // The 100L forces long arithmetic. With int, 30,000,000 bytes × 100 = 3,000,000,000 would
        // overflow. In long, 30,000,000 of 120,000,000 gives 25.
        return (int) (100L * info.getDownloadedSize() / info.getTotalSize());
    }

    /**
     * Binds a list row to the video: the row leaves the video it showed before (rows are reused),
     * and the download starts if it has not.
     */
    public synchronized void bindHolder(String key, CommunityViewHolder holder) {
        // List rows reuse the same holder object, so the holder is first taken out of every other
        // key's list. Otherwise it would keep being updated for the video it showed before.
        for (ArrayList<CommunityViewHolder> list : holders.values()) {
            list.remove(holder);
        }
        addHolder(key, holder);
    }

    /** Adds a view to those showing the video's progress, and starts the download if it has not. */
    public synchronized void addHolder(String key, CommunityViewHolder holder) {
        // A null key registers nothing and starts no download.
        if (key == null) {
            return;
        }
        ArrayList<CommunityViewHolder> list = holders.get(key);
        if (list == null) {
            list = new ArrayList<CommunityViewHolder>();
            holders.put(key, list);
        }
        // The contains check keeps repeated binds from adding the holder twice, which would update
        // the same views twice.
        if (!list.contains(holder)) {
            list.add(holder);
        }
        // start runs on every add and itself decides whether a download is needed.
        start(key);
    }

    private void start(final String key) {
        // Only http and https keys are downloaded. Any other key still registers the holder, but
        // no download is started.
        if (!key.startsWith("http://") && !key.startsWith("https://")) {
            return;
        }
        // A failed info, or a downloading one with no recorded Future, falls through and downloads
        // again.
        CommunityVideoInfo info = LoginStateManager.getInstance().getVideoInfo(key);
        Future<?> running = downloads.get(key);
        // A download stopped before it ended (CommunityTaskManager.stopAll) starts again.
        if (info != null && (info.getState() == STATE_DONE
                || (info.getState() == STATE_DOWNLOADING && running != null && !running.isDone()))) {
            return;
        }
        // Each start makes a new info object. Because update and the failure cleanup compare by
        // identity with the stored info, a superseded task cannot update views or delete the file.
        final CommunityVideoInfo download = new CommunityVideoInfo();
        download.setVideoId(key);
        download.setVideoUrl(key);
        download.setState(STATE_DOWNLOADING);
        File dir = new File(CameraApp.getApplication().getCacheDir(), "community_video");
        dir.mkdirs();
        // The file name comes from the key's hashCode in hex, so the same key always maps to the
        // same file and a restart overwrites the partial one.
        download.setFilePath(new File(dir, Integer.toHexString(key.hashCode()) + ".mp4").getPath());
        LoginStateManager.getInstance().putVideoInfo(key, download);
        // The Future is kept so that start can check whether the task is still running. stopAll
        // cancels it with an interrupt.
        downloads.put(key, CommunityTaskManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                download(download);
            }
        }));
    }

    /**
     * Runs on a CommunityTaskManager worker thread, never on the main thread.
     */
    private void download(final CommunityVideoInfo info) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.getVideoUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 status is turned into an IOException so it takes the same failure path
                // as a network error.
                throw new IOException("status " + conn.getResponseCode());
            }
            // getContentLength returns -1 when the server sends no length. getProgress then stays
            // at 0 while the bytes arrive.
            info.setVideoSize(conn.getContentLength());
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(info.getFilePath());
            try {
                byte[] buf = new byte[16 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    // cancel(true) only sets the interrupt flag. Checking it between reads turns a
                    // stop into the failure path, which deletes the partial file.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("stopped");
                    }
                    out.write(buf, 0, n);
                    done += n;
                    info.setDownloadedSize(done);
                    // Progress is posted after every chunk of up to 16 KB, one main-thread message
                    // each.
                    post(info);
                }
                // When no size is known after reading, the count of bytes read is recorded as the
                // video size.
                if (info.getTotalSize() <= 0) {
                    info.setVideoSize(done);
                }
            } finally {
                out.close();
                in.close();
            }
            info.setState(STATE_DONE);
        } catch (IOException e) {
            DebugLog.error(TAG, "video download failed: " + e);
            info.setState(STATE_FAILED);
            // Locks with start and update. The partial file is deleted only if this info is still
            // the stored one. If a newer start has replaced it, that download owns the same path.
            synchronized (this) {
                if (LoginStateManager.getInstance().getVideoInfo(info.getVideoId()) == info) {
                    new File(info.getFilePath()).delete();
                }
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // This final post always runs once, after the connection is closed, and reports either
        // done or failed.
        post(info);
    }

    private void post(final CommunityVideoInfo info) {
        // update touches views, so it is always run through the main-thread handler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                update(info);
            }
        });
    }

    /** Shows the download's state in the views still bound to it. */
    private synchronized void update(CommunityVideoInfo info) {
        String key = info.getVideoId();
        // Posts from a download that a newer start has replaced are ignored.
        if (LoginStateManager.getInstance().getVideoInfo(key) != info) {
            return;
        }
        ArrayList<CommunityViewHolder> list = holders.get(key);
        if (list == null) {
            return;
        }
        for (CommunityViewHolder holder : new ArrayList<CommunityViewHolder>(list)) {
            // A reused row may now show another video, detected by the video view's tag no longer
            // equal to the key. Such a holder, or one without a video view, is unbound here.
            if (holder.videoView == null || !key.equals(holder.videoView.getTag())) {
                list.remove(holder);
                continue;
            }
            // On completion the cover and progress bar hide, and the video view plays the local
            // file.
            if (info.getState() == STATE_DONE) {
                if (holder.videoCover != null) {
                    holder.videoCover.setVisibility(View.GONE);
                }
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }
                holder.videoView.setVisibility(View.VISIBLE);
                holder.videoView.setVideoPath(info.getFilePath());
                holder.videoView.start();
            } else if (holder.progressBar != null) {
                holder.progressBar.setProgress(getProgress(key));
            }
        }
        // Once the download is done or has failed, the key's holder list is dropped.
        if (info.getState() != STATE_DOWNLOADING) {
            holders.remove(key);
        }
    }
}
