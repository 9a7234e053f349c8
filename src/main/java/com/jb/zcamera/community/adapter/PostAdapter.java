/*
 * Renders community posts as feed rows showing the topic title, counters, date and media, with
 * like, share, more and play controls. getView reuses a PostViewHolder, whose media and counter
 * fields come from CommunityViewHolder. It hands that holder to PostMediaBinder for the media and
 * to LikeManager for the like buttons. A tap opens the post details with the whole list and the
 * row position, or the topic's page. For a logged-in user, a tap on play opens the media viewer
 * through the AvatarLoader that ItemBaseAdapter supplies. The post list is shared with the caller:
 * addItems appends to it and setItems swaps it.
 */
package com.jb.zcamera.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.zcamera.community.activity.TopicDetailsActivity;
import com.jb.zcamera.community.bean.Post;
import com.jb.zcamera.community.holder.CommunityViewHolder;
import com.jb.zcamera.community.utils.AvatarLoader;
import com.jb.zcamera.community.utils.CommunityUtils;
import com.jb.zcamera.community.utils.LikeManager;
import com.jb.zcamera.community.utils.PostMediaBinder;
import com.jb.zcamera.community.view.TextureVideoView;
import com.jb.zcamera.image.shareimage.ShareImageDialog;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * @Description: 平台内部图片发表、分享适配器
 */

public class PostAdapter extends ItemBaseAdapter {
    private Activity activity;
    private ArrayList<Post> items;
    private LayoutInflater inflater;
    /**
     * When true, the more button is keyed by the current user's display name; otherwise it is
     * keyed by the post's user id as text.
     */
    private boolean useCurrentTopic = false;
    /**
     * Passed through to AvatarLoader.showMedia for every media type shown.
     */
    private ShareImageDialog shareCallback;
    /**
     * One LikeManager serves every row of this adapter.
     */
    private LikeManager helper = new LikeManager();

    public PostAdapter(Activity activity, ArrayList<Post> items, boolean useCurrentTopic, ShareImageDialog shareCallback) {
        this.activity = activity;
        this.items = items;
        this.useCurrentTopic = useCurrentTopic;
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

        PostViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new PostViewHolder();
            // The holder is built once per inflated row and stored as its tag, so bindViews runs
            // only for new rows.
            convertView = inflater.inflate(R.layout.bl, null);
            bindViews(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PostViewHolder) convertView.getTag();
        }

        final Post post = items.get(position);
        // 绑定话题标题
        viewHolder.titleView.setText(post.getTopicName());

        // 绑定对各种操作的数据
        viewHolder.likeCountText.setText(String.valueOf(post.getLikeCount()));
        viewHolder.viewCountText.setText(String.valueOf(post.getViewCount()));
        viewHolder.shareCountText.setText(String.valueOf(post.getShareCount()));

        // 绑定日期
        viewHolder.dateText.setText(CommunityUtils.formatDateTime(post.getCreateTime()));

        // 绑定用户上传UGC
        PostMediaBinder.getInstance().bindMedia(activity,post,viewHolder);

        // 绑定喜欢、查看、分享按钮
        helper.bindLikeButtons(activity, viewHolder, post,1002);

        // 评论列表布局点击事件
        viewHolder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleValue = activity.getResources().getString(R.string.cw);
                // Passes the whole list plus this row's position, with a fixed string resource as
                // the title.
                CommunityUtils.openShowDetails(activity,items,titleValue,position);
            }
        });

        // 话题标题点击事件
        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the post captured at bind time, so a recycled row opens the topic of the
                // post now bound to it.
                Intent intent = new Intent(activity, TopicDetailsActivity.class);
                intent.putExtra("topic", post.getTopic());
                activity.startActivity(intent);
            }
        });


        // "更多"按钮点击事件
        CommunityUtils.bindMoreButton(activity,viewHolder.avatar,useCurrentTopic? CommunityUtils.getDisplayName() : String.valueOf(post.getUserId()),post);

        // 绑定点击播放按钮事件
        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty display name counts as logged out and sends the user to login
                // instead of playing.
                if(TextUtils.isEmpty(CommunityUtils.getDisplayName())){
                    CommunityUtils.goToLogin();
                }else{
                    // The video path is read from the holder's video view at tap time, not from
                    // the post.
                    showMedia(post,viewHolder.videoView.getVideoPath());
                }
            }
        });
        return convertView;
    }

    /**
     * Does nothing when ItemBaseAdapter has no AvatarLoader. The media type is recorded first.
     * Image and GIF posts show their media URL, and video posts show the path read from the video
     * view. Other types are recorded but not shown.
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

    public void addItems(ArrayList<Post> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference, unlike addItems, which changes the current list. Later addItems
     * calls append to the new list.
     */
    public void setItems(ArrayList<Post> newItems){
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes to it appear only after notifyDataSetChanged.
     */
    public ArrayList<Post> getItems() {
        return items;
    }

    /**
     * Fills both the fields declared in PostViewHolder and the media and counter fields inherited
     * from CommunityViewHolder. The ids must exist in the bl layout inflated in getView.
     */
    private void bindViews(PostViewHolder viewHolder, View convertView) {
        viewHolder.titleView = (TextView) convertView.findViewById(R.id.nc);
        viewHolder.dateText = (TextView) convertView.findViewById(R.id.nb);
        viewHolder.commentArea = (LinearLayout) convertView.findViewById(R.id.mh);
        viewHolder.avatar = (ImageView) convertView.findViewById(R.id.l6);
        viewHolder.playButton = (ImageView) convertView.findViewById(R.id.lh);

        // 媒体
        viewHolder.pictureView = (ImageView) convertView.findViewById(R.id.mi);
        viewHolder.gifView = (GifImageView) convertView.findViewById(R.id.mj);
        viewHolder.videoView = (TextureVideoView) convertView.findViewById(R.id.ml);
        viewHolder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.mk);
        viewHolder.videoCover = (ImageView) convertView.findViewById(R.id.mm);
        viewHolder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.mn);

        // 顶部操作按钮布局
        viewHolder.likeCountText = (TextView) convertView.findViewById(R.id.le);
        viewHolder.viewCountText = (TextView) convertView.findViewById(R.id.lg);
        viewHolder.shareCountText = (TextView) convertView.findViewById(R.id.lj);
        viewHolder.likeButton = (ImageView) convertView.findViewById(R.id.ld);
        viewHolder.unlikeButton = (ImageView) convertView.findViewById(R.id.lf);
        viewHolder.shareIcon = (ImageView) convertView.findViewById(R.id.li);
    }

    /**
     * Adds the feed-specific views to the shared media and like fields of CommunityViewHolder.
     */
    private class PostViewHolder extends CommunityViewHolder{
        private TextView titleView;
        private TextView dateText;
        private LinearLayout commentArea;
        private ImageView avatar;
        private ImageView playButton;
    }

}
