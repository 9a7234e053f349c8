/*
 * Shows a winner notice from a PushMessage passed in the Intent: title, winner name, time and
 * description go into text views. The message's media type, URL and thumbnail are copied into a
 * new Post, and PostMediaBinder binds that Post to the picture, GIF and video views gathered in a
 * holder.
 */
package com.jb.zcamera.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.holder.CommunityViewHolder;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.utils.PostMediaBinder;
import com.jb.zcamera.community.view.TextureVideoView;
import com.jb.zcamera.wecloudpush.PushMessage;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.seals.camera360.selfie.beauty.R;

import pl.droidsonroids.gif.GifImageView;

public class ShowWinnersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bh);
        CommunityUtils.setupTitleBar(this,(RelativeLayout)findViewById(R.id.j5), getResources().getString(R.string.dj));
        TextView title = (TextView) findViewById(R.id.n0);
        TextView name = (TextView) findViewById(R.id.n2);
        TextView time = (TextView) findViewById(R.id.n4);
        TextView des = (TextView) findViewById(R.id.n5);
        // Each media view the binder may use is stored in the holder before bindMedia is called.
        MediaViewHolder holder = new MediaViewHolder();
        holder.pictureView = (ImageView) findViewById(R.id.mi);
        holder.gifView = (GifImageView)findViewById(R.id.mj);
        holder.videoView = (TextureVideoView)findViewById(R.id.ml);
        holder.videoLayout = (RelativeLayout)findViewById(R.id.mk);
        holder.videoCover = (ImageView) findViewById(R.id.mm);
        holder.progressBar = (CircularProgressBar) findViewById(R.id.mn);
        PushMessage messageBO = (PushMessage) getIntent().getSerializableExtra("messageBO");
        // This Post exists only for binding, and only its type, media URL and thumbnail URL are
        // set.
        Post item = new Post();
        title.setText(messageBO.getTitle());
        name.setText(messageBO.getWinnerName());
        time.setText(messageBO.getTime());
        des.setText(messageBO.getDescription());
        item.setType(messageBO.getMediaType());
        item.setMediaUrl(messageBO.getMediaUrl());
        item.setThumbnailUrl(messageBO.getThumbnailUrl());
        PostMediaBinder.getInstance().bindMedia(this, item,holder);
    }

    /**
     * It adds no members; here it just carries the media views for bindMedia.
     */
    private class MediaViewHolder extends CommunityViewHolder {

    }
}
