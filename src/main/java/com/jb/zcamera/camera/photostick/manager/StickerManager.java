package com.jb.zcamera.camera.photostick.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jb.zcamera.activity.ImageEditActivity;
import com.jb.zcamera.camera.photostick.util.PhotoStickerConfig;
import com.jb.zcamera.image.emoji.EmojiDismissListener;
import com.jb.zcamera.image.emoji.EmojiManager;
import com.jb.zcamera.image.emoji.util.EmojiPackageScanner;

/**
 * Brings the camera's sticker data up to date when the camera screen opens: the installed sticker
 * apps are looked up and the server's photo sticker list is fetched when the kept one is old.
 * Until then the sticker bar waits; the dismiss listener is told when loading ends.
 */
public class StickerManager {

    private final Activity activity;
    private EmojiDismissListener dismissListener;
    private volatile boolean loadFinished;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    public StickerManager(Activity activity) {
        this.activity = activity;
        refreshData();
    }

    public void setDismissListener(EmojiDismissListener listener) {
        dismissListener = listener;
        if (loadFinished && listener != null) {
            listener.onDismiss();
        }
    }

    /** The editor's name for {@link #setDismissListener}. */
    public void setOnDismissWaitingListener(EmojiDismissListener listener) {
        setDismissListener(listener);
    }

    /** The editor's name for {@link #refreshData}. */
    public void refresh() {
        refreshData();
    }

    /** Loads again (after the store may have added packs). */
    public void refreshData() {
        loadFinished = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                EmojiPackageScanner.scanPackages(activity);
                if (PhotoStickerConfig.needRequest()) {
                    PhotoStickerConfig.request(handler);
                } else {
                    handler.sendEmptyMessage(200);
                }
            }
        }).start();
    }

    private void finish() {
        if (activity instanceof ImageEditActivity) {
            // The editor's sticker sources are read again, with the packs added meanwhile.
            EmojiManager.getInstance().reload(activity);
        }
        loadFinished = true;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    /** Stops waiting for a load still running; what was loaded stays kept. */
    public void saveData() {
        handler.removeCallbacksAndMessages(null);
        dismissListener = null;
    }
}
