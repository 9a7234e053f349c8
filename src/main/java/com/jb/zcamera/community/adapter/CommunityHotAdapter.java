/*
 * Shows hot posts in a list and handles taps on a row's avatar, media area and play button. It
 * keeps two parallel lists: the HotPost items as received, and a Post built from each, which is
 * what rows bind to and what the detail screen receives. setItems rebuilds both lists and addItems
 * extends both, so their indices stay matched. Media binding goes to PostMediaBinder, the like
 * buttons go to a LikeManager owned by this adapter, and the play button opens media through the
 * loader set on the base class.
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

import com.jb.zcamera.community.bean.HotPost;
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
 * The hot list: each row shows a popular post (author, media, like/unlike and share counts). A row
 * is bound from a Post made of its HotPost, so a like given here stays on the row; likes reported
 * from other screens come back through setItems. Likes given here are reported with source 1001.
 */
public class CommunityHotAdapter extends ItemBaseAdapter {

    /**
     * Source code passed to the like helper for likes given on this list.
     */
    private static final int SOURCE_HOT = 1001;

    private Activity activity;
    private ArrayList<HotPost> items;
    private ArrayList<Post> posts = new ArrayList<Post>();
    /**
     * Passed on to the loader when media is opened from the play button.
     */
    private ShareImageDialog shareCallback;
    private LayoutInflater inflater;
    private LikeManager helper = new LikeManager();

    public CommunityHotAdapter(Activity activity, ArrayList<HotPost> items, ShareImageDialog shareCallback) {
        this.activity = activity;
        this.shareCallback = shareCallback;
        inflater = LayoutInflater.from(activity);
        setItems(items);
    }

    /** The view over the hot page, shown while the list has no posts. */
    public void setHeaderView(View headerView) {
        // Relies on the base class's empty-view handling, so the header is shown only while there
        // are no posts.
        setEmptyView(headerView);
    }

    public ArrayList<HotPost> getItems() {
        return items;
    }

    public void setItems(ArrayList<HotPost> newItems) {
        // Keeps the caller's list rather than a copy, so getItems returns it and addItems appends
        // into it; null starts an empty list.
        items = newItems != null ? newItems : new ArrayList<HotPost>();
        posts = new ArrayList<Post>();
        // Each HotPost is converted once here, so rebinding a row reuses the same Post and keeps
        // any like state changed on it.
        for (HotPost hotPost : items) {
            posts.add(toPost(hotPost));
        }
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<HotPost> newItems) {
        if (newItems != null) {
            for (HotPost hotPost : newItems) {
                items.add(hotPost);
                posts.add(toPost(hotPost));
            }
            notifyDataSetChanged();
        }
    }

    /** The feed item of a hot post, with the vote state and keys the like buttons need. */
    private static Post toPost(HotPost hotPost) {
        // CommunityUtils builds the base feed item; the fields below copy the vote state and
        // statistics keys that the like buttons read.
        Post post = CommunityUtils.toFeedItem(hotPost);
        post.setLikeState(hotPost.getLikeState());
        post.setUnlikeCount(hotPost.getUnlikeCount());
        post.setLikeStatKey(hotPost.getLikeStatKey());
        post.setUnlikeStatKey(hotPost.getUnlikeStatKey());
        post.setLikeTime(hotPost.getLikeTime());
        return post;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so that the click listeners created below can use this row's holder.
        final HotViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.community_hot_item, parent, false);
            holder = new HotViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.p2);
            holder.nameView = (TextView) convertView.findViewById(R.id.p3);
            holder.mediaArea = (LinearLayout) convertView.findViewById(R.id.mh);
            holder.playButton = (ImageView) convertView.findViewById(R.id.lh);
            holder.pictureView = (ImageView) convertView.findViewById(R.id.mi);
            holder.gifView = (GifImageView) convertView.findViewById(R.id.mj);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.mk);
            holder.videoView = (TextureVideoView) convertView.findViewById(R.id.ml);
            holder.videoCover = (ImageView) convertView.findViewById(R.id.mm);
            holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.mn);
            holder.likeButton = (ImageView) convertView.findViewById(R.id.ld);
            holder.likeCountText = (TextView) convertView.findViewById(R.id.le);
            holder.unlikeButton = (ImageView) convertView.findViewById(R.id.lf);
            holder.viewCountText = (TextView) convertView.findViewById(R.id.lg);
            holder.shareIcon = (ImageView) convertView.findViewById(R.id.li);
            holder.shareCountText = (TextView) convertView.findViewById(R.id.lj);
            convertView.setTag(holder);
        } else {
            holder = (HotViewHolder) convertView.getTag();
        }

        final Post post = posts.get(position);
        holder.nameView.setText(post.getUserName());
        String avatarUrl = post.getAvatarUrl();
        holder.avatar.setTag(avatarUrl);
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayCircle(activity, avatarUrl, holder.avatar);
        } else {
            // Without a URL the placeholder colour is set, so a recycled row does not show the
            // previous author's avatar.
            holder.avatar.setImageResource(R.color.community_placeholder);
        }
        holder.shareCountText.setText(String.valueOf(post.getShareCount()));

        PostMediaBinder.getInstance().bindMedia(activity, post, holder);
        // Likes given through these buttons are reported with SOURCE_HOT.
        helper.bindLikeButtons(activity, holder, post, SOURCE_HOT);

        // Listeners are set again on every bind, because the position and post change when a row
        // is recycled.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityUtils.openOthersPage(post.getUserId(), post.getAvatarUrl(), post.getUserName());
            }
        });
        holder.mediaArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with the whole posts list and this row's position.
                CommunityUtils.openShowDetails(activity, posts, activity.getResources().getString(R.string.cx), position);
            }
        });
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with no display name is sent to login instead of having the media opened.
                if (TextUtils.isEmpty(CommunityUtils.getDisplayName())) {
                    CommunityUtils.goToLogin();
                } else {
                    AvatarLoader loader = getAvatarLoader();
                    // Nothing happens when no loader has been set through setAvatarLoader.
                    if (loader != null) {
                        setMediaType(post.getType());
                        // Video posts open the path the video view currently holds; other types
                        // open the post's image URL.
                        String url = post.getType() == Post.TYPE_VIDEO ? holder.videoView.getVideoPath() : post.getImageUrl();
                        loader.showMedia(url, post.getType(), shareCallback);
                    }
                }
            }
        });
        return convertView;
    }

    private static class HotViewHolder extends CommunityViewHolder {
        private CircleImageView avatar;
        private TextView nameView;
        private LinearLayout mediaArea;
        private ImageView playButton;
    }
}
