/*
 * Binds one post's media into a list row holder by showing exactly one of three views: video, GIF
 * or still picture. A video plays from its local file only when the stored download info marks it
 * state 2 and the file is at least the expected size. Otherwise the row shows the cover and a
 * progress bar and registers with DownloadProgressManager. The video view is tagged with the video
 * key, so the onPrepared callback resizes the layout only if the row still shows that video.
 */
package com.jb.zcamera.community.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.jb.zcamera.community.bean.CommunityVideoInfo;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.holder.CommunityViewHolder;
import com.jb.zcamera.community.manager.LoginStateManager;
import com.jb.zcamera.community.view.TextureVideoView;
import com.jb.zcamera.screenlock.util.ScreenUtils;
import com.jb.zcamera.log.DebugLog;
import com.seals.camera360.selfie.beauty.R;

import java.io.File;

public class PostMediaBinder {

    private static PostMediaBinder instance;
    /**
     * Fetched from ImageLoader on the first bindMedia call and reused afterwards.
     */
    private ImageLoader downloader;

    private PostMediaBinder() {

    }

    public static PostMediaBinder getInstance() {
        if (instance == null) {
            instance = new PostMediaBinder();
        }

        return instance;
    }

    public void bindMedia(Activity activity, Post post, CommunityViewHolder holder) {

        if (downloader == null) {
            downloader = ImageLoader.getInstance();
        }

        final String vidoeKey = post.getVideoUrl();
        String imageUrl = post.getImageUrl();

        // Each branch sets the visibility of all three media views, so nothing from a previous
        // binding of this holder stays visible.
        if (Post.TYPE_VIDEO == post.getType()) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.gifView.setVisibility(View.GONE);
            holder.pictureView.setVisibility(View.GONE);
            downloader.displayImage(activity, true, imageUrl, holder.videoCover);
            CommunityVideoInfo info = LoginStateManager.getInstance().getVideoInfo(vidoeKey);
            // play only a fully downloaded local file
            boolean playFlag = false;
            // A missing record, any other state, or a file shorter than getFileSize all leave
            // playFlag false.
            if (info != null && info.getState() == 2) {
                File file = new File(info.getFilePath());
                if (file.exists() && file.length() >= info.getFileSize()) {
                    playFlag = true;
                }
            }

            // The tag is set before playback starts, so the onPrepared check compares against this
            // binding's key.
            holder.videoView.setTag(vidoeKey);

            if (playFlag) {
                // The callback is attached before setVideoPath and start, so it is in place when
                // preparation finishes.
                setVideoPlayerCallback(holder, vidoeKey);
                holder.videoCover.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.VISIBLE);
                holder.videoView.setVideoPath(info.getFilePath());
                holder.videoView.start();

            } else {
                // Until a video plays, its layout uses a fixed height from the dimension resource.
                // When a video plays, onPrepared sets its height instead.
                int width = (int) activity.getResources().getDimension(R.dimen.dh);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, width);
                holder.videoLayout.setLayoutParams(param);

                holder.videoView.setVisibility(View.GONE);
                holder.videoCover.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                // Restores the last known progress for this key, then binds the holder so later
                // progress updates reach it.
                holder.progressBar.setProgress(DownloadProgressManager.getInstance().getProgress(vidoeKey));

                DownloadProgressManager.getInstance().bindHolder(vidoeKey, holder);

            }

        } else if (Post.TYPE_GIF == post.getType()) {
            holder.videoLayout.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.VISIBLE);
            holder.pictureView.setVisibility(View.GONE);
            holder.gifView.setTag(imageUrl);
            downloader.displayGif(imageUrl, true, holder.gifView);

        } else {
            holder.videoLayout.setVisibility(View.GONE);
            holder.gifView.setVisibility(View.GONE);
            holder.pictureView.setVisibility(View.VISIBLE);

            // Still pictures always get the same fixed height from that dimension, whatever the
            // image's size.
            int _width = (int) activity.getResources().getDimension(R.dimen.dh);
            LinearLayout.LayoutParams _param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, _width);
            holder.pictureView.setLayoutParams(_param);
            downloader.displayImage(activity, true, imageUrl, holder.pictureView);
        }

    }

    /**
     * Only onPrepared does any work. The other callbacks do nothing, and onError and onInfo return
     * false.
     */
    public void setVideoPlayerCallback(final CommunityViewHolder holder, final String tag) {

        holder.videoView.setMediaPlayerCallback(new TextureVideoView.VideoPlayerCallback() {

            @Override
            public void onCompletion(MediaPlayer mp) {

            }

            @Override
            public void onPrepared(MediaPlayer mp) {

                try {

                    // The tag check skips resizing when the holder has been rebound to another
                    // video since playback started.
                    if (holder != null && !TextUtils.isEmpty(tag) && mp != null && holder.videoView.getTag().equals(tag)) {

                        if (DebugLog.isEnabled()) {
                            DebugLog.debug("MediaControl", "onPrepared视频大小： " + mp.getVideoWidth() + " , " + mp.getVideoHeight());
                        }

                        // scale the video to the screen width
                        float width = mp.getVideoWidth();
                        float height = mp.getVideoHeight();

                        // Scales the video to the screen width while keeping its aspect ratio. For
                        // example, 720×1280 on a 1080-wide screen gives a ratio of 0.667 and a
                        // height of 1280 / 0.667 = 1920, so the layout is 1080×1920.
                        float ratio = width / ScreenUtils.getScreenWidth();
                        height = height / ratio;

                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(), (int) height);
                        holder.videoLayout.setLayoutParams(param);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

            }

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int what, int extra) {

            }

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

    }

}
