/*
 * Resolves a post's media to a file path and reports it to a FileCallback. An empty url gives
 * null, and an existing local file is used as it is. Anything else goes to a worker thread, which
 * reuses a copy BitmapFileSaver already holds or downloads the url over HTTP, then posts the
 * result to the main thread. download adds the file to the gallery and shows a toast. showMedia
 * decodes a preview, with none for videos, and opens the share dialog on the file. Both show the
 * failure toast when the path is null.
 */
package com.jb.zcamera.community.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.filterstore.imageloade.BitmapFileSaver;
import com.jb.zcamera.image.shareimage.ShareImageDialog;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a post's media (a picture, GIF or video from the server, or a file already on the
 * device) into the image folder, to keep it (download) or to share it (showMedia).
 */
public class AvatarLoader {

    private final Activity activity;
    /**
     * Bound to the main looper so that results from the worker thread reach onFile on the UI
     * thread, where toasts and the dialog must be shown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AvatarLoader(Activity activity) {
        this.activity = activity;
    }

    /** Saves the media at url to the device, adds it to the gallery and tells the user. */
    public void download(final String url, final int type, ShareImageDialog dialog) {
        fetch(url, new FileCallback() {
            @Override
            public void onFile(String path) {
                if (path == null) {
                    Toast.makeText(activity, R.string.community_download_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passing null MIME types lets the scanner infer the type from the file, and a
                // null listener means no completion callback.
                MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
                Toast.makeText(activity, R.string.community_download_done, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Fetches the media at url (a server URL or a local path) and opens the share dialog on it. */
    public void showMedia(String url, final int type, final ShareImageDialog dialog) {
        fetch(url, new FileCallback() {
            @Override
            public void onFile(String path) {
                if (path == null) {
                    Toast.makeText(activity, R.string.community_download_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The fetch may outlast the screen, so nothing is shown on an activity that is
                // already finishing.
                if (dialog != null && !activity.isFinishing()) {
                    // BitmapScaler.loadBitmap subsamples the file to around 256 px on its longest
                    // side and gives null when the file cannot be decoded.
                    Bitmap preview = type == Post.TYPE_VIDEO ? null : BitmapScaler.loadBitmap(path);
                    dialog.showFromUri(preview, Uri.fromFile(new File(path)), false);
                }
            }
        });
    }

    /**
     * onFile receives the local path, or null when the media could not be obtained.
     */
    private interface FileCallback {
        void onFile(String path);
    }

    private void fetch(final String url, final FileCallback callback) {
        // These two early cases call back on the caller's own thread before fetch returns, unlike
        // the posted download result.
        if (TextUtils.isEmpty(url)) {
            callback.onFile(null);
            return;
        }
        if (new File(url).isFile()) {
            callback.onFile(url);
            return;
        }
        // Each fetch runs on a new thread of its own, with no pool and no way to cancel it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = fetchNow(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFile(path);
                    }
                });
            }
        }).start();
    }

    private static String fetchNow(String url) {
        // A file already saved under the name derived from this url is reused, so repeated fetches
        // of the same address skip the network.
        String existing = BitmapFileSaver.getExistingFilePath(BitmapFileSaver.getFileName(url));
        if (existing != null) {
            return existing;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A 15 s connect and 30 s read timeout make a stalled server end in null instead of
            // holding the thread indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            return BitmapFileSaver.saveToFile(in, url);
        } catch (Exception e) {
            return null;
        } finally {
            // Disconnecting in finally releases the connection on every exit, including the early
            // return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
