/*
 * Renders the posts of one topic as rows showing the author name, avatar, date and media, with
 * like, share, more and play controls. getView reuses a TopicViewHolder, fills the media through
 * PostMediaBinder and the buttons through LikeManager, and loads the avatar as a circle with
 * ImageLoader. It binds taps on the comment area, the avatar and the play button. A comment tap
 * opens the post details with the list, the row position and topicId. An avatar tap opens that
 * user's page. A play tap needs a display name and shows the media through the AvatarLoader from
 * ItemBaseAdapter. Unlike PostAdapter, addItems and setItems ignore null or empty input.
 */
package com.jb.zcamera.community.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.holder.CommunityViewHolder;
import com.jb.zcamera.community.utils.AvatarLoader;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.utils.ImageLoader;
import com.jb.zcamera.community.utils.LikeManager;
import com.jb.zcamera.community.utils.PostMediaBinder;
import com.jb.zcamera.community.view.CircleImageView;
import com.jb.zcamera.community.view.TextureVideoView;
import com.jb.zcamera.image.shareimage.ShareImageDialog;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * @Description: 图片分享适配器
 */

public class TopicAdapter extends ItemBaseAdapter {
    private Activity activity;
    private ArrayList<Post> items;
    private LayoutInflater inflater;
    /**
     * Read when a comment area is tapped, so a setTopicId call also affects rows already on
     * screen.
     */
    private String topicId;
    private ShareImageDialog shareCallback;
    private LikeManager helper = new LikeManager();

    public void setTopicId(String topicId){
        this.topicId = topicId;
    }

    public TopicAdapter(Activity activity, ArrayList<Post> items, String topicId, ShareImageDialog shareCallback) {
        this.activity = activity;
        this.items = items;
        this.topicId = topicId;
        this.shareCallback = shareCallback;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TopicViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new TopicViewHolder();
            convertView = inflater.inflate(R.layout.c6, null);
            bindViews(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopicViewHolder) convertView.getTag();
        }

        final Post post = items.get(position);
        // 绑定用户名
        viewHolder.titleView.setText(post.getUserName());

        // 绑定日期
        viewHolder.dateText.setText(CommunityUtils.formatDateTime(post.getCreateTime()));

        // 绑定用户上传UGC
        PostMediaBinder.getInstance().bindMedia(activity,post,viewHolder);

        // 绑定头像
        String avatarUrl = post.getAvatarUrl();
        // The URL is stored as the avatar's tag before loading, so a recycled avatar view carries
        // the URL of the post now bound to it.
        viewHolder.avatar.setTag(avatarUrl);
        ImageLoader.getInstance().displayCircle(activity,avatarUrl,viewHolder.avatar);

        // 绑定喜欢、查看、分享按钮
        helper.bindLikeButtons(activity, viewHolder, post,1003);

        // 绑定评论列表布局点击事件
        viewHolder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topicId fills the argument that PostAdapter uses for a title string. The list
                // and position are those of the whole adapter.
                CommunityUtils.openShowDetails(activity,items,topicId,position);
            }
        });

        // 绑定头像点击事件
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's page using the post captured at bind time.
                CommunityUtils.openOthersPage(post.getUserId(),post.getAvatarUrl(),post.getUserName());
            }
        });

        // 绑定"更多"按钮点击事件
        CommunityUtils.bindMoreButton(activity,viewHolder.imageView,String.valueOf(post.getUserId()),post);

        // 绑定点击播放按钮事件
        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty display name counts as logged out and leads to login instead of
                // playback.
                if(TextUtils.isEmpty(CommunityUtils.getDisplayName())){
                    CommunityUtils.goToLogin();
                }else{
                    // The video path is taken from the holder's video view at tap time.
                    showMedia(post,viewHolder.videoView.getVideoPath());
                }

            }
        });

        return convertView;
    }

    /**
     * Skipped entirely when ItemBaseAdapter has no AvatarLoader. Image and GIF posts pass their
     * media URL and video posts pass the view's path. Other types only update the recorded media
     * type.
     */
    private void showMedia(final Post post,final String videoPath){
        final AvatarLoader loader = getAvatarLoader();
        if(loader != null){
            setMediaType(post.getMediaType());
            if(post.getMediaType() == Post.TYPE_IMAGE){//image
                loader.showMedia(post.getMediaUrl(), post.getMediaType() ,shareCallback);
            }else if(post.getMediaType() == Post.TYPE_GIF){//gif
                loader.showMedia(post.getMediaUrl(), post.getMediaType() ,shareCallback);
            }else if(post.getMediaType() == Post.TYPE_VIDEO){//video
                loader.showMedia(videoPath, post.getMediaType() ,shareCallback);
            }
        }
    }

    // 追加数据
    public void addItems(ArrayList<Post> newItems) {
        // A null or empty batch is ignored and causes no refresh; otherwise it is appended to the
        // current list.
        if(newItems != null && newItems.size() > 0){
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    // 设置新数据
    public void setItems(ArrayList<Post> newItems){
        // A null or empty list does not clear the adapter, so the old items stay shown. A
        // non-empty list replaces the reference, and later addItems calls append to it.
        if(newItems != null && newItems.size() > 0){
            this.items = newItems;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list held by the adapter, not a copy.
     */
    public ArrayList<Post> getItems() {
        return items;
    }

    /**
     * Assigns the holder's own views and the media and counter views inherited from
     * CommunityViewHolder, using ids from the c6 layout inflated in getView.
     */
    private void bindViews(TopicViewHolder viewHolder, View convertView) {
        viewHolder.titleView = (TextView) convertView.findViewById(R.id.p3);
        viewHolder.dateText = (TextView) convertView.findViewById(R.id.p4);
        viewHolder.commentArea = (LinearLayout) convertView.findViewById(R.id.mh);//点击查看评论的大布局
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.l6);
        viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.p2);
        viewHolder.pictureView = (ImageView) convertView.findViewById(R.id.mi);
        viewHolder.gifView = (GifImageView) convertView.findViewById(R.id.mj);
        viewHolder.playButton = (ImageView) convertView.findViewById(R.id.lh);

        // 视频
        viewHolder.videoView = (TextureVideoView) convertView.findViewById(R.id.ml);
        viewHolder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.mk);
        viewHolder.videoCover = (ImageView) convertView.findViewById(R.id.mm);//视频暂停播放按钮
        viewHolder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.mn);

        // 顶部头像、评论、查看、分享布局
        viewHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.p1);//头像评论分享布局
        viewHolder.likeCountText = (TextView) convertView.findViewById(R.id.le);
        viewHolder.viewCountText = (TextView) convertView.findViewById(R.id.lg);
        viewHolder.shareCountText = (TextView) convertView.findViewById(R.id.lj);
        viewHolder.likeButton = (ImageView) convertView.findViewById(R.id.ld);
        viewHolder.unlikeButton = (ImageView) convertView.findViewById(R.id.lf);
        viewHolder.shareIcon = (ImageView) convertView.findViewById(R.id.li);
    }

    /**
     * The avatar is a CircleImageView here, and imageView is the anchor for the more button.
     */
    private class TopicViewHolder extends CommunityViewHolder {
        private TextView titleView;
        private TextView dateText;
        private CircleImageView avatar;
        private ImageView imageView;
        private ImageView playButton;
        private LinearLayout commentArea;
    }

}
