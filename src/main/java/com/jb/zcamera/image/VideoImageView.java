package com.jb.zcamera.image;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A preview page for a video: its first frame with a play button, which plays it elsewhere.
 */
public class VideoImageView extends PreviewPageView {

    private final ImageView videoImageView;
    private final ImageView playView;

    public VideoImageView(Context context) {
        super(context);
        FrameLayout content = new FrameLayout(context);
        videoImageView = new ImageView(context);
        videoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        content.addView(videoImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playView = new ImageView(context);
        playView.setImageResource(android.R.drawable.ic_media_play);
        content.addView(playView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContent(content);
    }

    /** The view showing the video's first frame. */
    public ImageView getVideoImageView() {
        return videoImageView;
    }

    /** Told when the play button is tapped. */
    public void setPlayVideoListener(View.OnClickListener listener) {
        playView.setOnClickListener(listener);
    }

    /** Told when the page (outside the play button) is tapped. */
    public void setVideoImageViewListener(View.OnClickListener listener) {
        videoImageView.setOnClickListener(listener);
    }

    public void setPlayViewGone() {
        playView.setVisibility(View.GONE);
    }
}
