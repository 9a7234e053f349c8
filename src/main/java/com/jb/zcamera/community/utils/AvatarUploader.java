package com.jb.zcamera.community.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jb.zcamera.community.activity.ConfirmReleaseActivity;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.filterstore.utils.HttpUtil;

import java.io.File;

/**
 * Uploads a file of the community (an avatar, or a picture, GIF or video to publish) to the
 * server's file store. The listener hears on the main thread: for an avatar (Post.UPLOAD_TYPE)
 * onSuccess(type, key, key), the key the server's avatar request takes; for media
 * onSuccess(type, url, key), the address a post is published with and the stored file's key.
 */
public class AvatarUploader {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void upload(final int type, final String path, final ConfirmReleaseActivity.ShareListener listener) {
        HttpUtil.execute(new Runnable() {
            @Override
            public void run() {
                final String[] stored = TextUtils.isEmpty(path) || !new File(path).isFile()
                        ? null : HttpUtil.uploadFile(type, path);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stored == null) {
                            listener.onFailure();
                        } else {
                            listener.onSuccess(type, type == Post.UPLOAD_TYPE ? stored[1] : stored[0], stored[1]);
                        }
                    }
                });
            }
        });
    }
}
