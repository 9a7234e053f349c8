package com.jb.zcamera.image;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * A preview page for a short looping video: it plays over and over, without sound, while its page
 * is the current one.
 */
public class PlayImageView extends PreviewPageView {

    private final VideoView videoView;
    private boolean prepared;
    private boolean released;
    private boolean playWhenReady;
    private BitmapBean source;

    public PlayImageView(Context context) {
        super(context);
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
                prepared = true;
                if (playWhenReady) {
                    videoView.start();
                    setDisplayViewGone();
                }
            }
        });
        setContent(videoView);
    }

    /** Told when the page is tapped. */
    public void setVideoImageViewListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /** Adds the page to the pager (on top when it is the current page) with the bean's video. */
    public void setup(ViewGroup container, BitmapBean bean, boolean current) {
        if (current) {
            container.addView(this);
        } else {
            container.addView(this, 0);
        }
        source = bean;
        open();
    }

    private void open() {
        prepared = false;
        released = false;
        if (source.mPath != null) {
            videoView.setVideoPath(source.mPath);
        } else {
            videoView.setVideoURI(source.mUri);
        }
    }

    public void start() {
        playWhenReady = true;
        if (released && source != null) {
            open();
        } else if (prepared) {
            videoView.start();
            setDisplayViewGone();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void stop() {
        playWhenReady = false;
        prepared = false;
        released = true;
        videoView.stopPlayback();
        getDisplayView().setVisibility(View.VISIBLE);
    }
}
