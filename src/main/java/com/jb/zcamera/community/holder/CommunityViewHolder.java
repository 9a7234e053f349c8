package com.jb.zcamera.community.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.community.view.TextureVideoView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import pl.droidsonroids.gif.GifImageView;

/**
 * The views of a post row that the shared binders fill: the media area (PostMediaBinder,
 * DownloadProgressManager) and the like/unlike/share bar (LikeManager). Rows, detail pages and
 * preview pages assign the views they have; the rest stay null.
 */
public class CommunityViewHolder {

    /** Media area: photo (mi), GIF (mj), video frame (mk) with its video (ml), cover (mm) and download progress (mn). */
    public ImageView pictureView;
    public GifImageView gifView;
    public RelativeLayout videoLayout;
    public TextureVideoView videoView;
    public ImageView videoCover;
    public CircularProgressBar progressBar;

    /** Row header holding the avatar and the action bar. */
    public LinearLayout headerLayout;

    /** Action bar: like (ld, le), unlike (lf, lg) and share (li, lj). */
    public ImageView likeButton;
    public TextView likeCountText;
    public ImageView unlikeButton;
    public TextView viewCountText;
    public ImageView shareIcon;
    public TextView shareCountText;
}
